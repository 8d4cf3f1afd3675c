package callara.client.android.server;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Fresco's native library loader under Robolectric, which has no native library
 * folder: initialising and loading succeed without loading anything.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    public static void init(Context context, int flags) {
    }

    @Implementation
    public static boolean loadLibrary(String shortName) {
        // Loads nothing, yet always returns true; SoLoader itself really loads the library.
        return true;
    }
}
