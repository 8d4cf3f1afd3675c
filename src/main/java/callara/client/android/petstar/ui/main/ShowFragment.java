/*
 * Hosts three child list pages (choice shares, recommended shares and moments) in a ViewPager with
 * a sliding tab strip and a title bar. Creation runs in order: onSafeCreate reads the saved tab
 * index, onSafeViewCreated calls initView to find the views and build the adapter, and
 * onSafePostCreate calls initViewPager to create the pages and select the saved tab, then
 * registers on the common event bus until onSafeRelease. Page indexes 0, 1 and 2 map to choice,
 * recommend and moments in every position check here: tab taps, page selection, status-bar taps
 * and jump events. Skin changes, back presses, video stops and banner scrolling are forwarded from
 * the host to the child pages.
 */
package callara.client.android.petstar.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ShowStatisticEvent;
import callara.client.android.library.store.local.sharepre.GuideTipPreferencesStore;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.JumpToAttentionSharesEvent;
import callara.client.android.petstar.ui.event.JumpToChoiceSharesEvent;
import callara.client.android.petstar.ui.event.JumpToMomentsEvent;
import callara.client.android.petstar.ui.event.JumpToRecommendSharesEvent;
import callara.client.android.petstar.ui.event.RefreshChoiceSharesEvent;
import callara.client.android.petstar.ui.guide.GuideTipUtil;
import callara.client.android.petstar.ui.main.share.ChoiceShareListFragment;
import callara.client.android.petstar.ui.main.share.RecommendSharesFragment;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 晒
 */
public class ShowFragment extends PetstarFragment {
    /**
     * Bundle key under which onSaveInstanceState stores the current page index and onSafeCreate
     * reads it back.
     */
    private static final String KEY_LAST_FRAGMENT_POSITION = "lastFragmentPosition";
    public static ShowFragment newInstance() {
        return new ShowFragment();
    }

