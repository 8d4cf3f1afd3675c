package callara.client.android.petstar.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.JumpToMallEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.event.SkinChangeEvent;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.users.RecommendUserActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.androidviewhover.BlurLayout;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.Helper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: a bottom bar over five tabs (show, news, mall, services, me). The tab
 * fragments are added once and then shown or hidden. Launching it again brings the existing
 * instance forward, on the tab the launch asks for.
 */
public class MainActivity extends PetstarActivity {
    private static final String KEY_TAB = "tab";
    private static final String KEY_FROM_REGISTER = "fromRegister";
    private static final String KEY_CURRENT_TAB = "currentTab";

    public static final int TAB_SHOW = 0;
    public static final int TAB_NEWS = 1;
    public static final int TAB_MALL = 2;
    public static final int TAB_SERVICES = 3;
    public static final int TAB_ME = 4;

    private static final int[] TAB_VIEW_IDS = {R.id.main_tab_show, R.id.main_tab_news, R.id.main_tab_mall,
            R.id.main_tab_services, R.id.main_tab_me};

    private View mBottomBar;
    private View[] mTabViews = new View[TAB_VIEW_IDS.length];
    private Fragment[] mFragments = new Fragment[TAB_VIEW_IDS.length];
    private int mCurrentTab = -1;
    private BlurLayout mBlurLayout;
    private int mUnReadMessageCount;
    private Controller mLastUnReadController;

    /**
     * Opens the main screen on the tab it last showed (the show tab when it starts anew).
     */
    public static void launch(Context context) {
        launch(context, -1, false);
    }

    /**
     * Opens the main screen after sign-up; it then opens the first steps the sign-up answer asked
     * for (adding a pet, or recommended users).
     */
    public static void launchFromRegister(Context context) {
        launch(context, TAB_SHOW, true);
    }

    public static void launchToShow(Context context) {
        launch(context, TAB_SHOW, false);
    }

    public static void launchToMall(Context context) {
        launch(context, TAB_MALL, false);
    }

    public static void launchToMe(Context context) {
        launch(context, TAB_ME, false);
    }

