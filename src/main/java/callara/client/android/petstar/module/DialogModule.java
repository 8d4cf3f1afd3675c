/*
 * Exposes dialog display for a screen by forwarding every call to one DialogUtils instance,
 * passing the activity that ModuleManager.getActivity() resolves at that moment.
 * ModuleManager.getModule creates it lazily, and callers reach it through getDialogModule. Its
 * lifecycle hooks are empty except onActivityFinish, which asks DialogUtils to dismiss the
 * activity's dialog. DialogModule keeps no record of open dialogs; showing, dismissing and
 * querying are all answered by DialogUtils.
 */
package callara.client.android.petstar.module;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.uilibrary.dialog.DialogUtils;

public class DialogModule extends BaseModule {
    /**
     * Source of the activity for every call. The activity is looked up per call rather than
     * stored, so a fragment-based manager resolves it from the fragment at call time.
     */
    private ModuleManager mModuleManager;

    /**
     * Created with the module and shared by all show, dismiss and query methods below.
     */
    private DialogUtils mDialogUtils = new DialogUtils();

    /**
     * In the shown code only ModuleManager.getModule calls this, passing itself.
     */
    public DialogModule(ModuleManager moduleManager) {
        mModuleManager = moduleManager;
    }

    @Override
    public void onActivityCreateView(View view) {

    }

    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityFinish() {
        // ModuleManager forwards this hook only when DialogModule was registered with
        // registerModule. A dialog shown through getDialogModule on an unregistered module is not
        // dismissed here.
        mDialogUtils.dismissDialog(mModuleManager.getActivity());
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityRelease() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String getModuleName() {
        return "DialogModule";
    }

    /**
     * The three progress overloads differ only in the options passed on: cancelability, a dismiss
     * listener, or outside-touch cancelling together with a dismiss listener.
     */
    public void showProgressDialog(CharSequence content,
            boolean isCancelable) {
        mDialogUtils.showProgressDialog(mModuleManager.getActivity(),content, isCancelable);
    }

    public void showProgressDialog(CharSequence content,
            final DialogInterface.OnDismissListener dismissListener) {
        mDialogUtils.showProgressDialog(mModuleManager.getActivity(),content, dismissListener);
    }

    public void showProgressDialog(CharSequence content,
                                   final boolean canceledOnTouchOutside, final DialogInterface.OnDismissListener dismissListener) {
        mDialogUtils.showProgressDialog(mModuleManager.getActivity(),content, canceledOnTouchOutside, dismissListener);
    }

    /**
     * Indeterminate variants take either an outside-touch flag or a dismiss listener, never both.
     */
    public void showIndeterminateProgressDialog(CharSequence content, boolean canceledOnTouchOutside) {
        mDialogUtils.showIndeterminateProgressDialog(mModuleManager.getActivity(),content, canceledOnTouchOutside);
    }

    public void showIndeterminateProgressDialog(CharSequence content, final DialogInterface.OnDismissListener dismissListener) {
        mDialogUtils.showIndeterminateProgressDialog(mModuleManager.getActivity(),content, dismissListener);
    }

    /**
     * Passes limit through unchanged with the current activity; no range check is made here, so
     * any int reaches DialogUtils.
     */
    public void setIndeterminateProgressDialog(int limit) {
        mDialogUtils.setIndeterminateProgressDialog(mModuleManager.getActivity(),limit);
    }
    
    /**
     * Untitled single-button dialog; the callback runs for the one button.
     */
    public void showOneButtonDialog(CharSequence content,
            CharSequence positiveText,
            final MaterialDialog.SingleButtonCallback buttonCallback) {
        mDialogUtils.showOneButtonDialog(mModuleManager.getActivity(),content, positiveText,
                buttonCallback);
    }

    /**
     * Same as the overload above, with a title placed before the content.
     */
    public void showOneButtonDialog(CharSequence title,CharSequence content,
                                    CharSequence positiveText,
                                    final MaterialDialog.SingleButtonCallback buttonCallback) {
        mDialogUtils.showOneButtonDialog(mModuleManager.getActivity(),title,content, positiveText,
                buttonCallback);
    }
    
    /**
     * Takes the same arguments as the titled one-button overload; it differs only in the
     * DialogUtils method it calls.
     */
    public void showOneButtonNoCancelDialog(CharSequence title, CharSequence content,
            CharSequence positiveText,final MaterialDialog.SingleButtonCallback buttonCallback) {
        mDialogUtils.showOneButtonNoCancelDialog(mModuleManager.getActivity(),title, content,positiveText,buttonCallback);
    }

    /**
     * Title-only two-button dialog. The positive text and callback come before the negative ones
     * in both the parameters and the forwarded call.
     */
    public void showTwoButtonDialog(CharSequence title,
            CharSequence positiveText, CharSequence ngetiveText,
            final MaterialDialog.SingleButtonCallback positiveButtonCallback,
            final MaterialDialog.SingleButtonCallback ngetiveButtonCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(),title,positiveText, ngetiveText, positiveButtonCallback, ngetiveButtonCallback);
    }