    /**
     * Guide overlay for the moments tab; initMomentsTip shows it once per account and hideTipView
     * hides it.
     */
    private View tipLayout;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;
    private ShareFragmentAdapter mViewPagerAdapter;
    /**
     * Pages in fixed order: index 0 choice, 1 recommend, 2 moments; the position checks in this
     * class rely on this order.
     */
    private List<Fragment> mFragmentList;
    private ChoiceShareListFragment mChoiceSharesFragment;
    private RecommendSharesFragment mRecommendSharesFragment;
    private MomentsFragment mMomentsFragment;
    /**
     * Page selected when the pager is built; it comes from the saved state and otherwise stays 0,
     * so a fresh start opens the choice tab.
     */
    private int mLastFragmentPosition;
    /**
     * Last page handled by onPageSelected, so that a repeated selection of the same page is
     * skipped; it starts at 0, matching the default page.
     */
    private int mLastViewPagerPosition;

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, for example if no pager existed when the
            // state was saved.
            mLastFragmentPosition =  savedInstanceState.getInt(KEY_LAST_FRAGMENT_POSITION);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            return;
        }
        // mViewPager is set only once initView has run, so state saved before the view exists
        // stores no index.
        if (mViewPager != null) {
            outState.putInt(KEY_LAST_FRAGMENT_POSITION, mViewPager.getCurrentItem());
        }
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The record flag is raised before inflation and cleared in initView after createSkinView
        // runs on the root view, bracketing this fragment's layout.
        if (((MainActivity)getActivity()).getSkinModule() != null) {
            ((MainActivity)getActivity()).getSkinModule().isNeedRecordChangeView = true;
        }
        return inflater.inflate(R.layout.fragment_shared, null);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // initView must run before onSafePostCreate, because initViewPager uses the pager, tab
        // strip and adapter created here.
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initViewPager();
        // This registration pairs with the unregister call in onSafeRelease; the @Subscribe
        // handlers below use mViewPager, which exists by this point.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // Restarts banner scrolling in the share lists; onSafePause stops it again.
        startViewpagerScroll();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        stopViewpagerScroll();
    }

    @Override
    public void onSafeStop() {
        super.onSafeStop();
        //暂停视频播放
        stopPlayVideo();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }
    /*暂停播放视频*/
    public void stopPlayVideo(){
        if (mChoiceSharesFragment != null){
            mChoiceSharesFragment.setStopVideoPlaying();
        }
    }

    /**
     * Forwards to the choice and recommend lists only, not to moments; the null checks cover calls
     * made before initViewPager.
     */
    public void startViewpagerScroll() {
        if (mChoiceSharesFragment != null) {
            mChoiceSharesFragment.startViewpagerScroll();
        }
        if (mRecommendSharesFragment != null) {
            mRecommendSharesFragment.startViewpagerScroll();
        }
    }

    public void stopViewpagerScroll() {
        if (mChoiceSharesFragment != null) {
            mChoiceSharesFragment.stopViewpagerScroll();
        }
        if (mRecommendSharesFragment != null) {
            mRecommendSharesFragment.stopViewpagerScroll();
        }
    }

    //初始化ViewPager
    private void initViewPager(){
        mChoiceSharesFragment = ChoiceShareListFragment.newInstance();
        mRecommendSharesFragment = RecommendSharesFragment.newInstance();
        mMomentsFragment = MomentsFragment.newInstance();

        mFragmentList = new ArrayList<>();
        mFragmentList.add(mChoiceSharesFragment);
        mFragmentList.add(mRecommendSharesFragment);
        mFragmentList.add(mMomentsFragment);

        mViewPagerAdapter.setData(mFragmentList);

        mViewPager.setAdapter(mViewPagerAdapter);
        mPagerSlidingTabStrip.setViewPager(mViewPager);

        // Restores the saved tab without animation; for example, a saved index of 2 reopens the
        // moments tab.
        mViewPager.setCurrentItem(mLastFragmentPosition, false);
    }

    private void initView() {
        View rootView = getRootView();
        // A missing root view finishes the host activity instead of going on with unset views.
        if (rootView == null) {
            getActivity().finish();
        } else {
            if (((MainActivity)getActivity()).getSkinModule() != null) {
                ((MainActivity)getActivity()).getSkinModule().createSkinView(rootView);
                ((MainActivity)getActivity()).getSkinModule().isNeedRecordChangeView = false;
            }
            initTitleBar(rootView);
            tipLayout = rootView.findViewById(R.id.tip_layout_moments);
            mPagerSlidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.pager_tabstrip_shared);
            mPagerSlidingTabStrip.setOnTabItemClickListener(new PagerSlidingTabStrip.OnTabItemClickListener() {
                @Override
                public void onTabItemClick(int oldPosition, int newPosition) {
                    // Tapping the tab that is already selected scrolls that list to its top;
                    // tapping another tab only switches pages.
                    if(oldPosition == newPosition){
                        jumpToListHead(newPosition);
                    }
                }
            });
            mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    //切换fragment,首先停止正在播放的视频
                    if (position != mLastViewPagerPosition) {
                        mLastViewPagerPosition = position;
                        stopPlayVideo();
                        // get would throw for a position outside 0..2; once initViewPager has run,
                        // the list holds exactly three entries.
                        final Fragment fragment = mFragmentList == null ? null : mFragmentList.get(position);
                        if (fragment != null && fragment instanceof IInitLoadFragment) {
                            ((IInitLoadFragment)fragment).initLoadData();
                        }

                        // The photo button is shown on the two share tabs and hidden on the
                        // moments tab.
                        if (position == 0) {
                            showTitleRightButton();
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_CHOICE));
                        } else if (position == 1) {
                            showTitleRightButton();
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_RECOMMEND));
                        } else if (position == 2) {
                            hideTitleRightButton();
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_ATTENTION));
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Skin colors can be applied before the pager exists because this needs only the tab
            // strip.
            updateSlidingTabStrip();
            mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager_shared);
            // With three pages, a limit of 2 keeps every page alive once it has been created, so
            // switching tabs does not rebuild the lists.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.margin_20));
            // The child fragment manager ties the pages' lifecycles to this fragment.
            mViewPagerAdapter = new ShareFragmentAdapter(getChildFragmentManager());

            initMomentsTip(rootView);
        }
    }

    private void initMomentsTip(final View rootView) {
        // The check runs through runOnUiThread, with 2000 passed as the delay argument.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is saved before the tip is shown, so the tip appears at most once per
                // logged-in account even if it is never tapped.
                if (!GuideTipPreferencesStore.hasShowedTipJionMoments(AccountManager.getInstance().getLoginAccount())){
                    GuideTipPreferencesStore.saveHasShowedTipJionMoments(AccountManager.getInstance().getLoginAccount(), true);
                    ImageView tipImg = (ImageView) rootView.findViewById(R.id.img_join_pet_group);
                    GuideTipUtil.showAnimator(tipImg);
                    tipLayout.setVisibility(View.VISIBLE);
                    tipLayout.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            hideTipView();
                        }
                    });
                }
            }
        }, 2000);
    }

    public void hideTipView() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the indicator and text colors from SkinManager, with resource colors as the fallback;
     * on any exception the trace is printed and the old colors stay.
     */
    public void updateSlidingTabStrip() {
        try {
            if (mPagerSlidingTabStrip != null) {
                mPagerSlidingTabStrip.setIndicatorColor(SkinManager.getInstance().getColor("skin_bg_tab_indicator", R.color.skin_bg_tab_indicator));
                mPagerSlidingTabStrip.setTextColor(SkinManager.getInstance().getColor("skin_tab_indicator_txt", R.color.skin_tab_indicator_txt));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
   * 返回列表的头部
   */
    public void jumpToListHead() {
        if(mViewPager != null){
            jumpToListHead(mViewPager.getCurrentItem());
        }
    }
    /*
 * 返回某个ListView的列表的头部
 */
    private void jumpToListHead(int newPosition) {
        if(newPosition == 0){
            if (mChoiceSharesFragment != null) {
                mChoiceSharesFragment.jumpToListHead();
            }
        }else if(newPosition == 1){
            if (mRecommendSharesFragment != null) {
                mRecommendSharesFragment.jumpToListHead();
            }
        } else if (newPosition ==2){
            if (mMomentsFragment != null) {
                mMomentsFragment.jumpToListHead();
            }
        }
    }

    /**
     * Tapping the status bar scrolls the current tab's list to its top, using the same page
     * mapping as jumpToListHead(int).
     */
    private void initTitleBar(View parentView) {
        TitleBar titleBar = (TitleBar) parentView.findViewById(R.id.titleBar_shared);
        titleBar.setLeftViewIsGone();
        titleBar.setTitleViewIsGone();
        titleBar.setStatusBarOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mViewPager.getCurrentItem() == 0) {
                    if (mChoiceSharesFragment != null) {
                        mChoiceSharesFragment.jumpToListHead();
                    }
                } else if (mViewPager.getCurrentItem() == 1) {
                    if (mRecommendSharesFragment != null) {
                        mRecommendSharesFragment.jumpToListHead();
                    }
                } else if (mViewPager.getCurrentItem() == 2) {
                    if (mMomentsFragment != null) {
                        mMomentsFragment.jumpToListHead();
                    }
                }
            }
        });
        // The bar starts with the button shown because the default page 0 is a share tab.
        showTitleRightButton();
    }

    /**
     * Sets the icon and the listener again on each call, replacing the previous listener.
     */
    private void showTitleRightButton() {
        TitleBar titleBar = (TitleBar) getRootView().findViewById(R.id.titleBar_shared);
        titleBar.setRightView(R.drawable.selector_ic_photo);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // showHover runs only when interceptAvatar returns false and the host is a
                // MainActivity.
                if (!InterceptUtils.interceptAvatar()) {
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).showHover();
                    }
                }
            }
        });
    }

    private void hideTitleRightButton() {
        TitleBar titleBar = (TitleBar) getRootView().findViewById(R.id.titleBar_shared);
        titleBar.setRightViewIsGone();
    }

    /**
     * getPageTitle takes the label from pages that implement ITitleFragment; any other page gets
     * an empty title.
     */
    public class ShareFragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> mFragments;

        public ShareFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Working on a copy keeps later changes to the caller's list out of the adapter; null
         * gives zero pages. notifyDataSetChanged makes the pager query the count again.
         */
        public void setData(List<Fragment> fragments) {
            if (fragments == null) {
                mFragments = new ArrayList<>();
            } else {
                mFragments = new ArrayList<>(fragments);
            }
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            final Fragment fragment = mFragments == null ? null : mFragments.get(position);
            return fragment != null && fragment instanceof ITitleFragment ? ((ITitleFragment)fragment).getTitle() : "";
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // There is no null guard here, but getCount returns 0 until setData has run.
            return mFragments.get(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshChoiceSharesEvent event) {
        if(mChoiceSharesFragment != null) {
            mChoiceSharesFragment.refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToChoiceSharesEvent event) {
        // The jump handlers select a tab without animation and assume mViewPager exists, which
        // holds because registration happens only after initView.
        mViewPager.setCurrentItem(0, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToRecommendSharesEvent event) {
        mViewPager.setCurrentItem(1, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToMomentsEvent event) {
        // Both moments events go to page 2 and scroll that list to its top; nothing happens until
        // initViewPager has created the moments page.
        if (mMomentsFragment != null) {
            mViewPager.setCurrentItem(2, false);
            mMomentsFragment.jumpToListHead();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToAttentionSharesEvent event) {
        if (mMomentsFragment != null) {
            mViewPager.setCurrentItem(2, false);
            mMomentsFragment.jumpToListHead();
        }
    }

    /**
     * Reapplies skin colors to the tab strip, then passes the change on to all three pages.
     */
    public void onSkinChange() {
        LogUtils.e("showFragment : onSkinChange");
        updateSlidingTabStrip();
        if (mChoiceSharesFragment != null) {
            mChoiceSharesFragment.onSkinChange();
        }

        if (mMomentsFragment != null) {
            mMomentsFragment.onSkinChange();
        }

        if (mRecommendSharesFragment != null) {
            mRecommendSharesFragment.onSkinChange();
        }
    }

    /**
     * Back handling goes only to the choice list, whichever tab is showing; the result is false
     * while that page does not exist.
     */
    public boolean onBackPressed() {
        if (mChoiceSharesFragment != null) {
            return mChoiceSharesFragment.onBackKeyDown();
        } else {
            return false;
        }
    }

    /**
     * Pages that implement this supply their tab label through the adapter.
     */
    public interface ITitleFragment {
        String getTitle();
    }

    /**
     * Pages that implement this receive initLoadData each time they become the selected page.
     */
    public interface IInitLoadFragment {
        void initLoadData();
    }
}
