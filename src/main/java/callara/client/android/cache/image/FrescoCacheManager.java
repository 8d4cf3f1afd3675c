/*
 * Clears Fresco's memory caches and prefetches images into its disk cache. Both need
 * Fresco.initialize to have run first, which BaseApplication does in the main process only.
 */
package callara.client.android.cache.image;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.utils.java.UriUtils;

/**
 * The Fresco image pipeline's caches.
 */
public class FrescoCacheManager {

    public void clearAllMemoryCache() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    /**
     * Downloads the image into the disk cache without decoding it; an unparsable url is ignored.
     */
    public void prefetchToDiskCache(String url) {
        // ImageRequest.fromUri gives null for a null Uri, which the check below skips.
        ImageRequest imageRequest = ImageRequest.fromUri(UriUtils.parseUri(url));
        if (imageRequest != null) {
            Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null);
        }
    }
}
