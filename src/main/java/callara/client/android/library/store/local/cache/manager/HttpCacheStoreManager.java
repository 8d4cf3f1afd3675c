/*
 * Serves one account's HTTP results from two tiers, and each tier is created lazily under the
 * instance lock. Reads try memory and then the file cache, and a file hit is promoted into memory.
 * Saves and clears touch both tiers with the same key. The key is built from params alone, so the
 * requested class only checks the type and has no part in which entry is found.
 */
package callara.client.android.library.store.local.cache.manager;

import callara.client.android.cache.http.file.HttpFileCacheManager;
import callara.client.android.cache.http.memory.HttpMemoryCacheManager;
import callara.client.android.library.account.Account;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.cache.FileCache;
import callara.client.android.library.store.local.cache.ICache;

/**
 * One account's cache of HTTP results, in memory and on disk. An entry is named by its params,
 * for example ("UserInfo", uid), joined into the key "UserInfo_123"; the same params must be
 * given when saving and reading. Saving writes both caches; a file hit is copied into memory.
 */
public class HttpCacheStoreManager {
    private Account mAccount;
    private HttpMemoryCacheManager mMemoryCacheManager;
    private ICache mFileCache;

    public HttpCacheStoreManager(Account account) {
        mAccount = account;
    }

    public synchronized HttpMemoryCacheManager getMemoryCacheManager() {
        if (mMemoryCacheManager == null) {
            mMemoryCacheManager = new HttpMemoryCacheManager();
        }
        return mMemoryCacheManager;
    }

    private synchronized ICache getFileCacheStore() {
        if (mFileCache == null) {
            // The disk directory comes from the account given at construction, so each manager's
            // files stay under that account.
            mFileCache = new FileCache(new HttpFileCacheManager(mAccount.getFileStoreManager().getHttpCacheDir()));
        }
        return mFileCache;
    }

    /**
     * Memory first, then disk.
     */
    public <T> CacheResult<T> getCache(Class<T> clazz, Object... params) {
        CacheResult<T> result = getMemoryCache(clazz, params);
        if (result == null) {
            result = getFileCache(clazz, params);
        }
        return result;
    }

    /**
     * Null on a miss or when the entry held in memory is of another type.
     */
    public <T> CacheResult<T> getMemoryCache(Class<T> clazz, Object... params) {
        Object value = getMemoryCacheManager().get(getKey(params));
        // isInstance is false for null, so a miss and an entry of another type both return null; a
        // value of a subclass of clazz still counts as a hit.
        if (clazz.isInstance(value)) {
            return new CacheResult<T>(clazz.cast(value));
        }
        return null;
    }

    /**
     * Null on a miss or when the file cannot be read; a hit is also kept in memory.
     */
    public <T> CacheResult<T> getFileCache(Class<T> clazz, Object... params) {
        String key = getKey(params);
        T value = getFileCacheStore().getCacheQuietly(key, clazz);
        if (value == null) {
            return null;
        }
        // After this promotion, the next lookup with the same params is served from memory.
        getMemoryCacheManager().save(key, value);
        return new CacheResult<T>(value);
    }

    public <T> void saveCache(T data, Object... params) {
        String key = getKey(params);
        getMemoryCacheManager().save(key, data);
        // Memory is written first, so readers in this process see the data even while the file
        // write is still in progress.
        getFileCacheStore().putCacheQuietly(key, data);
    }

    public <T> void clearCache(Class<T> clazz, Object... params) {
        String key = getKey(params);
        getMemoryCacheManager().remove(key);
        getFileCacheStore().deleteCacheQuietly(key);
    }

    private static String getKey(Object... params) {
        StringBuilder sb = new StringBuilder();
        for (Object param : params) {
            if (sb.length() > 0) {
                sb.append("_");
            }
            // String.valueOf turns a null param into the text "null", so ("Feed", null) gives the
            // key "Feed_null".
            sb.append(String.valueOf(param));
        }
        return sb.toString();
    }
}
