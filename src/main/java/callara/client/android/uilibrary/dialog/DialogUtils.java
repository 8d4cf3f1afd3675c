/*
 * Shows, updates and dismisses MaterialDialog spinners, progress bars, one-button and two-button
 * dialogs for an Activity, keeping the latest one in mMaterialDialog. Each show and update method
 * ignores a null activity and hands its work to MainThreadExecutor. Inside that task, if the
 * activity is destroyed, it only drops the stored reference. Otherwise the show methods first call
 * dismissDialogSync to close the previous dialog, then build a new one with YourPetDialogBuilder
 * and store it. setIndeterminateProgressDialog, dismissDialog and isDialogShowing all act on that
 * stored dialog, so they affect only the dialog most recently shown through the same instance.
 */
package callara.client.android.uilibrary.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.ColorRes;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;

import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.executor.MainThreadExecutor;

public class DialogUtils {
    /**
     * This holds the last dialog shown by this instance. It becomes null when the activity is
     * found destroyed or after a showing dialog is dismissed, and each show replaces it.
     */
    private MaterialDialog mMaterialDialog;

    public DialogUtils() {
    }
    
    /**
     * Shows a spinner, via progress(true, 0), with the given text. isCancelable sets whether the
     * user can cancel it.
     */
    public void showProgressDialog(final Activity activity, final CharSequence content, final boolean isCancelable) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The destroyed check is repeated inside the task because the activity may
                    // finish between this call and the task running, and no dialog should be built
                    // for it then.
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        // The previous dialog is closed first, so an older dialog is not left on
                        // screen after its reference is overwritten.
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).content(content)
                                .cancelable(isCancelable)
                                .progress(true, 0)
                                .show();
                    }
                }
            });
        }
    }
    
    /**
     * Shows the same spinner, with dismissListener invoked whenever the dialog is dismissed,
     * including through dismissDialog.
     */
    public void showProgressDialog(final Activity activity, final CharSequence content, final DialogInterface.OnDismissListener dismissListener) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).content(content)
                                .dismissListener(dismissListener)
                                .progress(true, 0)
                                .show();
                    }
                }
            });
        }
    }
    
    /**
     * Shows the spinner with a dismiss listener and a canceledOnTouchOutside setting.
     */
    public void showProgressDialog(final Activity activity, final CharSequence content, final boolean canceledOnTouchOutside, final DialogInterface.OnDismissListener dismissListener) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).content(content)
                                .canceledOnTouchOutside(canceledOnTouchOutside)
                                .dismissListener(dismissListener)
                                .progress(true, 0)
                                .show();
                    }
                }
            });
        }
    }

    /**
     * progress(false, 100) builds a bar with a maximum of 100 rather than a spinner, and
     * setIndeterminateProgressDialog moves that bar.
     */
    public void showIndeterminateProgressDialog(final Activity activity, final CharSequence content, final boolean isCancelable) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).content(content)
                                .cancelable(isCancelable)
                                .progress(false, 100)
                                .show();
                    }
                }
            });
        }
    }

    /**
     * Shows the progress-bar variant with a dismiss listener instead of a cancelable flag.
     */
    public void showIndeterminateProgressDialog(final Activity activity, final CharSequence content, final DialogInterface.OnDismissListener dismissListener) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).content(content)
                                .dismissListener(dismissListener)
                                .progress(false, 100)
                                .show();
                    }
                }
            });
        }
    }

    /**
     * Updates the bar of the stored dialog only when it is not an indeterminate spinner. Calls
     * made while no dialog is stored, or while a spinner is shown, do nothing.
     */
    public void setIndeterminateProgressDialog(final Activity activity, final int progress) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        if (mMaterialDialog != null && !mMaterialDialog.isIndeterminateProgress()) {
                            try {
                                // The value is clamped into 0..max; with max 100, 150 becomes 100
                                // and -5 becomes 0. Any exception from setProgress is ignored, so
                                // that update is dropped.
                                mMaterialDialog.setProgress(Math.min(mMaterialDialog.getMaxProgress(), Math.max(0, progress)));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Shows content with one positive button whose callback is passed to onPositive; cancelability
     * is left at the builder's default.
     */
    public void showOneButtonDialog(final Activity activity, final CharSequence content, final CharSequence positiveText,
             final SingleButtonCallback buttonCallback) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).content(content)
                                .positiveText(positiveText)
                                .onPositive(buttonCallback)
                                .show();
                    }
                }
            });
        }
    }
    
    /**
     * Shows the one-button dialog with a title above the content.
     */
    public void showOneButtonDialog(final Activity activity, final CharSequence title, final CharSequence content, final CharSequence positiveText,
             final SingleButtonCallback buttonCallback) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).title(title)
                                .content(content)
                                .positiveText(positiveText)
                                .onPositive(buttonCallback)
                                .show();
                    }
                }
            });
        }
    }

    /**
     * Shows a titled one-button dialog with cancelable(false), so the back key cannot close it.
     */
    public void showOneButtonNoCancelDialog(final Activity activity, final CharSequence title, final CharSequence content, final CharSequence positiveText,
                                      final SingleButtonCallback buttonCallback) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).title(title)
                                .content(content)
                                .cancelable(false)
                                .positiveText(positiveText)
                                .onPositive(buttonCallback)
                                .show();
                    }
                }
            });
        }
    }
    
    /**
     * Shows a title with positive and negative buttons, each with its own callback, and no content
     * text.
     */
    public void showTwoButtonDialog(final Activity activity, final CharSequence title, final CharSequence positiveText, final CharSequence negativeText,
            final SingleButtonCallback positiveButtonCallback, final SingleButtonCallback negativeButtonCallback) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).title(title)
                                .positiveText(positiveText)
                                .negativeText(negativeText)
                                .onPositive(positiveButtonCallback)
                                .onNegative(negativeButtonCallback)
                                .show();
                    }
                }
            });
        }
    }
    
    /**
     * Works as the overload above, but applies buttonColorRes, which must be a colour resource id,
     * to both button texts.
     */
    public void showTwoButtonDialog(final Activity activity, final CharSequence title, final CharSequence positiveText, final CharSequence negativeText, final @ColorRes int buttonColorRes,
            final SingleButtonCallback positiveButtonCallback, final SingleButtonCallback negativeButtonCallback) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).title(title)
                                .negativeColorRes(buttonColorRes)
                                .positiveColorRes(buttonColorRes)
                                .positiveText(positiveText)
                                .negativeText(negativeText)
                                .onPositive(positiveButtonCallback)
                                .onNegative(negativeButtonCallback)
                                .show();
                    }
                }
            });
        }
    }
    
    /**
     * Shows content with two buttons and sets no title.
     */
    public void showTwoBtnDialog(final Activity activity, final CharSequence content, final CharSequence positiveText, final CharSequence negativeText,
            final SingleButtonCallback positiveButtonCallback, final SingleButtonCallback negativeButtonCallback) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).content(content)
                                .positiveText(positiveText)
                                .negativeText(negativeText)
                                .onPositive(positiveButtonCallback)
                                .onNegative(negativeButtonCallback)
                                .show();
                    }
                }
            });
        }
    }
    
    /**
     * Adds contentGravity to align the content text.
     */
    public void showTwoBtnDialog(final Activity activity, final CharSequence content, final GravityEnum contentGravity, final CharSequence positiveText, final CharSequence negativeText,
            final SingleButtonCallback positiveButtonCallback, final SingleButtonCallback negativeButtonCallback) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).content(content)
                                .contentGravity(contentGravity)
                                .positiveText(positiveText)
                                .negativeText(negativeText)
                                .onPositive(positiveButtonCallback)
                                .onNegative(negativeButtonCallback)
                                .show();
                    }
                }
            });
        }
    }

    /**
     * Adds a dismiss listener that is invoked whenever this dialog is dismissed.
     */
    public void showTwoBtnDialog(final Activity activity, final CharSequence content, final CharSequence positiveText, final CharSequence negativeText,
                                 final DialogInterface.OnDismissListener dismissListener,
                                 final SingleButtonCallback positiveButtonCallback, final SingleButtonCallback negativeButtonCallback) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).content(content)
                                .positiveText(positiveText)
                                .negativeText(negativeText)
                                .dismissListener(dismissListener)
                                .onPositive(positiveButtonCallback)
                                .onNegative(negativeButtonCallback)
                                .show();
                    }
                }
            });
        }
    }
    
    /**
     * Shows a title and content with positive and negative buttons.
     */
    public void showTwoButtonDialog(final Activity activity, final CharSequence title, final CharSequence content, final CharSequence positiveText, final CharSequence negativeText,
            final SingleButtonCallback positiveButtonCallback, final SingleButtonCallback negativeButtonCallback) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).title(title)
                                .content(content)
                                .positiveText(positiveText)
                                .negativeText(negativeText)
                                .onPositive(positiveButtonCallback)
                                .onNegative(negativeButtonCallback)
                                .show();
                    }
                }
            });
        }
    }
    
    /**
     * Shows a title, content and two buttons, with isCancelable controlling whether the user can
     * cancel the dialog.
     */
    public void showTwoButtonDialog(final Activity activity, final CharSequence title, final CharSequence content, final CharSequence positiveText, final CharSequence negativeText, final boolean isCancelable,
            final SingleButtonCallback positiveButtonCallback, final SingleButtonCallback negativeButtonCallback) {
        if(activity != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(Helper.isDestroyedActivity(activity)) {
                        mMaterialDialog = null;
                    } else {
                        dismissDialogSync(activity);
                        mMaterialDialog = new YourPetDialogBuilder(activity).title(title)
                                .content(content)
                                .positiveText(positiveText)
                                .negativeText(negativeText)
                                .cancelable(isCancelable)
                                .onPositive(positiveButtonCallback)
                                .onNegative(negativeButtonCallback)
                                .show();
                    }
                }
            });
        }
    }
    
    /**
     * The first destroyed check runs on the calling thread. When it passes, the dismissal is
     * handed to MainThreadExecutor, and dismissDialogSync checks again there.
     */
    public void dismissDialog(final Activity activity) {
        if (Helper.isDestroyedActivity(activity)) {
            // The reference is dropped without calling dismiss.
            mMaterialDialog = null;
        } else {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    dismissDialogSync(activity);
                }
            });
        }
    }

    /**
     * This runs on the thread it is called from. Every caller in this class reaches it from a task
     * given to MainThreadExecutor.
     */
    private void dismissDialogSync(Activity activity) {
        if(Helper.isDestroyedActivity(activity)) {
            mMaterialDialog = null;
        } else {
            try {
                // The reference is cleared only after a showing dialog is dismissed, so a stored
                // dialog that is not showing stays stored until the next show replaces it. An
                // exception from dismiss is ignored and also leaves the reference set.
                if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                    mMaterialDialog.dismiss();
                    mMaterialDialog = null;
                }
            } catch (Exception e){

            }
        }
    }
    
    /**
     * Returns true only when called on the main thread, with the activity not destroyed and the
     * stored dialog showing. Off the main thread it returns false without looking at the dialog.
     */
    public boolean isDialogShowing(Activity activity) {
        if(AndroidUtils.isMainThread()) {
            if (Helper.isDestroyedActivity(activity)) {
                // As a side effect, this clears a reference left over from a destroyed activity.
                mMaterialDialog = null;
            } else {
                if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                    return true;
                }
            }
        }
        return false;
    }
}
