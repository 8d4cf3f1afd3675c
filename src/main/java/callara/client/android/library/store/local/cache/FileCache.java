/*
 * Adapts an HttpFileCacheManager to the ICache contract, using keys for reads, writes and deletes.
 * The strict methods wrap any exception in CacheException. The "Quietly" variants swallow the
 * exception and return null or do nothing. release() drops the manager reference. After that,
 * strict calls fail with a CacheException that wraps a NullPointerException, and quiet calls
 * silently do nothing.
 */
package callara.client.android.library.store.local.cache;

import callara.client.android.cache.http.file.HttpFileCacheManager;
import callara.client.android.library.exception.CacheException;

public class FileCache implements ICache{
    private HttpFileCacheManager mHttpFileCacheManager;

    public FileCache(HttpFileCacheManager httpFileCacheManager) {
        mHttpFileCacheManager = httpFileCacheManager;
    }

    @Override
    public <T> T getCache(String key, Class<T> clazz) throws CacheException {
        try {
            return mHttpFileCacheManager.get(key, clazz);
        } catch (Exception exp) {
            // The cause is kept in CacheException, so callers can inspect the underlying failure.
            throw new CacheException(exp);
        }
    }

    @Override
    public void putStringCache(String key, String value) throws CacheException {
        try {
            mHttpFileCacheManager.putString(key, value);
        } catch (Exception exp) {
            throw new CacheException(exp);
        }
    }

    @Override
    public void putCache(String key, Object value) throws CacheException {
        try {
            mHttpFileCacheManager.put(key, value);
        } catch (Exception exp) {
            throw new CacheException(exp);
        }
    }

    @Override
    public void deleteCache(String key) throws CacheException {
        try {
            mHttpFileCacheManager.remove(key);
        } catch (Exception exp) {
            throw new CacheException(exp);
        }
    }

    @Override
    public <T> T getCacheQuietly(String key, Class<T> clazz) {
        T result = null;
        try {
            result = mHttpFileCacheManager.get(key, clazz);
        } catch (Exception exp) {
            // Any failure, including a missing manager after release(), becomes null. Callers
            // cannot tell a failure apart from an absent entry.
            result = null;
        }
        return result;
    }

    @Override
    public void putStringCacheQuietly(String key, String value) {
        try {
            mHttpFileCacheManager.putString(key, value);
        } catch (Exception exp) {
        }
    }

    @Override
    public void putCacheQuietly(String key, Object value) {
        try {
            mHttpFileCacheManager.put(key, value);
        } catch (Exception exp) {
        }
    }

    @Override
    public void deleteCacheQuietly(String key) {
        try {
            mHttpFileCacheManager.remove(key);
        } catch (Exception exp) {
        }
    }

    @Override
    public void release() {
        // Only the reference is cleared. The manager itself is not closed here, and this instance
        // cannot be used after this call.
        mHttpFileCacheManager = null;
    }
}
