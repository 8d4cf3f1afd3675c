/*
 * Keeps up to 100 parsed results in an Android LruCache. Because sizeOf is not overridden, each
 * entry counts as one, so the 101st key pushes out the entry least recently read or written.
 * LruCache locks itself, so these methods need no lock of their own.
 */
package callara.client.android.cache.http.memory;

import android.util.LruCache;

/**
 * In-memory cache of parsed HTTP results by key. The shared instance holds app-wide data (the
 * province and occupation lists); each account's HttpCacheStoreManager keeps one of its own.
 */
public class HttpMemoryCacheManager {
    private static final int MAX_ENTRIES = 100;

    private final LruCache<String, Object> mCache = new LruCache<String, Object>(MAX_ENTRIES);

    public static HttpMemoryCacheManager getInstance() {
        // The holder class is loaded on the first call, so the shared instance is made lazily and
        // only once.
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final HttpMemoryCacheManager INSTANCE = new HttpMemoryCacheManager();
    }

    public HttpMemoryCacheManager() {
    }

    /**
     * Null when the key was never saved, was removed or was pushed out by newer entries.
     */
    public Object get(String key) {
        return mCache.get(key);
    }

    /**
     * A null value removes the key, since the cache cannot hold null.
     */
    public void save(String key, Object value) {
        if (value == null) {
            mCache.remove(key);
        } else {
            mCache.put(key, value);
        }
    }

    public void remove(String key) {
        mCache.remove(key);
    }

    public void removeAll() {
        // Empties this instance only; other instances keep their entries.
        mCache.evictAll();
    }
}