    private static void launch(Context context, int tab, boolean fromRegister) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // An existing main screen is reused and gets the tab through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_TAB, tab);
        intent.putExtra(KEY_FROM_REGISTER, fromRegister);
        context.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mBottomBar = findViewById(R.id.bottom_bar);
        for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
            mTabViews[i] = findViewById(TAB_VIEW_IDS[i]);
            final int tab = i;
            mTabViews[i].setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (tab == mCurrentTab) {
                        scrollTabToTop(tab);
                    } else {
                        selectTab(tab);
                    }
                }
            });
        }

        // Fragments restored by the fragment manager are found again by tag instead of being added
        // a second time.
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i] = fragmentManager.findFragmentByTag(getFragmentTag(i));
        }
        int tab = TAB_SHOW;
        if (savedInstanceState != null) {
            tab = savedInstanceState.getInt(KEY_CURRENT_TAB, TAB_SHOW);
        }
        int launchTab = getIntent().getIntExtra(KEY_TAB, -1);
        selectTab(launchTab >= 0 ? launchTab : tab);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        if (getIntent().getBooleanExtra(KEY_FROM_REGISTER, false)) {
            if (BaseApplication.REGISTER_OPEN_ADD_PET) {
                AddPetActivity.launchToRegister(getActivity());
            } else if (BaseApplication.REGISTER_OPEN_RECOMMEND_USER) {
                RecommendUserActivity.launch(getActivity());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int tab = intent.getIntExtra(KEY_TAB, -1);
        if (tab >= 0) {
            selectTab(tab);
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        refreshUnReadMessageCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_TAB, mCurrentTab);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        cancelController(mLastUnReadController);
    }

    private static String getFragmentTag(int tab) {
        return "main_tab_" + tab;
    }

    private Fragment createFragment(int tab) {
        switch (tab) {
            case TAB_NEWS:
                return NewsFragment.newInstance(false);
            case TAB_MALL:
                return MallFragment.newInstance();
            case TAB_SERVICES:
                return ServicesFragment.newInstance();
            case TAB_ME:
                return MeFragment.newInstance();
            default:
                return ShowFragment.newInstance();
        }
    }

    /**
     * Shows the tab's fragment, adding it on first use, and hides the one shown before. Playing
     * videos on the tab left are stopped, since a hidden fragment is not paused.
     */
    public void selectTab(int tab) {
        if (tab < 0 || tab >= mFragments.length || tab == mCurrentTab) {
            return;
        }
        leaveTab(mCurrentTab);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i != tab && mFragments[i] != null) {
                transaction.hide(mFragments[i]);
            }
        }
        if (mFragments[tab] == null) {
            mFragments[tab] = createFragment(tab);
            transaction.add(R.id.main_content, mFragments[tab], getFragmentTag(tab));
        } else {
            transaction.show(mFragments[tab]);
        }
        transaction.commitAllowingStateLoss();
        mCurrentTab = tab;
        for (int i = 0; i < mTabViews.length; i++) {
            mTabViews[i].setSelected(i == tab);
        }
        if (tab == TAB_ME) {
            ((MeFragment) mFragments[TAB_ME]).setUnReadMessageCount(mUnReadMessageCount);
        }
    }

    private void leaveTab(int tab) {
        if (tab < 0 || mFragments[tab] == null) {
            return;
        }
        Fragment fragment = mFragments[tab];
        if (fragment instanceof ShowFragment) {
            ((ShowFragment) fragment).stopPlayVideo();
            ((ShowFragment) fragment).hideTipView();
        } else if (fragment instanceof NewsFragment) {
            ((NewsFragment) fragment).stopPlayVideo(true);
        } else if (fragment instanceof MeFragment) {
            ((MeFragment) fragment).hideTipView();
        }
    }

    /**
     * A tap on the tab already shown takes its list back to the top.
     */
    private void scrollTabToTop(int tab) {
        Fragment fragment = mFragments[tab];
        if (fragment instanceof ShowFragment) {
            ((ShowFragment) fragment).jumpToListHead();
        } else if (fragment instanceof NewsFragment) {
            ((NewsFragment) fragment).setScrollViewTop();
        } else if (fragment instanceof MallFragment) {
            ((MallFragment) fragment).setScrollViewTop();
        } else if (fragment instanceof ServicesFragment) {
            ((ServicesFragment) fragment).setScrollViewTop();
        } else if (fragment instanceof MeFragment) {
            ((MeFragment) fragment).setScrollViewTop();
        }
    }

    public void hiddenBottomBar() {
        if (mBottomBar != null) {
            mBottomBar.setVisibility(View.GONE);
        }
    }

    public void showBottomBar() {
        if (mBottomBar != null) {
            mBottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the panel for posting a photo or video: camera, recorder or album.
     */
    public void showHover() {
        if (mBlurLayout == null) {
            initHover();
        }
        mBlurLayout.showHover();
    }

    private void initHover() {
        mBlurLayout = (BlurLayout) findViewById(R.id.blur_layout);
        View hover = LayoutInflater.from(this).inflate(R.layout.share_main_hover, null);
        if (Helper.isFullScreen()) {
            hover.findViewById(R.id.statusbar_flag).setVisibility(View.VISIBLE);
        } else {
            hover.findViewById(R.id.statusbar_flag).setVisibility(View.GONE);
        }
        ImageView photoImageButton = (ImageView) hover.findViewById(R.id.camera_icon);
        ImageView videoImageButton = (ImageView) hover.findViewById(R.id.video_icon);
        ImageView albumImageButton = (ImageView) hover.findViewById(R.id.album_icon);
        ImageView closeImageButton = (ImageView) hover.findViewById(R.id.close_icon);
        // Touches that no view of the page takes stop here while the panel is up.
        mBlurLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBlurLayout.setHoverView(hover);
        photoImageButton.setOnClickListener(mHoverItemClickListener);
        videoImageButton.setOnClickListener(mHoverItemClickListener);
        albumImageButton.setOnClickListener(mHoverItemClickListener);
        closeImageButton.setOnClickListener(mHoverItemClickListener);
    }

    private View.OnClickListener mHoverItemClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            mBlurLayout.dismissHover();
            if (v.getId() == R.id.camera_icon) {
                getPickerModule().launchCameraToShareForResult();
            } else if (v.getId() == R.id.video_icon) {
                getPickerModule().launchRecorderToShare();
            } else if (v.getId() == R.id.album_icon) {
                getPickerModule().launchPickerToShareForResult();
            }
        }
    };

    private boolean isHoverShown() {
        return mBlurLayout != null && mBlurLayout.getHoverStatus() == BlurLayout.HOVER_STATUS.APPEARED;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isHoverShown()) {
            mBlurLayout.dismissHover();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The shown tab may take the back key first (full-screen video, an open list panel).
        if (mCurrentTab >= 0) {
            Fragment fragment = mFragments[mCurrentTab];
            if (fragment instanceof ShowFragment && ((ShowFragment) fragment).onBackPressed()) {
                return;
            }
            if (fragment instanceof NewsFragment && ((NewsFragment) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * The unread count (messages, comments, likes and notices) goes on the me tab and on the
     * me page's message row.
     */
    private void refreshUnReadMessageCount() {
        cancelController(mLastUnReadController);
        mLastUnReadController = MessagingController.getInstance().getUnReadedCount(getLoginAccount(), new Listener<Long>() {
            @Override
            public void onNext(Controller controller, Long result) {
                if (isDestroyedActivity() || result == null) {
                    return;
                }
                mUnReadMessageCount = result.intValue();
                BadgeUtils.setCount(mTabViews[TAB_ME], mUnReadMessageCount, 0, 0);
                if (mFragments[TAB_ME] != null) {
                    ((MeFragment) mFragments[TAB_ME]).setUnReadMessageCount(mUnReadMessageCount);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatRecordChangeEvent event) {
        if (!isDestroyedActivity()) {
            refreshUnReadMessageCount();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToShowEvent event) {
        selectTab(TAB_SHOW);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JumpToMallEvent event) {
        selectTab(TAB_MALL);
    }

    /**
     * The views the skin module holds are redrawn by SkinManager itself; the tabs redraw what they
     * colour in code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SkinChangeEvent event) {
        if (mFragments[TAB_SHOW] != null) {
            ((ShowFragment) mFragments[TAB_SHOW]).onSkinChange();
        }
        if (mFragments[TAB_NEWS] != null) {
            ((NewsFragment) mFragments[TAB_NEWS]).onSkinChange();
        }
        if (mFragments[TAB_ME] != null) {
            ((MeFragment) mFragments[TAB_ME]).onSkinChange();
        }
    }
}
