/*
 * Shows a two-page pager, with the chat list on page 0 and the contact list on page 1, under a tab
 * strip and a title bar. onSafeCreate wires the title bar, pager and tab strip in order. Page
 * changes go to pageSelected, which shows or hides the title bar's add button, and tapping the tab
 * that is already selected goes to showMessagesFragment. The pager adapter keeps the two fragment
 * fields pointing at the live page instances so the activity can reach the chat list. After
 * creation, a one-time notice dialog may appear, its text depending on the device brand.
 */
package callara.client.android.petstar.ui.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.users.MessageContactFragment;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.droppy.DroppyMenuItem;
import callara.client.android.uilibrary.droppy.DroppyMenuPopup;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.CustomBottomView;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.ScreenUtils;

public class MessageChatsActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private ViewPager mViewPager;
    /**
     * Filled by the adapter when page 0 is created or restored, and null before that;
     * showMessagesFragment checks it for null before use.
     */
    private MessageChatsFragment mMessageChatsFragment;
    private MessageContactFragment mMessageContactFragment;

    /**
     * A null source activity is ignored, so nothing starts.
     */
    public static void launch(Activity from) {
        if (from != null) {
            Intent it = new Intent(from, MessageChatsActivity.class);
            from.startActivity(it);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_message);
        initTitleBar();
        mViewPager = (ViewPager) findViewById(R.id.view_pager_messages);
        // With only two pages, a limit of 3 keeps both fragments attached, so the chat and contact
        // pages are not destroyed when the user swipes between them.
        mViewPager.setOffscreenPageLimit(3);
        MessageFragmentAdapter mViewPagerAdapter = new MessageFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        PagerSlidingTabStrip mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip_messages);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        // Only page selection matters here; the scroll callbacks are left empty on purpose.
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }
        });
        mPagerSlidingTabStrip.setOnTabItemClickListener(new PagerSlidingTabStrip.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int oldPosition, int position) {
                if (oldPosition == position) {
                    // On page 0 this scrolls the chat list back to the top. On page 1 it switches
                    // to page 0, so re-tapping the contacts tab also lands on the chats page.
                    showMessagesFragment();
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Runs after creation has finished, so the dialog's fragment manager and views are ready.
        initTipView();
    }

    /**
     * Does nothing until both the pager and the chat fragment exist; a tap before page 0 is
     * created is dropped.
     */
    public void showMessagesFragment() {
        if(mViewPager != null && mMessageChatsFragment != null) {
            if(mViewPager.getCurrentItem() == 0) {
                mMessageChatsFragment.jumpToListHead();
            } else {
                // Passing false switches pages without the swipe animation.
                mViewPager.setCurrentItem(0, false);
            }
        }
    }

    /**
     * Inner class so it can write the activity's fragment fields directly.
     */
    public class MessageFragmentAdapter extends FragmentStatePagerAdapter {

        /**
         * The page count comes from this array, so adding a page means adding a title here and a
         * branch in getItem and instantiateItem.
         */
        private final String[] TITLES = { PetStringUtil.getString(R.string.pet_text_683), PetStringUtil.getString(R.string.pet_text_162)};

        public MessageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * Any position other than 0 yields the contact fragment. Instances are created lazily and
         * cached in the activity fields, so repeated calls for a page return the same object.
         */
        @Override
        public Fragment getItem(int position) {
            PetstarFragment fragment;
            if(position == 0) {
                if(mMessageChatsFragment == null) {
                    mMessageChatsFragment = MessageChatsFragment.newInstance();
                }
                fragment = mMessageChatsFragment;
            } else {
                if(mMessageContactFragment == null) {
                    mMessageContactFragment = MessageContactFragment.newInstance();
                }
                fragment = mMessageContactFragment;
            }
            return fragment;
        }

        /**
         * The base class may return a fragment restored by the FragmentManager instead of calling
         * getItem. Reassigning the fields here keeps them pointed at the instance actually shown,
         * for example after the activity is recreated.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if(position == 0) {
                mMessageChatsFragment = (MessageChatsFragment) item;
            } else {
                mMessageContactFragment = (MessageContactFragment) item;
            }
            return item;
        }

    }

    /**
     * Moving back to page 0 calls the default setup again, which restores the add icon and its
     * click listener after page 1 hid them.
     */
    private void pageSelected(int position) {
        if(position == 0) {
            setTitleBarRightViewDefault();
        } else {
            mTitleBar.setRightViewIsGone();
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar_messages);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The title is hidden here, but setTitleBarRightViewDefault, called next, makes it visible
        // again, so it ends up visible after initialisation.
        mTitleBar.setTitleViewIsGone();
        setTitleBarRightViewDefault();
    }

    /**
     * Used both at startup and each time page 0 is selected, so it must stay safe to call
     * repeatedly; each call replaces the listener.
     */
    private void setTitleBarRightViewDefault() {
        mTitleBar.setTitleViewIsVisible();
        mTitleBar.setRightView(R.drawable.selector_ic_add);
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showPopWindow(mTitleBar.getRightView());
            }
        });
    }

    /**
     * Builds a fresh popup each time, anchored to the title bar's right view, so no menu state
     * carries over between clicks.
     */
    private void showPopWindow(TextView rightView) {
        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(getActivity(), rightView);
        droppyBuilder.triggerOnAnchorClick(false);
        droppyBuilder.addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.pet_text_78), R.drawable.message_pop_unread_icon, "#ffffff", 14))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10),0)
                .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.pet_text_617), R.drawable.message_pop_add_friend_icon, "#ffffff", 14));

        droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                // The ids follow the order in which the two menu items were added: 0 for the first
                // item and 1 for the second.
                if(id == 0) {
                    // Passes the login account with 0 and no listener, so the result is not
                    // observed here.
                    MessagingController.getInstance().setReadedAll(getLoginAccount(), 0, null);
                } else if(id == 1){
                    AddFriendActivity.launch(getActivity());
                }
            }
        });
        DroppyMenuPopup droppyMenu = droppyBuilder.build();
        // 10 dp converted to pixels, so the popup's offset scales with screen density.
        int xoffYPxl = ScreenUtils.dp2px(getContext(), 10);
        droppyMenu.show(xoffYPxl, 0);
    }

    /**
     * Both conditions must hold. The first-open check comes first, so once its flag is cleared the
     * device check is no longer run.
     */
    private void initTipView() {
        if (ClientUtils.isFirstOpenApp(getContext(), "open_application_white_list_notice_tip")
                && DeviceUtils.isNeedNotice(getContext())) {
            // The flag is cleared before the dialog is shown, so the notice appears at most once,
            // however the dialog is dismissed.
            ClientUtils.setFirstOpenApp(getContext(), "open_application_white_list_notice_tip", false);
            showOpenNoticeDialog();
        }
    }

    /**
     * Passes 200 alongside the runnable to the base class's two-argument runOnUiThread.
     */
    public void showOpenNoticeDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The notice strings are parsed as HTML, so markup in the resources is rendered as
                // styled text.
                CharSequence tip = Html.fromHtml(getNoticeString());
                CustomBottomView.createBuilder(getContext(), getSupportFragmentManager()).setContent(tip).setCancelableOnTouchOutside(false).show();
            }
        }, 200);
    }

    /**
     * The brand checks run in a fixed order and the first match wins. If none matches, the initial
     * empty content is returned.
     */
    private String getNoticeString() {
        String contentStr = "";
        if (DeviceUtils.isXiaomiBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_xiaomi_brand);
        } else if (DeviceUtils.isHuaweiBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_huawei_brand);
        } else if (DeviceUtils.isLenovoBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_lenovo_brand);
        } else if (DeviceUtils.isVivoBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_vivo_brand);
        } else if (DeviceUtils.isCoolpadBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_coolpad_brand);
        } else if (DeviceUtils.isSamsungBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_samsung_brand);
        } else if (DeviceUtils.isSmartisanBrand(getContext())) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_smartisan_brand);
        } else if (DeviceUtils.isMeizuBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_meizu_brand);
        } else if (DeviceUtils.isOppoBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_oppo_brand);
        }
        return contentStr;
    }

}
