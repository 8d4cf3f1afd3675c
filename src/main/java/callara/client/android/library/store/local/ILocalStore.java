/*
 * Contract for a typed local store that reads a CacheResult and saves data, both addressed by
 * variable-length params.
 */
package callara.client.android.library.store.local;

import callara.client.android.library.store.local.cache.CacheResult;

public interface ILocalStore<T>{
    CacheResult<T> getCache(Object... params);

    void saveCache(T data,Object... params);
}
