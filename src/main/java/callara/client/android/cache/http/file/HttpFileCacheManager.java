/*
 * Stores each value as a text file in the cache directory, named by the MD5 of its key, so any key
 * maps to one fixed file and a later put overwrites it. Strings are written and returned
 * unchanged, while other types pass through GsonUtils both ways. A null value deletes the file,
 * and every public method locks the instance.
 */
package callara.client.android.cache.http.file;

import callara.client.android.support.GsonUtils;
import callara.client.android.utils.code.MD5;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Disk cache of HTTP results: one file per key in the given directory, named by the key's MD5,
 * holding the value as text (objects as JSON).
 */
public class HttpFileCacheManager {
    private static final String CHARSET = "UTF-8";

    private final File mCacheDir;

    public HttpFileCacheManager(File cacheDir) {
        mCacheDir = cacheDir;
    }

    /**
     * Null when nothing is stored under the key; a file that cannot be read or parsed throws.
     */
    public synchronized <T> T get(String key, Class<T> clazz) throws IOException {
        // No expiry is kept, so an entry lasts until it is removed or overwritten.
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        String content = FileUtils.readFileToString(file, CHARSET);
        // String.class skips parsing, so text stored with putString comes back exactly as written.
        if (clazz == String.class) {
            return clazz.cast(content);
        }
        return GsonUtils.getInstance().parseIfNull(clazz, content);
    }

    public synchronized void putString(String key, String value) throws IOException {
        if (value == null) {
            remove(key);
        } else {
            // writeStringToFile creates missing parent directories and replaces the whole file.
            FileUtils.writeStringToFile(getFile(key), value, CHARSET);
        }
    }

    public synchronized void put(String key, Object value) throws IOException {
        if (value == null) {
            remove(key);
        } else {
            FileUtils.writeStringToFile(getFile(key), GsonUtils.getInstance().parseIfNull(value), CHARSET);
        }
    }

    public synchronized void remove(String key) {
        // deleteQuietly raises no error when the file does not exist.
        FileUtils.deleteQuietly(getFile(key));
    }

    private File getFile(String key) {
        return new File(mCacheDir, MD5.md5(key));
    }
}
