/*
 * Hosts two SharePartyListFragment pages, all parties and subscribed parties, in a ViewPager with
 * a tab strip. The caller picks the starting tab through the "tab" extra; PartyPagerAdapter
 * creates that page with automatic loading and the other without, and the page listener calls
 * initData whenever a tab is selected. mFragments holds the fragment on each page so the tab
 * listeners can reach it; it is filled both when a fragment is made and when one already held by
 * the FragmentManager is reused.
 */
package callara.client.android.petstar.ui.party;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The share parties in two tabs: all of them and the ones the user subscribed to. A tab loads
 * when it is first shown; tapping the shown tab goes back to the top of its list.
 */
public class SharePartyActivity extends PetstarActivity {

    private static final int TAB_ALL = 0;
    private static final int TAB_FEED = 1;

    private ViewPager mViewPager;
    /**
     * Indexed by TAB_ALL and TAB_FEED; a slot stays null until its page is instantiated, which is
     * why both listeners check it.
     */
    private final SharePartyListFragment[] mFragments = new SharePartyListFragment[2];

    public static void launch(Activity activity) {
        launch(activity, TAB_ALL);
    }

    public static void launchToFeedParty(Activity activity) {
        launch(activity, TAB_FEED);
    }

    private static void launch(Activity activity, int tab) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SharePartyActivity.class).putExtra("tab", tab));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_share_party);
        // Any extra other than TAB_FEED, including a missing one, opens the all tab.
        final int tab = getIntent().getIntExtra("tab", TAB_ALL) == TAB_FEED ? TAB_FEED : TAB_ALL;

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.share_party_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new PartyPagerAdapter(getSupportFragmentManager(), tab));
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        tabStrip.setViewPager(mViewPager);
        // Runs on every selection, including a return to a tab seen before, so initData is called
        // again each time.
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mFragments[position] != null) {
                    mFragments[position].initData();
                }
            }
        });
        tabStrip.setOnTabItemClickListener(new PagerSlidingTabStrip.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int oldPosition, int position) {
                // Only a tap on the tab already shown scrolls its list to the top; a tap on
                // another tab just switches pages.
                if (oldPosition == position && mFragments[position] != null) {
                    mFragments[position].gotoListTop();
                }
            }
        });
        // Jumps to the starting tab without animation.
        mViewPager.setCurrentItem(tab, false);
    }

    private class PartyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = {PetStringUtil.getString(R.string.share_party_all),
                PetStringUtil.getString(R.string.share_party_feed)};
        /**
         * The tab opened at launch; only its fragment gets autoInitData true.
         */
        private final int mFirstTab;

        PartyPagerAdapter(FragmentManager fm, int firstTab) {
            super(fm);
            mFirstTab = firstTab;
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
         * Only the tab opened first loads by itself; the other loads when selected.
         */
        @Override
        public Fragment getItem(int position) {
            boolean autoInitData = position == mFirstTab;
            // TAB_FEED gets the subscribed list, and every other position gets the full list.
            mFragments[position] = position == TAB_FEED
                    ? SharePartyListFragment.newFeedPartiesInstance(autoInitData)
                    : SharePartyListFragment.newAllPartiesInstance(autoInitData);
            return mFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds for this position when
            // there is one, and then getItem is not called, so the slot is refreshed here too.
            Object item = super.instantiateItem(container, position);
            mFragments[position] = (SharePartyListFragment) item;
            return item;
        }
    }
}
