/*
 * Builds URLs for sized or WebP variants of an image by appending a fixed suffix to the given URL.
 * A null or empty URL returns LOADING_FAIL_TAG instead of a suffixed URL. useWebpShareImage picks
 * one of these variants from the screen's pixel width.
 */
package callara.client.android.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageDisplayer {

    private ImageDisplayer() {
    }

    /**
     * 根据屏幕宽度来选择用哪个尺寸的webp格式的图片
     */
    public static String useWebpShareImage(Context context, String orginalUrl) {
        // Uses the width in the current orientation. Both thresholds are inclusive: 1080 gives
        // "_webp", 800 and 720 give "_webp720", and 480 gives "_webp480".
        String shareImageUrl;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        final int threshold1 = 960;
        final int threshold2 = 720;

        if (screenWidth >= threshold1) {
            shareImageUrl = ImageDisplayer.getWebPPicUrl(orginalUrl);
        } else if (screenWidth >= threshold2) {
            shareImageUrl = ImageDisplayer.getWebP720PicUrl(orginalUrl);
        } else {
            shareImageUrl = ImageDisplayer.getWebP480PicUrl(orginalUrl);
        }

        return shareImageUrl;
    }

    public static void getBitmap() {
        ImageSize imageSize = new ImageSize(80, 50);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true);

        DisplayImageOptions options = builder
                .build();

        ImageLoader.getInstance().loadImage("", imageSize, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ImageLoader.getInstance().getDiskCache().get(imageUri);
            }
        });
    }

    /**
     * Returned for every null or empty input, so callers get this tag rather than a bare suffix
     * such as "_s60".
     */
    private static final String LOADING_FAIL_TAG = "";

    /**
     * All the getters below share one rule: the URL is returned with its suffix appended, and no
     * check is made for a suffix that is already there.
     */
    public static String getSS300PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return LOADING_FAIL_TAG;
        }
        return url + "_ss300";
    }

    public static String getSS600PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return LOADING_FAIL_TAG;
        }
        return url + "_ss600";
    }


    public static String getS60PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return LOADING_FAIL_TAG;
        }
        return url + "_s60";
    }

    public static String getS100PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return LOADING_FAIL_TAG;
        }
        return url + "_s100";
    }

    public static String getS150PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return LOADING_FAIL_TAG;
        }
        return url + "_s150";
    }

    public static String getWebP720PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return LOADING_FAIL_TAG;
        }
        return url + "_webp720";
    }

    public static String getWebP640PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return LOADING_FAIL_TAG;
        }
        return url + "_webp640";
    }

    public static String getWebP480PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return LOADING_FAIL_TAG;
        }
        return url + "_webp480";
    }

    public static String getWebP160PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return LOADING_FAIL_TAG;
        }
        return url + "_webp160";
    }

    public static String getWebP320PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return LOADING_FAIL_TAG;
        }
        return url + "_webp320";
    }

    /**
     * The variant without a size, which useWebpShareImage picks for screens 960 pixels wide or
     * more.
     */
    public static String getWebPPicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return LOADING_FAIL_TAG;
        }
        return url + "_webp";
    }

    public static String getWebPWh320PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return LOADING_FAIL_TAG;
        }
        return url + "_webpwh320";
    }

    public static String getWebPWh640PicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return LOADING_FAIL_TAG;
        }
        return url + "_webpwh640";
    }


}
