/*
 * Keyed cache contract with two families of methods. The strict methods declare CacheException.
 * The "Quietly" ones declare no checked exception and are expected to absorb failures.
 */
package callara.client.android.library.store.local.cache;

import callara.client.android.library.exception.CacheException;

public interface ICache{
    <T> T getCache(String key, Class<T> clazz) throws CacheException;

    void putStringCache(String key, String value) throws CacheException;

    void putCache(String key, Object value) throws CacheException;

    void deleteCache(String key) throws CacheException;

    public <T> T getCacheQuietly(String key, Class<T> clazz);

    void putStringCacheQuietly(String key, String value);

    void putCacheQuietly(String key, Object value);

    void deleteCacheQuietly(String key);

    /**
     * Ends use of the cache instance. Calls made after this depend on the implementation.
     */
    void release();

}
