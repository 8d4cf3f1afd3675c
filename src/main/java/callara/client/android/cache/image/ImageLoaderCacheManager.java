/*
 * Clears the shared ImageLoader's memory cache, which needs ImageLoader initialised first.
 */
package callara.client.android.cache.image;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The Universal Image Loader's caches.
 */
public class ImageLoaderCacheManager {

    public void clearAllMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
