/*
 * Saves and reads the face usage list as one FaceUseListBean under key "FaceUserList" in the
 * "face" group. Unlike the ByAccount calls in the other stores, nothing account-specific is added
 * to the group or the key here.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FaceUseListBean;

public class FacePreferencesStore {

    private FacePreferencesStore() {
    }

    public static void saveFaceUserList(Account account, FaceUseListBean result) {
        account.getPreferencesStoreManager().saveCache(result, Constant.FACE, "FaceUserList");
    }

    public static FaceUseListBean getFaceUserList(Account account) {
        return account.getPreferencesStoreManager().getCache(FaceUseListBean.class, Constant.FACE, "FaceUserList");
    }

}
