/*
 * Keeps two pet ids per account, the last daily-feed pet and the last feed-guide pet, as long
 * values in the "hardware" group of the account's preferences store manager. Each value has a
 * save, a get and a clear. Each method is one call, and the key string is what ties a save to its
 * get and its clear.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;

public class BowlPreferencesStore {

    private BowlPreferencesStore() {
    }

    /**
     * Clears the same "last_feed_guide_pet" key that saveLastFeedGuidePet writes and
     * getLastFeedGuidePet reads.
     */
    public static void clearLastFeedGuidePet(Account account) {
        account.getPreferencesStoreManager().clearCacheByAccount(Constant.HARDWARE, "last_feed_guide_pet");
    }

    /**
     * The key cleared here, "last_daily_feed_pet", matches the one the daily feed pet save and get use.
     */
    public static void clearLastDailyFeedPet(Account account) {
        account.getPreferencesStoreManager().clearCacheByAccount(Constant.HARDWARE, "last_daily_feed_pet");
    }

    public static void saveLastDailyFeedPet(Account account, long petId) {
        account.getPreferencesStoreManager().saveLongCacheByAccount(petId, Constant.HARDWARE, "last_daily_feed_pet");
    }

    public static long getLastDailyFeedPet(Account account) {
        return account.getPreferencesStoreManager().getLongCacheByAccount(Constant.HARDWARE, "last_daily_feed_pet");
    }

    public static void saveLastFeedGuidePet(Account account, long petId) {
        account.getPreferencesStoreManager().saveLongCacheByAccount(petId, Constant.HARDWARE, "last_feed_guide_pet");
    }

    public static long getLastFeedGuidePet(Account account) {
        return account.getPreferencesStoreManager().getLongCacheByAccount(Constant.HARDWARE, "last_feed_guide_pet");
    }
}
