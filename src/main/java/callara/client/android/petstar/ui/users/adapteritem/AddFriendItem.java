/*
 * Binds a UserBean to a follow-list row and leaves the follow decision to subclasses. onBindViews
 * finds the views once per row, onSetViews installs the button listener once, and onUpdateViews
 * fills the row for each model it is bound to. The listener reads the current model field at tap
 * time, so it always acts on the user the row shows now. After the subclass handles a tap, the
 * button is redrawn from the model, so it changes only if the subclass changed the model's follow
 * state.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

/**
 * Row of a user to add: avatar, name with a gender mark, city or sign, and a follow button that
 * says whether the user is followed. The screen follows or unfollows; the button shows the
 * user's state after it.
 */
public abstract class AddFriendItem extends AdapterItem<UserBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView content;
    public TextView attention;

    @Override
    public int getLayoutResId() {
        return R.layout.add_friend_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        content = (TextView) root.findViewById(R.id.content);
        attention = (TextView) root.findViewById(R.id.attention);
        // The name may take the screen width less 180dp, leaving room for avatar, gender mark and
        // follow button; on a 1080px screen at 3x density that is 1080 - 540 = 540px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        attention.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The branch follows the state the button shows now: a followed user or friend is
                // unfollowed, anyone else is followed.
                if (model.isAttentionOrFriend()) {
                    onClickUnAttention(model);
                } else {
                    onClickAttention(model);
                }
                updateAttentionView(model);
            }
        });
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(model.getBigIconUri(), model.isAuthFlag(), model.isAuthFlagSpecial());
        name.setText(model.getDisplayName());
        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        // The city is shown only when it has a name and a positive id; otherwise the sign takes
        // its place, even if the sign is null or empty.
        content.setText(!TextUtils.isEmpty(model.cityName) && model.cityId > 0 ? model.cityName : model.signText);
        updateAttentionView(model);
    }

    private void updateAttentionView(UserBean model) {
        // Selected state and text come from the same flag, so a friend also reads as followed.
        boolean followed = model.isAttentionOrFriend();
        attention.setSelected(followed);
        attention.setText(PetStringUtil.getString(followed ? R.string.add_friend_followed : R.string.add_friend_follow));
    }

    @Override
    public void onLongClickItem(UserBean model, int position) {
    }

    /**
     * Called on tap when the user is not yet followed; the button flips only if this changes the
     * model's follow state.
     */
    public abstract void onClickAttention(UserBean user);

    public abstract void onClickUnAttention(UserBean user);
}
