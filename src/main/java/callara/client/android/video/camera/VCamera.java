/*
 * Holds the directory that recordings are cached in, either picked once by initialize or set
 * directly.
 */
package callara.client.android.video.camera;

import android.content.Context;

import java.io.File;

/**
 * 录制核心库的设置: the directory where recordings are cached.
 */
public class VCamera {
    private String mVideoCachePath;

    /**
     * Until setVideoCachePath is called, recordings go to a "video" folder in the app's cache.
     */
    public void initialize(Context context) {
        // A path that is already set is kept, so setVideoCachePath before initialize wins and
        // repeated initialize calls change nothing.
        if (mVideoCachePath == null) {
            File cacheDir = context.getExternalCacheDir();
            // getExternalCacheDir gives null when external storage is unavailable, so the internal
            // cache directory is used instead.
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
            // Only the path is built here; the directory itself is not created.
            mVideoCachePath = new File(cacheDir, "video").getAbsolutePath();
        }
    }

    public void setVideoCachePath(String videoCachePath) {
        mVideoCachePath = videoCachePath;
    }

    public String getVideoCachePath() {
        return mVideoCachePath;
    }
}
