/*
 * Stops an avatar action when the logged-in account is flagged as needing both the visitor check
 * and an account-info update. In that case it shows a two-button dialog over the top activity, and
 * the dialog's callback opens AccountInfoActivity. Two entry points share this rule: a touch
 * listener for views and a direct boolean check. Both intercept only when a top activity exists
 * and otherwise return false, so the normal action proceeds.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.utils.ActivitiesHelper;

public class InterceptUtils {

    /**
     * The constructor is private because the class offers only static helpers.
     */
    private InterceptUtils() {
    }

    /**
     * Returns a new listener on each call. The listener reacts only to ACTION_DOWN, and returning
     * true consumes that touch so the view's own handling of it does not run.
     */
    public static View.OnTouchListener getInterceptAvatarTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Account account = AccountManager.getInstance().getLoginAccount();
                    if (account.isNeedCheckVistor() && account.isNeedUpdateAccountInfo()) {
                        // The activity is held in a final local so the dialog callback launches
                        // from the activity that was on top when the check ran.
                        final Activity topActivity;
                        if ((topActivity = ActivitiesHelper.getInstance().getTopActivity()) != null) {
                            DialogUtils dialogUtils = new DialogUtils();
                            dialogUtils.showTwoButtonDialog(ActivitiesHelper.getInstance().getTopActivity(), PetStringUtil.getString(R.string.pet_text_716), PetStringUtil.getString(R.string.pet_text_550), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    AccountInfoActivity.launch(topActivity);
                                }
                            }, null);
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    /**
     * @return true 表示拦截
     */
    public static boolean interceptAvatar() {
        // Runs the same check and dialog as the touch listener, for callers that decide in code. A
        // true result means the dialog was shown and the caller should stop.
        Account account = AccountManager.getInstance().getLoginAccount();
        if (account.isNeedCheckVistor() && account.isNeedUpdateAccountInfo()) {
            DialogUtils dialogUtils = new DialogUtils();
            final Activity topActivity;
            if ((topActivity = ActivitiesHelper.getInstance().getTopActivity()) != null) {
                dialogUtils.showTwoButtonDialog(ActivitiesHelper.getInstance().getTopActivity(), PetStringUtil.getString(R.string.pet_text_716), PetStringUtil.getString(R.string.pet_text_550), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        AccountInfoActivity.launch(topActivity);
                    }
                }, null);
                return true;
            }
        }
        return false;
    }
}
