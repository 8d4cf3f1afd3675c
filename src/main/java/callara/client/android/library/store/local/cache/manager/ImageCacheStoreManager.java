/*
 * Lazily creates and then reuses one FrescoCacheManager and one ImageLoaderCacheManager per
 * instance. Each is built on the first call to its getter. The account is stored at construction
 * but is not read by either getter.
 */
package callara.client.android.library.store.local.cache.manager;

import callara.client.android.cache.image.FrescoCacheManager;
import callara.client.android.cache.image.ImageLoaderCacheManager;
import callara.client.android.library.account.Account;

public class ImageCacheStoreManager {

    private Account mAccount;

    private FrescoCacheManager mFrescoCacheManager;

    private ImageLoaderCacheManager mImageLoaderCacheManager;

    public ImageCacheStoreManager(Account account) {
        mAccount = account;
    }

    public FrescoCacheManager getFrescoCacheManager() {
        // The first call creates the manager, and later calls return the same object.
        if (mFrescoCacheManager == null) {
            mFrescoCacheManager = new FrescoCacheManager();
        }
        return mFrescoCacheManager;
    }

    public ImageLoaderCacheManager getImageLoaderCacheManager() {
        if (mImageLoaderCacheManager == null) {
            mImageLoaderCacheManager = new ImageLoaderCacheManager();
        }
        return mImageLoaderCacheManager;
    }
}
