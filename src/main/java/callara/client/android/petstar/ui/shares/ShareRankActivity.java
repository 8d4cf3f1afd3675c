/*
 * Shows the share rankings in a ViewPager with a tab strip. The launch extra picks which page is
 * shown first. The screen's open time is captured once in onSafeCreate and handed to the day page,
 * so that page keeps ranking the day the screen was opened even if it stays open past midnight.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The share rankings in two tabs: today's rank (DayRankFragment for the current day) and the
 * history of past days' ranks (HistoryRankFragment).
 */
public class ShareRankActivity extends PetstarActivity {

    /**
     * These constants serve both as the launch extra values and as the page positions in
     * RankPagerAdapter, so they must stay equal to the page order.
     */
    public static final int TAP_DAY = 0;
    public static final int TAP_HISTORY = 1;

    /**
     * Set once when the screen is created, then passed to DayRankFragment.newInstance.
     */
    private long mTime;

    public static void launch(Activity activity) {
        launch(activity, TAP_DAY);
    }

    /**
     * Any value other than TAP_HISTORY opens the day page, because onSafeCreate maps unknown
     * values to TAP_DAY.
     */
    public static void launch(Activity activity, int tab) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShareRankActivity.class).putExtra("tab", tab));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_share_rank);
        // Read before the adapter is made, so getItem always has a time to pass.
        mTime = System.currentTimeMillis();

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.share_rank_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new RankPagerAdapter(getSupportFragmentManager()));
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        tabStrip.setViewPager(viewPager);
        int tab = getIntent().getIntExtra("tab", TAP_DAY);
        // Passing false jumps to the page without the scroll animation.
        viewPager.setCurrentItem(tab == TAP_HISTORY ? TAP_HISTORY : TAP_DAY, false);
    }

    private class RankPagerAdapter extends FragmentPagerAdapter {
        /**
         * Both the titles and the page count come from this array, so a third page needs an entry
         * here and a branch in getItem.
         */
        private final String[] TITLES = {PetStringUtil.getString(R.string.share_rank_day),
                PetStringUtil.getString(R.string.share_rank_history)};

        RankPagerAdapter(FragmentManager fm) {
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

        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager holds no fragment for that position yet, so a
            // recreated day page may be restored rather than built here with the current mTime.
            return position == TAP_HISTORY ? HistoryRankFragment.newInstance() : DayRankFragment.newInstance(mTime);
        }
    }
}
