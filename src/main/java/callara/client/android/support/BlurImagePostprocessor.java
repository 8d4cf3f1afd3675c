/*
 * A Fresco postprocessor that blurs decoded images with a fixed radius. It copies the source,
 * blurs the copy and draws it onto the destination at the origin. The name and the cache key both
 * carry the radius, so each radius is cached separately.
 */
package callara.client.android.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurImagePostprocessor extends BasePostprocessor {

    private int radius;

    public BlurImagePostprocessor(int radius) {
        this.radius = radius;
    }

    @Override
    public String getName() {
        return "blurImagePostprocessor(" + radius + ")";
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        // The copy is mutable (true) so the blur works on it and leaves the pipeline's source
        // bitmap untouched.
        source = BitmapBlurUtils.fastblur(source.copy(source.getConfig(), true), radius);
        canvas.drawBitmap(source, 0, 0, paint);
    }

    @Override
    public void process(Bitmap bitmap) {

    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // Keyed only by radius, so two instances with the same radius share cached results.
        return new SimpleCacheKey("radius=" + radius);
    }
}
