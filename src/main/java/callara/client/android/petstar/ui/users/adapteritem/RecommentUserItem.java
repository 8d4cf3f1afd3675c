/*
 * Completes AddFriendItem for recommendation lists. Follow and unfollow change the bean first and
 * then send the request for the logged-in account, so the button redraw in AddFriendItem already
 * shows the new state. Both requests share one listener, which only reports errors as a toast. A
 * row tap opens the tapped user's space.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.app.Activity;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Row of a recommended user, on its own: the follow button follows or unfollows at once (shown
 * before the server answers), and a tap opens the user's space.
 */
public class RecommentUserItem extends AddFriendItem {

    @Override
    public void onClickAttention(UserBean user) {
        // Set before the request so the redraw that follows this call shows the user as followed.
        user.setAttention(true);
        UserController.getInstance().addFriend(AccountManager.getInstance().getLoginAccount(), user, mErrorListener);
    }

    @Override
    public void onClickUnAttention(UserBean user) {
        // Cleared before the request so the button reads as not followed at once.
        user.setAttention(false);
        UserController.getInstance().delFriend(AccountManager.getInstance().getLoginAccount(), user, mErrorListener);
    }

    @Override
    public void onClickItem(UserBean model, int position) {
        // Launching needs an Activity context; with any other context the tap does nothing.
        if (root.getContext() instanceof Activity) {
            UserSpaceActivity.launch((Activity) root.getContext(), model.uid, model);
        }
    }

    /**
     * Only onError is overridden, so a success changes nothing more; the bean already holds the
     * new state.
     */
    private Listener<Boolean> mErrorListener = new Listener<Boolean>() {
        @Override
        public void onError(Controller controller, ClientException error) {
            ToastUtils.show(root.getContext(), error.getDetail());
        }
    };
}
