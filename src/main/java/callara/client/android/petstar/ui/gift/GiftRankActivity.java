/*
 * Hosts two GiftRankFragment pages, charm and pride, in a view pager with a pair of tab labels
 * above it. Tapping a label goes through setDisplayPosition, and swiping goes through
 * onPageSelected. Both paths call refreshTab to restyle the labels, and swipes also log a
 * statistics event. Tapping the tab that is already shown instead scrolls that fragment's list to
 * the top. The fragments are created lazily and cached in fields, each told its kind through a
 * "type" argument. onSafePostCreate relies on initView having found mViewpager during
 * onSafeCreate.
 */
package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.gift.fragment.GiftRankFragment;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FixedViewPager;

import java.util.HashMap;
import java.util.Map;

public class GiftRankActivity extends PetstarActivity {
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, GiftRankActivity.class));
    }

    private TextView mCharmSelectView;
    private TextView mPrideSelectView;
    private FixedViewPager mViewpager;

    private GiftRankFragment mCharmFragment;
    private GiftRankFragment mPrideFragment;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_rank);
        initView();
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // This runs before the adapter is set and before any fragment exists. The same-tab branch
        // therefore finds null fragments and scrolls nothing.
        setDisplayPosition(0);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getCount is 2, so only positions 0 (charm) and 1 (pride) are requested. The
                // fragments come from the cached fields once they are built.
                return position == 0 ? loadCharmFragment() : loadPrideFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        mViewpager.setAdapter(adapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightView(getString(R.string.pet_text_85));
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Opens the gift protocol page in the shared web view with its own title.
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.GIFT_PROTOCOL_URL, getString(R.string.pet_text_2095));
            }
        });
    }

    private void initView() {
        mViewpager = (FixedViewPager) findViewById(R.id.gift_switcher);
        mCharmSelectView = (TextView) findViewById(R.id.charm_select);
        mPrideSelectView = (TextView) findViewById(R.id.pride_select);
        LinearLayout selectLayout = (LinearLayout) findViewById(R.id.select_layout);
        // The top margin below works out to the status bar height alone, since the title bar
        // height is subtracted from the combined height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectLayout.getLayoutParams();
        // push the tab switcher below the status bar
        params.topMargin = TitleBar.getTitleBarAndStatusBarHeight(getContext()) - TitleBar.getTitleBarHeight(getContext());
        selectLayout.setLayoutParams(params);

        // Swipes bypass setDisplayPosition, so the tab styling has to be refreshed here as well.
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs event GIFT_TOP_CHOICE with "type" "1" for charm and "2" for pride, matching the
                // type each fragment receives.
                if (position == 0) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", "1");
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.GIFT_TOP_CHOICE, params));
                } else if (position == 1) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", "2");
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.GIFT_TOP_CHOICE, params));
                }
                // This runs for every position, including any that has no statistics branch.
                refreshTab(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mCharmSelectView.setOnClickListener(mOnClickListener);
        mPrideSelectView.setOnClickListener(mOnClickListener);
    }

    /**
     * As a field initializer, this listener already exists when initView attaches it to both
     * labels. It is keyed by view id.
     */
    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.charm_select:
                    setDisplayPosition(0);
                    break;

                case R.id.pride_select:
                    setDisplayPosition(1);
                    break;
            }
        }
    };

    /**
     * A different position jumps without animation and restyles the tabs. The current position
     * scrolls its fragment to the top, if that fragment has been created. For example, tapping
     * pride while on charm switches pages, and tapping pride again scrolls the pride list up.
     */
    private void setDisplayPosition(int pos) {
        if (pos != mViewpager.getCurrentItem()) {
            mViewpager.setCurrentItem(pos, false);
            refreshTab(pos);
        } else {
            if (pos == 0) {
                if (mCharmFragment != null) {
                    mCharmFragment.gotoListTop();
                }
            } else if (pos == 1) {
                if (mPrideFragment != null) {
                    mPrideFragment.gotoListTop();
                }
            }
        }
    }

    /**
     * The selected label gets colour vi and the rounded background, and the other label gets white
     * with no background. Any position other than 0 styles pride as selected.
     */
    private void refreshTab(int pos) {
        mCharmSelectView.setTextColor(
                pos == 0 ? ContextCompat.getColor(BaseApplication.app, R.color.vi)
                        : ContextCompat.getColor(BaseApplication.app, R.color.white));
        mPrideSelectView.setTextColor(
                pos != 0 ? ContextCompat.getColor(BaseApplication.app, R.color.vi)
                        : ContextCompat.getColor(BaseApplication.app, R.color.white));

        mCharmSelectView.setBackgroundDrawable(pos == 0 ?
                ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_ffffff_17_round) : null);
        mPrideSelectView.setBackgroundDrawable(pos != 0 ?
                ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_ffffff_17_round) : null);
    }

    /**
     * Builds the charm fragment on first call with TYPE_CHARM as its "type".
     */
    private GiftRankFragment loadCharmFragment() {
        if (mCharmFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", GiftRankFragment.TYPE_CHARM);
            // The bundle is set only on first creation; later calls reuse the same
            // instance.
            mCharmFragment = (GiftRankFragment) GiftRankFragment.instantiate(this, GiftRankFragment.class.getName(), bundle);
        }
        return mCharmFragment;
    }

    /**
     * Same lazy pattern as loadCharmFragment, with TYPE_PRIDE. gotoListTop is called only once
     * this field is set.
     */
    private GiftRankFragment loadPrideFragment() {
        if (mPrideFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", GiftRankFragment.TYPE_PRIDE);
            mPrideFragment = (GiftRankFragment) GiftRankFragment.instantiate(this, GiftRankFragment.class.getName(), bundle);
        }
        return mPrideFragment;
    }
}
