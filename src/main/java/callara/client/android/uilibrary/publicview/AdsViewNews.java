/*
 * Shows a list of news category banners as an auto-scrolling pager with a dot indicator and a
 * caption holding the current banner's title. bindData creates an adapter whose constructor stores
 * the list in the outer field. That shared list is what the page-change listener, getItem and
 * every page read. Tapping a banner opens a news, video or web screen chosen by its show type,
 * marks the news as read and logs a click statistic, and auto-scroll follows window visibility and
 * screen state.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.NewsCateBannerBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.ratioview.RatioRelativeLayout;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yourpet.client.android.R;

public class AdsViewNews extends RatioRelativeLayout {

    private AutoScrollViewPager mAdViewPager;

    /**
     * Set only by the adapter constructor, so it holds the list of the most recent adapter built
     * in bindData.
     */
    private List<NewsCateBannerBean> mAdBeans;

    private LayoutInflater mLayoutInflater;

    private LinearLayout mBottomLayout;
    private TextView mTvDesc;

    /**
     * Held weakly; click handling checks get() and does nothing once the activity is gone.
     */
    private WeakReference<Activity> mActivity;
    private CirclePageIndicator mCirclePageIndicator;

    public AdsViewNews(Context context) {
        super(context);
        initView();
    }

    public AdsViewNews(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView(){
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.ads_news_layout,this);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // Sets the unselected dot radius from a dimension resource.
        mCirclePageIndicator.setmUnSelRadius(getResources().getDimension(R.dimen.default_circle_unselect_indicator_radius));
        mTvDesc = (TextView)findViewById(R.id.tv_ad_desc);

        mAdViewPager = (AutoScrollViewPager) findViewById(R.id.ad_view_pager);
        mAdViewPager.setInterval(5000);
        mAdViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NewsCateBannerBean bannerBean = null;
                if (mAdBeans != null) {
                    // Virtual pages are folded back onto the real list; with 4 banners, page 41
                    // captions banner 1.
                    int i = position % mAdBeans.size();
                    bannerBean = getItem(i);
                }
                // getItem returns null for an out-of-range index, and in that case the caption
                // keeps its previous text.
                if (bannerBean != null) {
                    mTvDesc.setText(bannerBean.title);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void bindData(List<NewsCateBannerBean> adBeans, Activity activity){
        // The activity is stored before any adapter exists, so every click handler built from this
        // bind finds the reference set.
        this.mActivity = new WeakReference<>(activity);
        if(adBeans != null && !adBeans.isEmpty()){
            if (mAdViewPager != null) {
                int size = adBeans.size();
                mAdViewPager.setVisibility(VISIBLE);
                mCirclePageIndicator.setVisibility(VISIBLE);
                mAdViewPager.setAdapter(new AdsViewPagerAdapter(adBeans));
                // Sets the caption directly because a single banner never goes through
                // setCurrentItem, so no page selection fires for it.
                mTvDesc.setText(adBeans.get(0).title);
                if (size > 1) {
                    mCirclePageIndicator.setViewPager(mAdViewPager);
                    mCirclePageIndicator.setCount(size);
                    mBottomLayout.invalidate();
                    // Opening at size times ten shows banner 0 with pages to swipe backwards; with
                    // 4 banners the pager starts at page 40, and 40 % 4 = 0.
                    mAdViewPager.setCurrentItem(size * 10);//为了左右滑动，控制模拟无限数据的循环
                    mAdViewPager.startAutoScroll();
                }
            }
        }else {
            // A null or empty list stops scrolling and hides the pager and dots; the caption text
            // and bottom layout are left as they were.
            if (mAdViewPager != null) {
                mAdViewPager.stopAutoScroll();
                mAdViewPager.setAdapter(null);
                mAdViewPager.setVisibility(View.GONE);
            }
            mCirclePageIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the list is missing or the index is outside 0 to size minus one.
     */
    public NewsCateBannerBean getItem(int position) {
        return mAdBeans != null && position >= 0 && position < mAdBeans.size() ? mAdBeans.get(position) : null;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Auto-scroll runs only while the window is visible, and the start and stop calls
        // themselves skip a pager that is not visible.
        if (visibility == VISIBLE){
            startViewpagerScroll();
        }else {
            stopViewpagerScroll();
        }
    }


    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Turning the screen off pauses auto-scroll the same way a hidden window does; turning it
        // on resumes it.
        if (screenState == SCREEN_STATE_ON){
            startViewpagerScroll();
        }else {
            stopViewpagerScroll();
        }
    }

    public void stopViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
            mAdViewPager.stopAutoScroll();
        }
    }

    public void startViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
            mAdViewPager.startAutoScroll();
        }
    }

    private class AdsViewPagerAdapter extends PagerAdapter {

        /**
         * Writes the outer list field, so the page listener and getItem see the same list as this
         * adapter.
         */
        AdsViewPagerAdapter(List<NewsCateBannerBean>  adBeans) {
            mAdBeans = adBeans;
        }

        @Override
        public int getCount() {
            // More than one banner gives Integer.MAX_VALUE pages for endless swiping; a single
            // banner gives exactly one.
            return mAdBeans == null ? 0 : (mAdBeans.size() > 1 ? Integer.MAX_VALUE : mAdBeans.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View item =  mLayoutInflater.inflate(R.layout.adsview_item, null);
            // Maps the virtual position to a real banner index by modulo, so each page shows
            // banner position % size.
            bindAdViewData(item,position % mAdBeans.size());
            view.addView(item);
            return item;
        }

        private void bindAdViewData(View item, final int position) {
            FrescoImageView adImageView = (FrescoImageView)item.findViewById(R.id.img);
            // Fixes the banner image to a width-to-height ratio of 1.94.
            adImageView.setAspectRatio(1.94f);
            if (position >= 0 && position < mAdBeans.size()) {
                final NewsCateBannerBean adBean = mAdBeans.get(position);

                adImageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(adBean.icon)));
                adImageView.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_CROP,
                        R.color.eeeeee,
                        R.drawable.default_pic_l,
                        ScalingUtils.ScaleType.CENTER,
                        R.drawable.default_pic_l,
                        ScalingUtils.ScaleType.CENTER);

                adImageView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        if (mActivity.get() != null) {
                            // The show type picks the target: 1 opens news detail, 2 image-text, 3
                            // or 4 video detail, 5 or 6 a full-screen web page, and 7 a web page
                            // titled with the banner title; any other value opens nothing.
                            if (adBean.showType == 1) {
                                NewsDetailActivity.launch(mActivity.get(), adBean.newsId, false);
                            } else if(adBean.showType == 2) {
                                NewsImageTextActivity.launch(mActivity.get(), adBean.newsId, false);
                            } else if(adBean.showType == 3 || adBean.showType == 4) {
                                NewsVideoDetailActivity.launch(mActivity.get(), adBean.newsId, false);
                            } else  if(adBean.showType == 5 || adBean.showType == 6) {
                                PublicWebViewFullScreenActivity.launch(mActivity.get(), adBean.redirectUrl, "");
                            } else  if(adBean.showType == 7) {
                                PublicWebViewActivity.launch(mActivity.get(), adBean.redirectUrl, adBean.title);
                            }
                            // Runs for every show type, including those that open nothing, and
                            // records the news id as read for the logged-in account.
                            NewsController.getInstance().saveReadNewsId(adBean.newsId, AccountManager.getInstance().getLoginAccount());
                            Map<String, Object> params = new HashMap<>();
                            // The "type" statistic carries the real banner index, not the virtual
                            // page position.
                            params.put("type",position);
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_BANN_CLICK,params));

                        }

                    }
                });
            }
        }
    }

}
