/*
 * Runs the identity verification form: it fills six text fields and one proof image from an
 * AuthInfoBean passed in the launch intent or restored from saved state, lets the user add or
 * replace the image through the camera, the picker or the image editor screen, and validates every
 * field before submitting. Submission takes one of two paths: a locally picked image is uploaded
 * first and the returned URL goes to updateAuthInfo, otherwise the server image URL kept from the
 * bean is submitted as is. The mInit* fields hold the loaded values and are the baseline isEdited
 * compares against when the user leaves. When launched with a pending-review text, mLoadingView is
 * made visible showing that text and an icon.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.AuthSuccessEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.MobileTextWatcher;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

/**
 * 认证界面
 */
public class EditAuthenticationActivity extends PetstarActivity {
    /**
     * Image picked locally in this session; when non-null it wins over mInitHttpImageUri both in
     * the image viewer and in save, where it is uploaded before the info is submitted.
     */
    private Uri mImageUri;
    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    private ScrollView mScrollView;
    private EditText mNameEditView;
    private EditText mPhoneEditView;
    private EditText mIdentityCardEditView;
    private EditText mCompanyEditView;
    private EditText mOccupationEditView;
    private EditText mAuthenticationEditView;
    private FrescoImageView mAuthenticationImg;
    private FrescoImageView mExamplesImg;
    private AuthInfoBean mAuthInfoBean;
    /**
     * Latest request started by save, the upload or updateAuthInfo; save cancels it before
     * starting a new one.
     */
    public Controller mLastController;
    /**
     * The mInit* strings hold the values copied from the bean and stay empty for fields the bean
     * leaves empty, so isEdited can compare the trimmed field text against them directly.
     */
    private String mInitName = "";
    private String mInitPhone = "";
    private String mInitIdentityCard = "";
    private String mInitCompany = "";
    private String mInitOccupation = "";
    private String mInitAuthExplain = "";
    /**
     * Server URL of the proof image; set from the bean's first image, cleared to empty when the
     * user removes the image, and sent unchanged as the image path when no new local image is
     * picked.
     */
    private String mInitHttpImageUri = "";
    private static final String AUTHINFOBEAN = "AuthInfoBean";
    /**
     * Request code for the image editor screen; onSafeActivityResult only acts on results carrying
     * it.
     */
    private static final int REQUEST_CODE_EDIT_IMAGES = 30617;
    private static String USER_AUTH_PENDING_TEXT = "user_auth_is_pending_text";
    private String mPendingText;

    /**
     * @param activity 调用者
     * @param authInfoBean 本地认证信息用于控件的初始化显示
     */
    public static void launch(Activity activity,AuthInfoBean authInfoBean) {
        // A null caller is ignored and nothing is started.
        if(activity != null) {
            activity.startActivity(
                    new Intent(activity, EditAuthenticationActivity.class).
                    putExtra(AUTHINFOBEAN,authInfoBean));
        }
    }

