/*
 * Stores a last-update time for each resource type, plus a once-a-day version-check marker,
 * through the account's preferences store manager. Each type gets its own key,
 * "update_resource_time_" followed by the type, so type 3 uses "update_resource_time_3". The get
 * and save for update times must build that key the same way.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UpdateResourceBean;
import callara.client.android.utils.TimeUtils;

public class BusinessPreferencesStore {

    private BusinessPreferencesStore() {
    }

    public static UpdateResourceBean getLastUpdateResourceTimes(Account account, int type) {
        UpdateResourceBean updateResourceBean = new UpdateResourceBean();
        updateResourceBean.type = type;
        // The returned bean always carries the requested type, even when no time has been stored
        // for it.
        updateResourceBean.lastUpdateTime = account.getPreferencesStoreManager().getLongCacheToCommonDBByAccount("update_resource_time_" + type);
        return updateResourceBean;
    }

    public static void saveLastUpdateResourceTimes(Account account, UpdateResourceBean updateResourceBean) {
        account.getPreferencesStoreManager().saveLongCacheByAccountToCommonDB(updateResourceBean.lastUpdateTime, "update_resource_time_" + updateResourceBean.type);
    }

    /**
     * Writes today's date on every call and compares it with the date read just before. The first
     * call on a given day returns false and later calls that day return true. Because of this, a
     * caller must call it only once per check.
     */
    public static boolean isCheckedVersion(Account account) {
        String checkDay = account.getPreferencesStoreManager().getStringCacheToCommonDB("checkversion");
        String time = TimeUtils.timeFormatToday();
        account.getPreferencesStoreManager().saveStringCacheToCommonDB(time, "checkversion");
        return time.equals(checkDay);
    }
}
