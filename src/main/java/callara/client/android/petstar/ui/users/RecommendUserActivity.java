/*
 * Shows recommended users five at a time. "Next batch" asks for the next page and replaces the
 * list, and "attention all" sends the current list to UserController.attentionUsers and then
 * closes the screen. For login type 2 a pre-checked share box is shown. Sharing through
 * shareToWeibo waits for two events, the invite share bitmap being ready and the activity being
 * released, and isInitInviteShareView lets whichever comes second do the share. Leaving by the
 * title bar or by back logs the same statistics event before finishing.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.users.adapteritem.RecommentUserItem;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

/**
 * 推荐用户
 *
 */
public class RecommendUserActivity extends PetstarActivity{

    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private LoadingView mLoadingView;
    private Controller mLastController;
    /**
     * The page asked for next; it starts at 1 and goes up only after a batch arrives, so a failed
     * request is retried at the same page.
     */
    private int mNextPageNo = 1;
    /**
     * Set by whichever comes first: the bitmap callback or a release with the share box checked.
     * The second of the two sees it set and shares.
     */
    private boolean isInitInviteShareView;
    /**
     * The pet name and image path are kept only when the bitmap is ready before release, so
     * onSafeRelease can share them later.
     */
    private String mPetName;
    private String mInviteImagePath;
    private CheckBox mShareButton;

    public static void launch(Activity activity){
        if(activity != null){
            Intent intent = new Intent(activity,RecommendUserActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_recommend_user);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initTitleBar();
        initView();
        initShareLayout();
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.OPEN_ADD_RECOMMEND_USER_ACTIVITY));
    }

    private void initShareLayout(){
        getThirdShareModule().getInviteShareViewBitmap(new ThirdShareModule.GetInviteShareViewBitmapListener() {
            @Override
            public void getInviteShareViewBitmapComplete(String petName, String inviteImagePath) {
                // The flag is set here only if release already ran with the box checked and
                // visible, so the share uses the values passed to this callback.
                if(isInitInviteShareView) {
                    getThirdShareModule().shareToWeibo(String.format(PetStringUtil.getString(R.string.pet_text_228), petName, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WEIBO) + " " + ThirdShareModule.getWeiBoName()), inviteImagePath, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platformName) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }

                        @Override
                        public void onError(String platformName, Throwable throwable) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                        }

                        @Override
                        public void onCancel(String platformName) {

                        }
                    });
                }else{
                    // If release has not happened yet, the values are stored for onSafeRelease to
                    // use.
                    mPetName = petName;
                    mInviteImagePath = inviteImagePath;
                    isInitInviteShareView = true;
                }
            }

            @Override
            public void getInviteShareViewBitmapError() {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
            }
        });
    }

    private void initView(){
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.users_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(mUsersRecyclerAdapter);

        Button attentionButton = (Button) findViewById(R.id.attentionAll);
        attentionButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_ADD_RECOMMEND_USER_ACTIVITY_DONE));
                // Follows whatever batch is showing, and passes no listener, so the screen
                // finishes without waiting for the result.
                UserController.getInstance().attentionUsers(getLoginAccount(), mUsersRecyclerAdapter.getData(), null);
                finish();
            }
        });

        Button nextBatchUserButton = (Button) findViewById(R.id.nextbatch);
        nextBatchUserButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                loadData();
            }
        });

        mShareButton = (CheckBox) findViewById(R.id.share);
        LinearLayout shareLayoutView = (LinearLayout) findViewById(R.id.share_layout);
        // Login type 2 shows the share box already checked; any other type hides it and unchecks
        // it, so release never shares.
        if(getLoginAccount().getLoginType() == 2) {
            mShareButton.setVisibility(View.VISIBLE);
            shareLayoutView.setVisibility(View.VISIBLE);
            mShareButton.setChecked(true);
        }else{
            mShareButton.setVisibility(View.GONE);
            shareLayoutView.setVisibility(View.GONE);
            mShareButton.setChecked(false);
        }

        // Starts the first batch through the same click path as a user tap; this must follow
        // setOnClickListener or nothing would load.
        nextBatchUserButton.performClick();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The pending recommendation request is cancelled before any share begins.
        cancelController(mLastController);
        // Both checked and visible are needed, so a hidden box never shares even if it were
        // somehow checked.
        if(mShareButton.isChecked() && mShareButton.getVisibility() == View.VISIBLE) {
            if(isInitInviteShareView) {
                getThirdShareModule().shareToWeibo(String.format(PetStringUtil.getString(R.string.pet_text_228), mPetName, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WEIBO) + " " + ThirdShareModule.getWeiBoName()), mInviteImagePath, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }

                    @Override
                    public void onCancel(String platformName) {

                    }
                });
            }else{
                // The bitmap is not ready yet, so the flag is set and the bitmap callback shares
                // when it arrives.
                isInitInviteShareView = true;
            }
        }

    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The left view is hidden but still gets a listener; the right view and the back key
        // finish the screen with the same "jump" statistics event.
        titleBar.setLeftViewIsGone();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_552));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_ADD_RECOMMEND_USER_ACTIVITY_JUMP));
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_24));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_ADD_RECOMMEND_USER_ACTIVITY_JUMP));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_ADD_RECOMMEND_USER_ACTIVITY_JUMP));
        finish();
        super.onBackPressed();
    }

    private void loadData(){
        cancelController(mLastController);
        // Pages hold five users; the previous request is cancelled so a fast repeat click cannot
        // mix two batches.
        mLastController = UserController.getInstance().getRecommendUsers(getLoginAccount(), mNextPageNo, 5, new Listener<GetRecommendUsersBean>() {
            @Override
            public void onStart(Controller controller) {
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetRecommendUsersBean result) {
                // setData replaces the list, so each batch is shown alone and is not added to
                // earlier ones.
                mUsersRecyclerAdapter.setData(result.users);
                if(! mUsersRecyclerAdapter.isDataEmpty()) {
                    mLoadingView.setLoading(false);
                }else{
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_727));
                }
                // Goes up after every answer, empty or not, so the following click asks for the
                // page after this one.
                mNextPageNo++;
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows the failure view offers a retry that calls loadData again at the
                // same page; otherwise only a toast appears and the current batch stays.
                if(mUsersRecyclerAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadData();
                        }
                    });
                }else{
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    /**
     * A single row type; the list it holds is the one passed to attentionUsers.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            return new RecommentUserItem();
        }
    }
}
