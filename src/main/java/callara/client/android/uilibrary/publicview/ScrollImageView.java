/*
 * Shows a list of image URLs as a square, auto-scrolling carousel with a dot indicator. initView
 * inflates the layout, finds the indicator and the AutoScrollViewPager, makes the pager a
 * screen-wide square and sets a five-second interval. bindData stores the activity weakly and
 * installs a new ViewPagerAdapter, which builds one Fresco page per URL and opens
 * ShowImagesActivity at the tapped position. Window visibility and screen on/off then start or
 * stop auto-scroll, but only while the pager is VISIBLE.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import yourpet.client.android.R;

/**
 * <strong>描述:</strong> 分享列表项大图
 * <br>
 */
public class ScrollImageView extends RelativeLayout {
    private CirclePageIndicator mCirclePageIndicator;
    private AutoScrollViewPager mAdViewPager;
    private LayoutInflater mLayoutInflater;
    /**
     * Held weakly so page click listeners, which read it at click time, do not keep the activity
     * alive; each bindData call replaces it.
     */
    private WeakReference<Activity> mActivity;

    /**
     * Read only when a page is created, so it must be set before pages are built to affect them;
     * zero or less gives pages without rounding params.
     */
    private int mCornersRadius; // 圆角大小

    public ScrollImageView(Context context) {
        super(context);
        initView();
    }

    public ScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.ads_layout, this);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mAdViewPager = (AutoScrollViewPager) findViewById(R.id.ad_view_pager);
        // Both width and height are the screen width, giving a full-width square until
        // setViewPagerLayoutParams replaces these params.
        mAdViewPager.setLayoutParams(new LayoutParams(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenWidth(getContext())));
        // Interval in milliseconds, so each page stays five seconds once startAutoScroll runs.
        mAdViewPager.setInterval(5000);

    }

    public void setViewPagerLayoutParams(LayoutParams layoutParams) {
        if (mAdViewPager != null) {
            mAdViewPager.setLayoutParams(layoutParams);
        }
    }

    public void setCornersRadius(int cornersRadius) {
        this.mCornersRadius = cornersRadius;
    }

    /**
     * Every call installs a fresh adapter, so pages from the previous list are dropped; a null or
     * empty list stops scrolling, clears the adapter and hides both pager and indicator.
     */
    public void bindData(List<String> imageUrls, Activity activity) {
        this.mActivity = new WeakReference<Activity>(activity);
        if (imageUrls != null && !imageUrls.isEmpty()) {
            if (mAdViewPager != null) {
                int length = imageUrls.size();
                mAdViewPager.setVisibility(VISIBLE);
                mCirclePageIndicator.setVisibility(VISIBLE);
                mAdViewPager.setAdapter(new ViewPagerAdapter(imageUrls));

                // With one image the indicator is made visible but never attached or counted, and
                // scrolling is not started here; with three images the indicator gets count 3 and
                // auto-scroll begins.
                if (length > 1) {
                    mCirclePageIndicator.setViewPager(mAdViewPager);
                    mCirclePageIndicator.setCount(length);
                    // The adapter's count equals the list size, so the pager opens on the first
                    // image. Anything that relies on starting in the middle needs a larger count
                    // from getCount.
                    mAdViewPager.setCurrentItem(0);
                    mAdViewPager.startAutoScroll();
                }

            }
        } else {
            if (mAdViewPager != null) {
                mAdViewPager.stopAutoScroll();
                mAdViewPager.setAdapter(null);
                mAdViewPager.setVisibility(GONE);
            }
            mCirclePageIndicator.setVisibility(GONE);
        }
    }

    public void setTag(String tag) {
    }

    /**
     * Shown starts auto-scroll and hidden or gone stops it; the helpers check only the pager's
     * visibility, so a one-image pager is also started from here.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            startViewpagerScroll();
        } else {
            stopViewpagerScroll();
        }
    }

    /**
     * Stops auto-scroll when the screen turns off and starts it again when it turns on, under the
     * same visibility check.
     */
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == View.SCREEN_STATE_ON) {
            startViewpagerScroll();
        } else {
            stopViewpagerScroll();
        }
    }

    /**
     * After an empty bind the pager is GONE, so this and startViewpagerScroll do nothing until
     * data is bound again.
     */
    public void stopViewpagerScroll() {
        if (mAdViewPager != null && VISIBLE == mAdViewPager.getVisibility()) {
            mAdViewPager.stopAutoScroll();
        }
    }


    public void startViewpagerScroll() {
        if (mAdViewPager != null && VISIBLE == mAdViewPager.getVisibility()) {
            mAdViewPager.startAutoScroll();
        }
    }


    private class ViewPagerAdapter extends PagerAdapter {
        private List<String> imageUrls;

        ViewPagerAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, which is why destroyItem
            // can cast the object and remove it.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without a parent, so the item layout's root params are not applied before
            // addView.
            View imageView = mLayoutInflater.inflate(R.layout.scroll_imageview_item, null);
            bindAdViewData(imageView, position);
            view.addView(imageView);
            return imageView;
        }

        private void bindAdViewData(View parentView, final int position) {
            FrescoImageView adImageView = (FrescoImageView) parentView
                    .findViewById(R.id.img);
            // Ratio 1 keeps each image square, matching the square pager.
            adImageView.setAspectRatio(1);
            if (position >= 0 && position < imageUrls.size()) {
                if (ScrollImageView.this.mCornersRadius > 0) {
                    RoundingParams roundingParams = new RoundingParams();
                    roundingParams.setCornersRadius(ScrollImageView.this.mCornersRadius);
                    adImageView.setDraweeHierarchy(R.color.eeeeee, ScalingUtils.ScaleType.FOCUS_CROP
                            , R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER, roundingParams);
                }else{
                    adImageView.setDraweeHierarchy(R.color.eeeeee, ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER
                            , R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER);
                }
                String url = imageUrls.get(position);
                // getImages applies the same WebP conversion, so the viewer opens the URLs these
                // pages display.
                adImageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(url)));

                adImageView.setOnClickListener(new OnNotFastClickListener() {

                    @Override
                    public void onSafeClickNotFast(View v) {
                        // If the activity has been collected the tap is ignored.
                        if (null != mActivity.get()) {
                            ShowImagesActivity.launchToPosition(mActivity.get(), getImages(), position, true);
                        }
                    }
                });
            }
        }

        /**
         * Built on each click from the adapter's list; a null list gives an empty array.
         */
        private String[] getImages() {
            String[] images;
            if (imageUrls == null) {
                images = new String[0];
            } else {
                images = new String[imageUrls.size()];
                for (int i = 0; i < images.length; i++) {
                    images[i] = ImageDisplayer.getWebPPicUrl(imageUrls.get(i));
                }
            }
            return images;
        }
    }
}