    /**
     * Adds a single buttonTextColor int, forwarded between the button texts and the callbacks.
     */
    public void showTwoButtonDialog(CharSequence title,
                                    CharSequence positiveText, CharSequence ngetiveText,
                                    int buttonTextColor,
                                    final MaterialDialog.SingleButtonCallback positiveButtonCallback,
                                    final MaterialDialog.SingleButtonCallback ngetiveButtonCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(),title,positiveText, ngetiveText, buttonTextColor,positiveButtonCallback, ngetiveButtonCallback);
    }

    /**
     * Title and content form, with no cancelability or color argument.
     */
    public void showTwoButtonDialog(CharSequence title,CharSequence content,
                                    CharSequence positiveText, CharSequence ngetiveText,
                                    final MaterialDialog.SingleButtonCallback positiveButtonCallback,
                                    final MaterialDialog.SingleButtonCallback ngetiveButtonCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(),title,content,positiveText, ngetiveText, positiveButtonCallback, ngetiveButtonCallback);
    }

    /**
     * The showTwoBtnDialog family names its buttons left and right instead of positive and
     * negative, and its overloads take content without a title.
     */
    public void showTwoBtnDialog(CharSequence content,
                                   CharSequence leftText,CharSequence rightText,
                                   final MaterialDialog.SingleButtonCallback lettButtonCallback,
                                   final MaterialDialog.SingleButtonCallback rightButtonCallback) {
        mDialogUtils.showTwoBtnDialog(mModuleManager.getActivity(),content,leftText, rightText, lettButtonCallback, rightButtonCallback);
    }

    /**
     * The content gravity is forwarded after the content and before the button texts.
     */
    public void showTwoBtnDialog(CharSequence content,
                                 GravityEnum contentGravity,
                                 CharSequence leftText,
                                 CharSequence rightText,
                                 final MaterialDialog.SingleButtonCallback lettButtonCallback,
                                 final MaterialDialog.SingleButtonCallback rightButtonCallback) {
        mDialogUtils.showTwoBtnDialog(mModuleManager.getActivity(),content,contentGravity,leftText, rightText, lettButtonCallback, rightButtonCallback);
    }

    /**
     * The dismiss listener is forwarded ahead of the two button callbacks.
     */
    public void showTwoBtnDialog(CharSequence content,
                                 CharSequence leftText, CharSequence rightText,
                                 final DialogInterface.OnDismissListener dismissListener,
                                 final MaterialDialog.SingleButtonCallback lettButtonCallback,
                                 final MaterialDialog.SingleButtonCallback rightButtonCallback) {
        mDialogUtils.showTwoBtnDialog(mModuleManager.getActivity(),content, leftText, rightText, dismissListener, lettButtonCallback, rightButtonCallback);
    }

    /**
     * The only two-button overload that takes an explicit isCancelable flag.
     */
    public void showTwoButtonDialog(CharSequence title,CharSequence content,
            CharSequence positiveText, CharSequence ngetiveText,
            boolean isCancelable,
            final MaterialDialog.SingleButtonCallback positiveButtonCallback,
            final MaterialDialog.SingleButtonCallback ngetiveButtonCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(),title,content,positiveText, ngetiveText, isCancelable, positiveButtonCallback, ngetiveButtonCallback);
    }

    /**
     * Makes the same DialogUtils call as onActivityFinish, so callers can close a dialog on
     * demand.
     */
    public void dismissDialog() {
        mDialogUtils.dismissDialog(mModuleManager.getActivity());
    }
    
    /**
     * Answered entirely by DialogUtils for the activity resolved at call time.
     */
    public boolean isDialogShowing(){
        return mDialogUtils.isDialogShowing(mModuleManager.getActivity());
    }
}
