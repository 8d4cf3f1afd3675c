/*
 * Shows one expert's profile: avatar, name, title, company name, and HTML-formatted specialty and
 * introductions. The screen can be launched with a full ExpertBean or with only a uid. The uid
 * extra takes priority; without it, the bean's uid is used. onSafeCreate binds the views and fills
 * only the header fields from any bean that was passed, then onSafePostCreate requests the details
 * from ExpertHelpController. Each cached or fresh result replaces mExpertBean and redraws every
 * section. A failure shows a toast when the current bean already has a specialty, and otherwise
 * shows a failure view with retry.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

/**
 * 专家空间
 */
public class ExpertSpaceActivity extends PetstarActivity {

    /**
     * Intent extra keys used by the two launch overloads.
     */
    private static final String EXPERT_BEAN = "expert_bean";
    private static final String UID = "uid";

    /**
     * Holds the bean from the launch Intent at first, then each loaded result replaces it. It is
     * null until a result arrives when the screen was launched by uid.
     */
    private ExpertBean mExpertBean;
    /**
     * -1 means no uid extra was given.
     */
    private long mUid;

    private LoadingView mLoadingView;
    private TextView mCompanyNameView;
    private UserAvatarView mIconView;
    private TextView mNameView;
    private TextView mTitleView;
    private TextView mSpecialtyView;
    private TextView mIntroductionView;
    private TextView mCompanyIntroductionView;
    private LinearLayout mSpecialtyLayout;
    private LinearLayout mIntroductionLayout;
    private LinearLayout mCompanyIntroductionLayout;

    public static void launch(Activity activity, ExpertBean expertBean){
        if(activity != null){
            Intent intent = new Intent(activity,ExpertSpaceActivity.class);
            intent.putExtra(EXPERT_BEAN, expertBean);
            activity.startActivity(intent);
        }
    }

    public static void launch(Activity activity, long uid){
        if(activity != null){
            Intent intent = new Intent(activity,ExpertSpaceActivity.class);
            intent.putExtra(UID, uid);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expret_space);
        mExpertBean = (ExpertBean)getIntent().getSerializableExtra(EXPERT_BEAN);
        mUid = getIntent().getLongExtra(UID,-1);
        // Falls back to the bean's uid only when no uid extra was passed. With neither extra, mUid
        // stays -1 and the request is sent with -1.
        if(mUid == -1) {
            if(mExpertBean != null) {
                mUid = mExpertBean.uid;
            }
        }

        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mIconView = (UserAvatarView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mTitleView = (TextView) findViewById(R.id.title);
        mCompanyNameView = (TextView) findViewById(R.id.companyName);
        mSpecialtyView = (TextView) findViewById(R.id.specialty);
        mIntroductionView = (TextView) findViewById(R.id.introduction);
        mCompanyIntroductionView = (TextView) findViewById(R.id.companyIntroduction);
        mSpecialtyLayout = (LinearLayout) findViewById(R.id.ll_specialty);
        mIntroductionLayout = (LinearLayout) findViewById(R.id.ll_introduction);
        mCompanyIntroductionLayout = (LinearLayout) findViewById(R.id.ll_companyIntroduction);
        // With false, a bean passed at launch fills only the avatar, name and title. The detail
        // sections wait for loaded data.
        refreshDataUI(false);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The request starts after creation, so every view it updates is already bound.
        loadData();
    }

    private void loadData() {
        ExpertHelpController.getInstance().getExpertDetail(getLoginAccount(), mUid, new Listener<ExpertBean>() {
            @Override
            public void onCacheComplete(Controller controller, ExpertBean result) {
                super.onCacheComplete(controller, result);
                mExpertBean = result;
                refreshDataUI(true);
            }

            @Override
            public void onNext(Controller controller, ExpertBean result) {
                super.onNext(controller, result);
                mExpertBean = result;
                refreshDataUI(true);
                // Only the fresh result hides the loading view. A cached result redraws the screen
                // but leaves the loading state as it is.
                mLoadingView.setLoading(false);
            }

            @Override
            public void onCacheFail(Controller controller) {
                // Shows the loading text when no cached detail is available.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // Detail counts as shown only if the bean has a specialty. For example, launched
                // by uid with no cache, mExpertBean is null, so the failure view with retry
                // appears instead of a toast.
                if(mExpertBean != null && !TextUtils.isEmpty(mExpertBean.specialty)){
                    ToastUtils.show(getContext(), error.getDetail());
                }else {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            // The retry repeats the whole request with the same mUid.
                            loadData();
                        }
                    });
                }
            }
        });
    }

    /**
     * With isShow false, only the avatar, name and title change. With true, each of the three
     * detail sections is hidden when its text is empty and otherwise shown with the text rendered
     * from HTML.
     */
    private void refreshDataUI(boolean isShow){
        if(mExpertBean != null){
            // The icon goes through ImageDisplayer.getWebP160PicUrl before it is parsed into a Uri
            // for the avatar view.
            mIconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mExpertBean.icon)),false,true);
            mNameView.setText(mExpertBean.name);
            mTitleView.setText(mExpertBean.title);
            if(isShow){
                if(TextUtils.isEmpty(mExpertBean.specialty)){
                    mSpecialtyLayout.setVisibility(View.GONE);
                }else {
                    mSpecialtyLayout.setVisibility(View.VISIBLE);
                    mSpecialtyView.setText(Helper.fromHtml(mExpertBean.specialty));
                }
                if(TextUtils.isEmpty(mExpertBean.companyIntroduction)){
                    mCompanyIntroductionLayout.setVisibility(View.GONE);
                }else {
                    mCompanyIntroductionLayout.setVisibility(View.VISIBLE);
                    mCompanyIntroductionView.setText(Helper.fromHtml(mExpertBean.companyIntroduction));
                }
                if(TextUtils.isEmpty(mExpertBean.introduction)){
                    mIntroductionLayout.setVisibility(View.GONE);
                }else {
                    mIntroductionLayout.setVisibility(View.VISIBLE);
                    mIntroductionView.setText(Helper.fromHtml(mExpertBean.introduction));
                }
                // The company name is set only when it is non-empty, so an empty value leaves the
                // previous text in place.
                if (!TextUtils.isEmpty(mExpertBean.companyName)) {
                    mCompanyNameView.setText(Helper.fromHtml(mExpertBean.companyName));
                }
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_3));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
