/*
 * Runs a four-page swipeable guide. Four guide fragments go into a list, which an inner
 * FragmentPagerAdapter serves to a ViewPager, and a circle page indicator tracks the current page.
 * The activity only shows the pages; the fourth page's done button finishes it.
 */
package callara.client.android.petstar.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class GuideActivity extends PetstarActivity {

    /**
     * The adapter reads this list directly, so it must be filled before setAdapter is called.
     */
    private final ArrayList<PetstarFragment> mFragmentList = new ArrayList<>();

    /**
     * A null activity means nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, GuideActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager);
        CirclePageIndicator mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
        // The count is fixed at 4 to match the four fragments added below, so adding or removing a
        // page needs both changed.
        mCirclePageIndicator.setCount(4);
        mCirclePageIndicator.setFillColor(Color.parseColor("#A7A7A7"));
        mCirclePageIndicator.setPageColor(Color.parseColor("#E7E7E7"));


        mFragmentList.add(GuideOneFragment.newInstance());
        mFragmentList.add(GuideTwoFragment.newInstance());
        mFragmentList.add(GuideThreeFragment.newInstance());
        mFragmentList.add(GuideFourFragment.newInstance());
        mViewPager.setAdapter(new MyFragmentPagerAdapter());
        // The indicator is bound after the adapter is set. Its page-change listener is registered
        // on the indicator, and all of its callbacks are empty.
        mCirclePageIndicator.setViewPager(mViewPager);
        mCirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Returns the instances prebuilt in the list. FragmentPagerAdapter calls getItem only when the
     * fragment manager holds no fragment for that position yet.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter() {
            super(GuideActivity.this.getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }
}