    /**
     * @param activity 调用者
     * @param pendText 认证处于审核中状态的提示语
     */
    public static void launchIsPanding(Activity activity,String pendText) {
        // Starts the screen without an AuthInfoBean, so no field is prefilled and onSafeCreate
        // shows the given text in mLoadingView.
        if(activity != null) {
            activity.startActivity(
                    new Intent(activity, EditAuthenticationActivity.class).
                            putExtra(USER_AUTH_PENDING_TEXT,pendText));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_authentication);
        initTitleBar();
        initView();
        // On recreation initData runs first to rebuild the mInit* baseline from the saved bean,
        // then the saved field text overwrites what initData put into the views, keeping the
        // user's unsaved edits.
        if(savedInstanceState != null) {
            String name = savedInstanceState.getString("name");
            String phone = savedInstanceState.getString("phone");
            String identityCard = savedInstanceState.getString("identityCard");
            String company = savedInstanceState.getString("company");
            String occupation = savedInstanceState.getString("occupation");
            String authentication = savedInstanceState.getString("authentication");
            mAuthInfoBean = (AuthInfoBean) savedInstanceState.getSerializable(AUTHINFOBEAN);
            mPendingText = savedInstanceState.getString(USER_AUTH_PENDING_TEXT);
            if(mAuthInfoBean != null){
                initData();
            }
            mNameEditView.setText(name);
            mPhoneEditView.setText(phone);
            mIdentityCardEditView.setText(identityCard);
            mCompanyEditView.setText(company);
            mOccupationEditView.setText(occupation);
            mAuthenticationEditView.setText(authentication);
            // The picked local image and the server image state are restored last, so a pick or
            // a removal made before recreation is kept.
            Uri imageUri = savedInstanceState.getParcelable("imageUri");
            String httpImageUri = savedInstanceState.getString("httpImageUri", mInitHttpImageUri);
            // Example: the bean had a server image, so initData set mInitHttpImageUri, but the
            // saved URL is empty and no local image was saved; the user had removed the image, so
            // the placeholder is shown again. With no saved key, getString falls back to the
            // bean's URL and nothing changes.
            if (imageUri == null && TextUtils.isEmpty(httpImageUri) && !TextUtils.isEmpty(mInitHttpImageUri)) {
                setAuthenticationImgDefaul();
            }
            mInitHttpImageUri = httpImageUri;
            if (imageUri != null) {
                setAuthenticationImgView(imageUri);
            }
        }else {
            mAuthInfoBean = (AuthInfoBean) getIntent().getSerializableExtra(AUTHINFOBEAN);
            mPendingText = getIntent().getStringExtra(USER_AUTH_PENDING_TEXT);
            if(mAuthInfoBean != null){
                initData();
            }
        }
        // Only a non-empty pending text switches the screen into the review-pending display; the
        // listener is removed so tapping the loading view does nothing.
        if (!TextUtils.isEmpty(mPendingText)) {
            // 当认证处于审核中状态
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setNoDataVisible(mPendingText);
            mLoadingView.setNoDataDrawable(R.drawable.auth_pending_icon);
            mLoadingView.setOnClickListener(null);
        }
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this),
                new KeyBoardUtils.OnKeyBoardListener() {

                    @Override
                    public void onKeyBoardShow(int showHeight) {
                        // The cast needs the scroll view to sit in a RelativeLayout. Example:
                        // screen height 1920, keyboard height 800 and title bar bottom 200 give a
                        // scroll view height of 920, so the form fits above the keyboard and stays
                        // scrollable.
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                        layoutParams.height = ScreenUtils.getScreenHeight(getActivity()) -
                                showHeight - mTitleBar.getBottom();
                        mScrollView.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onKeyBoardHide() {
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                        // When the keyboard hides, the scroll view height is reset to the screen
                        // height minus the title bar bottom.
                        layoutParams.height = ScreenUtils.getScreenHeight(getActivity()) -
                                mTitleBar.getBottom();
                        mScrollView.setLayoutParams(layoutParams);
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String name = mNameEditView.getText().toString().trim();
        // Spaces are stripped from the phone as in save and isEdited, so the restored text holds
        // digits only.
        String phone = mPhoneEditView.getText().toString().trim().replaceAll(" ","");
        String identityCard = mIdentityCardEditView.getText().toString().trim();
        String company = mCompanyEditView.getText().toString().trim();
        String occupation = mOccupationEditView.getText().toString().trim();
        String authentication = mAuthenticationEditView.getText().toString().trim();
        outState.putString("name", name);
        outState.putString("phone", phone);
        outState.putString("identityCard", identityCard);
        outState.putString("company", company);
        outState.putString("occupation", occupation);
        outState.putString("authentication", authentication);
        if(mAuthInfoBean != null){
            outState.putSerializable(AUTHINFOBEAN,mAuthInfoBean);
        }
        outState.putString(USER_AUTH_PENDING_TEXT,mPendingText);
        // Both image states are saved even when null or empty, so onSafeCreate can tell a removed
        // server image from one never touched.
        outState.putParcelable("imageUri", mImageUri);
        outState.putString("httpImageUri", mInitHttpImageUri);
    }

    //从AuthInfoBean中获取初始值用于界面的初始化
    private void initData(){
        // Each value is copied only when non-empty, so an empty bean field leaves both the view
        // and its mInit* baseline at their defaults.
        if(!TextUtils.isEmpty(mAuthInfoBean.realName)){
            mInitName = mAuthInfoBean.realName;
            mNameEditView.setText(mAuthInfoBean.realName);
        }
        if(!TextUtils.isEmpty(mAuthInfoBean.phone)){
            mInitPhone = mAuthInfoBean.phone;
            mPhoneEditView.setText(mAuthInfoBean.phone);
        }
        if(!TextUtils.isEmpty(mAuthInfoBean.identityCard)){
            mInitIdentityCard = mAuthInfoBean.identityCard;
            mIdentityCardEditView.setText(mAuthInfoBean.identityCard);
        }
        if(!TextUtils.isEmpty(mAuthInfoBean.company)){
            mInitCompany = mAuthInfoBean.company;
            mCompanyEditView.setText(mAuthInfoBean.company);
        }
        if(!TextUtils.isEmpty(mAuthInfoBean.occupation)){
            mInitOccupation = mAuthInfoBean.occupation;
            mOccupationEditView.setText(mAuthInfoBean.occupation);
        }
        if(!TextUtils.isEmpty(mAuthInfoBean.authExplain)){
            mInitAuthExplain = mAuthInfoBean.authExplain;
            mAuthenticationEditView.setText(mAuthInfoBean.authExplain);
        }
        // Only the first image of the list is used; the view shows a smaller WebP variant built
        // from its URL while the original URL is kept for submission.
        if(mAuthInfoBean.images != null && !mAuthInfoBean.images.isEmpty() && !TextUtils.isEmpty(mAuthInfoBean.images.get(0))){
            mAuthenticationImg.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mAuthInfoBean.images.get(0))));
            mInitHttpImageUri = mAuthInfoBean.images.get(0);
        }
    }

    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.scroll);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mNameEditView = (EditText) findViewById(R.id.name_edit);
        mPhoneEditView = (EditText) findViewById(R.id.mobile_edit);
        // Every reader of this field strips spaces from its text before validating, saving or
        // comparing it.
        mPhoneEditView.addTextChangedListener(new MobileTextWatcher(mPhoneEditView));
        mIdentityCardEditView = (EditText) findViewById(R.id.identityCard_edit);
        mCompanyEditView = (EditText) findViewById(R.id.company_edit);
        mOccupationEditView = (EditText) findViewById(R.id.occupation_edit);
        mAuthenticationEditView = (EditText) findViewById(R.id.authentication_edit);
        mAuthenticationImg = (FrescoImageView) findViewById(R.id.img_authentication);
        mExamplesImg = (FrescoImageView) findViewById(R.id.img_examples);
        mAuthenticationImg.setImageURI(Uri.EMPTY);
        mExamplesImg.setImageURI(Uri.EMPTY);
        // The small example drawable is shown here; tapping it opens the large version in the
        // image viewer.
        setExamplesImgDefaul();

        // Submit runs save, which validates first and returns early on the first failing field.
        getUIModule().setViewInertOnClickListener(R.id.submit, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });

        mExamplesImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ShowImagesActivity.launch(getActivity(),
                        UriUtils.newWithResourceId(R.drawable.authentication_example_img_big).toString());
            }
        });

        mAuthenticationImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // With no image at all the action sheet offers camera or gallery; otherwise the
                // current image opens in the editor, the local pick taking priority over the
                // server URL, and the outcome returns in onSafeActivityResult.
                if (mImageUri == null && TextUtils.isEmpty(mInitHttpImageUri)) {
                    showChoiceImagesActionMenu();
                } else {
                    String[] uris = new String[1];
                    if (mImageUri != null) {
                        uris[0] = mImageUri.toString();
                    } else {
                        uris[0] = mInitHttpImageUri;
                    }
                    ShowImagesActivity.launchToEdit(getActivity(),
                            REQUEST_CODE_EDIT_IMAGES, uris, 0);
                }
            }
        });
    }

    /**
     * 保存基础信息
     */
    private void save() {
        // Checks run in form order and each failure shows its own toast and returns, so only the
        // first problem is reported per tap.
        String name = mNameEditView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_73));
            return;
        }

        // Example: "123 4567 8901" becomes "12345678901", which has 11 characters and starts with
        // "1", so it passes; 10 or 12 characters, or a leading digit other than 1, are rejected.
        String phone = mPhoneEditView.getText().toString().trim().replaceAll(" ","");
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1112));
            return;
        } else if (phone.length() != 11) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1299));
            return;
        } else if (!phone.startsWith("1")) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_526));
            return;
        }

        String identityCard = mIdentityCardEditView.getText().toString().trim();
        if (TextUtils.isEmpty(identityCard)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_900));
            return;
        }else if(identityCard.length() != 15 && identityCard.length() != 18){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_656));
            return;
        }

        String company = mCompanyEditView.getText().toString().trim();
        if (TextUtils.isEmpty(company)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_799));
            return;
        }

        String occupation = mOccupationEditView.getText().toString().trim();
        if (TextUtils.isEmpty(occupation)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1164));
            return;
        }

        String authentication = mAuthenticationEditView.getText().toString().trim();
        if (TextUtils.isEmpty(authentication)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_896));
            return;
        }

        // An image is required, either a fresh local pick or the server URL still kept from the
        // bean.
        if (mImageUri == null && TextUtils.isEmpty(mInitHttpImageUri)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_522));
            return;
        }

        // Any earlier request still tracked is cancelled before the new submission begins.
        cancelController(mLastController);

        if (mImageUri != null) {
            //如果用户本地选择了图片，则先上传图片，然后更新认证信息
            UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, mImageUri.getPath(), new Listener<UploadFileResultBean>() {
                @Override
                public void onStart(Controller controller) {
                    super.onStart(controller);
                    mLastController = controller;
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1460), false);
                }

                @Override
                public void onNext(Controller controller, UploadFileResultBean result) {
                    super.onNext(controller, result);
                    // The upload's progress dialog is still showing, so updateAuthInfo is told not
                    // to open another; the uploaded file's URL replaces the local image as the
                    // submitted path.
                    updateAuthInfo(false, name, phone, identityCard, company, occupation, authentication, result.url);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    // A failed upload submits nothing; the picked image stays, so tapping submit
                    // again retries the upload.
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), error.getDetail());
                }
            });
        } else {
            //用户没有重新选择图片，则直接更新认证信息
            updateAuthInfo(true, name, phone, identityCard, company, occupation, authentication, mInitHttpImageUri);
        }
    }

    /**
     * Sends all validated fields plus the image path; showProgessDialog is true only on the path
     * without an upload, where no progress dialog is open yet.
     */
    private void updateAuthInfo(boolean showProgessDialog, final String name, final String phone, final String identityCard,
                                final String company, final String occupation, final String authentication, String imagePath) {
        UserController.getInstance().updateAuthInfo(getLoginAccount(), name, phone, identityCard, company, occupation,
                authentication, imagePath, new Listener<ContentBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                if (showProgessDialog) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1460), false);
                }
            }

            @Override
            public void onNext(Controller controller, ContentBean result) {
                getDialogModule().dismissDialog();
                // Only a non-empty content string leads on to the success dialog; otherwise the
                // progress dialog is closed and the form stays open.
                if (result != null && !TextUtils.isEmpty(result.content)) {
                    showAuthenticationSuccessDialog(result.content);
                }

            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    //提交至后台后，后台回显的信息
    private void showAuthenticationSuccessDialog(String content) {
        // The dialog cannot be dismissed by back or outside taps, so the positive button is the
        // only way out.
        new YourPetDialogBuilder(getActivity())
                .content(content)
                .cancelable(false)
                .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Main is opened on its Me page, AuthSuccessEvent is posted to the common
                        // event bus and then this screen closes.
                        MainActivity.launchToMe(getActivity());
                        EventBusUtil.getInstance().getCommonEventBus().post(new AuthSuccessEvent());
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a successful return from the editor is handled; a canceled one keeps the current
        // image.
        if (requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == RESULT_OK) {
            String[] uris = data.getStringArrayExtra("uris");
            // A non-empty result leaves the current image as it is.
            if (uris == null || uris.length == 0) {
                // 如果uris为空表示未选择图片
                setAuthenticationImgDefaul();
            }
        }
    }

    private void setExamplesImgDefaul() {
        mExamplesImg.setImageURI(R.drawable.authentication_example_img, ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64));
    }

    private void setAuthenticationImgDefaul() {
        // Both image states are cleared, so save treats the image as missing and isEdited sees no
        // local pick, and the add placeholder is shown at 64dp square.
        mImageUri = null;
        mInitHttpImageUri = "";
        mAuthenticationImg.setImageURI(R.drawable.help_public_add_pet, ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64));
    }

    private void setAuthenticationImgView(Uri imageUri) {
        // The server URL is kept, but the local Uri now takes priority in the viewer, in save and
        // in isEdited.
        mImageUri = imageUri;
        mAuthenticationImg.setImageURI(mImageUri, ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64));
    }

    @Override
    public void onPickerImages(List<Uri> photoUris) {
        // Only the first of several picked images is used.
        if (photoUris != null && photoUris.size() > 0) {
            Uri imageUri = photoUris.get(0);
            setAuthenticationImgView(imageUri);
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        if (photoUri != null) {
            setAuthenticationImgView(photoUri);
        }
    }

    private void showChoiceImagesActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36),
                        PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 opens the system camera and index 1 the picker; their results
                        // come back through onPickerImage or onPickerImages.
                        if (index == 0) {
                            getPickerModule().launchSystemCameraToPictureForResult();
                        } else if (index == 1) {
                            getPickerModule().launchPickerForResult();
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }
                }).show();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1413));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Back in the title bar asks for confirmation only when isEdited reports a change;
                // otherwise the screen closes at once.
                if (isEdited()) {
                    showBackDialog();
                } else {
                    finish();
                }
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_85));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The right title button opens the page at WebUrlConfig.AUTHENTICATION_URL in the
                // in-app web view, titled with the button's own text.
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.AUTHENTICATION_URL,
                        PetStringUtil.getString(R.string.pet_text_85));
            }
        });
    }

    /**
     * Trimmed field text, with spaces stripped from the phone, is compared against the mInit*
     * baseline; for example a bean name "Anna" with the field holding "Anna " counts as unchanged.
     */
    private boolean isEdited() {
        String name = mNameEditView.getText().toString().trim();
        String phone = mPhoneEditView.getText().toString().trim().replaceAll(" ","");
        String identityCard = mIdentityCardEditView.getText().toString().trim();
        String company = mCompanyEditView.getText().toString().trim();
        String occupation = mOccupationEditView.getText().toString().trim();
        String authentication = mAuthenticationEditView.getText().toString().trim();
        // Any locally picked image counts as an edit even if it matches the server image.
        return (mImageUri != null) ||
                (!name.equals(mInitName)) ||
                (!phone.equals(mInitPhone)) ||
                (!identityCard.equals(mInitIdentityCard)) ||
                (!company.equals(mInitCompany)) ||
                (!occupation.equals(mInitOccupation)) ||
                (!authentication.equals(mInitAuthExplain));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The confirmation applies unless the launch intent carries this extra as false; with no
        // unsaved change the key falls through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && getIntent().getBooleanExtra("isShowTipAndRecommentUser", true)) {
            // 有未保存的修改时，按返回键弹出确认框
            if (isEdited()) {
                showBackDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //提示保存
    private void showBackDialog() {
        // Positive closes the screen and drops the edits; negative only closes the dialog, and the
        // dialog ignores back and outside taps.
        new YourPetDialogBuilder(getActivity())
                .content(PetStringUtil.getString(R.string.pet_text_1201))
                .cancelable(false)
                .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        finish();
                    }
                })
                .show();
    }
}
