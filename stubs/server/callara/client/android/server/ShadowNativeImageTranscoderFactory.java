package callara.client.android.server;

import com.facebook.imagepipeline.nativecode.NativeImageTranscoderFactory;
import com.facebook.imagepipeline.transcoder.ImageTranscoderFactory;
import com.facebook.imagepipeline.transcoder.SimpleImageTranscoderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Fresco's native JPEG transcoder (the native-imagetranscoder library, which a phone
 * build ships and Robolectric cannot load): Fresco asks for it whenever a request resizes or
 * rotates a picture, and fails the request without it. Fresco's own Java transcoder, which
 * decodes with BitmapFactory and re-encodes, does the same work here.
 */
@Implements(NativeImageTranscoderFactory.class)
public class ShadowNativeImageTranscoderFactory {

    @Implementation
    public static ImageTranscoderFactory getNativeImageTranscoderFactory(int maxBitmapSize, boolean useDownSamplingRatio) {
        // Fresco's own factory passes useDownSamplingRatio to its native transcoder; this stub
        // ignores it.
        return new SimpleImageTranscoderFactory(maxBitmapSize);
    }
}
