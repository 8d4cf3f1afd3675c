/*
 * Fetches the ad list for one ad type through the business controller and shows it as an
 * auto-scrolling banner pager with a dot indicator, staying hidden while there is nothing to show.
 * Setting the type and click listener through a public loadData starts a fetch, and both its cache
 * and network results flow into bindData. bindData copies the list, builds the adapter and decides
 * visibility. While attached, the view listens on the message event bus and reloads from cache
 * when an event for its own type arrives, and release, the scroll methods and checkData let the
 * hosting screen manage lifecycle and retries.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.message.ReceiveAdEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.ratioview.RatioRelativeLayout;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.R;

public class AdsView extends RatioRelativeLayout {

    private AutoScrollViewPager mAdViewPager;

    private LayoutInflater mLayoutInflater;

    private CirclePageIndicator mCirclePageIndicator;

    /**
     * Copy of the last bound list; null before any bind and after release, and empty when the last
     * result had no ads.
     */
    private List<AdBean> mAdBeans;

    /**
     * Ad type sent to the controller and matched against incoming events; while it is zero or
     * negative, no fetch is made.
     */
    private int mAdsType;

    /**
     * Each page reads this at click time, so replacing or clearing it also affects pages already
     * created.
     */
    private OnAdsViewClickListener mOnAdsViewClickListener;


    public AdsView(Context context) {
        super(context);

        initView();
    }

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.ads_layout,this);
        mAdViewPager = (AutoScrollViewPager) findViewById(R.id.ad_view_pager);
        mAdViewPager.setInterval(5000);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // Hidden from the start; only bindData with a non-empty list makes it visible.
        setVisibility(View.GONE);
    }

    private void loadData(boolean isOnlyCache) {
        if (mAdsType > 0) {
            // Both callbacks route through bindData, so a null result or null ads list is treated
            // as empty and hides the view instead of keeping older ads.
            BusinessControllers.getInstance().getAdverts(AccountManager.getInstance().getLoginAccount(),true,isOnlyCache, mAdsType,new Listener<AdListBean>() {
                @Override
                public void onCacheComplete(Controller controller, AdListBean result) {
                    if (result != null && result.ads != null) {
                        bindData(result.ads, mOnAdsViewClickListener);
                    } else {
                        bindData(null, mOnAdsViewClickListener);
                    }
                }

                @Override
                public void onNext(Controller controller, AdListBean result) {
                    if (result != null && result.ads != null) {
                        bindData(result.ads, mOnAdsViewClickListener);
                    } else {
                        bindData(null, mOnAdsViewClickListener);
                    }
                }
            });
        }
    }

    public void checkData() {
        // Refreshes only when nothing is bound, including after release has nulled the list, so
        // calling it on every resume does not refetch ads already shown.
        if (mAdBeans == null || mAdBeans.isEmpty()) {
            refreshData();
        }
    }

    public void refreshData() {
        loadData(false);
    }

    public void loadData(int adsType, OnAdsViewClickListener listener) {
        mAdsType = adsType;
        mOnAdsViewClickListener = listener;
        loadData(false);
    }

    public void loadData(int adsType,boolean isOnlyCache, OnAdsViewClickListener listener) {
        mAdsType = adsType;
        mOnAdsViewClickListener = listener;
        loadData(isOnlyCache);
    }

    public void bindData(List<AdBean> adBeans, OnAdsViewClickListener listener) {
        if (adBeans != null) {
            // Copies the list so later changes to the caller's list do not reach the adapter.
            mAdBeans = new ArrayList<>(adBeans);
        } else {
            mAdBeans = new ArrayList<>();
        }
        mOnAdsViewClickListener = listener;
        if (mAdBeans.isEmpty()) {
            if (mAdViewPager != null) {
                mAdViewPager.stopAutoScroll();
                mAdViewPager.setAdapter(null);
            }
            setVisibility(View.GONE);
        } else {
            int size = mAdBeans.size();
            mAdViewPager.setAdapter(new AdsViewPagerAdapter(mAdBeans));
            // A single ad gets no indicator wiring and no auto-scroll, since the adapter then
            // reports a count of one and there is nothing to cycle.
            if (size > 1) {
                mCirclePageIndicator.setViewPager(mAdViewPager);
                mCirclePageIndicator.setCount(size);
                // Starting at size times ten puts the first ad on screen with room to swipe
                // backwards; with 3 ads the pager opens at page 30, and 30 % 3 = 0.
                mAdViewPager.setCurrentItem(size* 10);//为了左右滑动，控制模拟无限数据的循环
                mAdViewPager.startAutoScroll();
            }
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops auto-scroll, drops the adapter and listener and nulls the list, so a later checkData
     * fetches again; the event bus registration stays until the view is detached.
     */
    public void release() {
        if (mAdViewPager != null) {
            mAdViewPager.releaseAutoScroll();
            mAdViewPager.setAdapter(null);
        }
        if (mAdBeans != null) {//防止内存泄露
            mAdBeans.clear();
            mAdBeans = null;
        }
        mOnAdsViewClickListener = null;
    }

    public void stopViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
            mAdViewPager.stopAutoScroll();
        }
    }

    public void releaseViewPagerScroll() {
        if (mAdViewPager != null) {
            mAdViewPager.stopAutoScroll();
            mAdViewPager.releaseAutoScroll();
        }
    }

    public void startViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
            mAdViewPager.startAutoScroll();
        }
    }

    private class AdsViewPagerAdapter extends PagerAdapter {
        private List<AdBean> mAdBeans;

        AdsViewPagerAdapter(List<AdBean>  adBeans) {
            mAdBeans = adBeans;
        }

        @Override
        public int getCount() {
            // More than one ad reports Integer.MAX_VALUE pages so swiping never reaches an end; a
            // single ad reports a real count of one.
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
            View item =  mLayoutInflater.inflate(R.layout.adsview_item, view,false);
            // Maps the virtual page back to a real ad; with 3 ads, page 31 shows ad 1.
            bindAdViewData(item,position % mAdBeans.size());
            view.addView(item);
            return item;
        }

        private void bindAdViewData(View item, int position) {
            FrescoImageView adImageView = (FrescoImageView)item.findViewById(R.id.img);
            // An out-of-range index leaves the item with no image or click handling.
            if(position >= 0 && position < mAdBeans.size()) {
                final AdBean adBean = mAdBeans.get(position);
                // The face-center ads type uses the face banner background as placeholder and
                // failure image; all other types use the default picture.
                adImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP,
                        R.color.eeeeee,
                        mAdsType == AdBean.ADS_TYPE_FACE_CENTER ? R.drawable.face_banner_background : R.drawable.default_pic_l,
                        ScalingUtils.ScaleType.CENTER,
                        mAdsType != AdBean.ADS_TYPE_FACE_CENTER ? R.drawable.default_pic_l :  R.drawable.face_banner_background,
                        ScalingUtils.ScaleType.CENTER);
                adImageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(adBean.imageUrl)));
                adImageView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if(mOnAdsViewClickListener != null) {
                            mOnAdsViewClickListener.onClick(adBean);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here pairs with unregistration on detach, so events reach the view only
        // while it is in a window.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(ReceiveAdEvent event) {
        if (getContext() == null) {
            //adview 被detach掉之后EventBus仍然会调用onEventMainThread之前未处理的流程
            return;
        }
        // Only events for this view's own ad type trigger a reload, and that reload reads from
        // cache only, with no network request.
        if (event.adsType == mAdsType) {
            loadData(true);
        }
    }

    public interface OnAdsViewClickListener {
        void onClick(AdBean adBean);
    }
}
