/*
 * Carries pet locations and the next call time; refreshUI is stored inverted, so 0, the field's
 * default, reads as true and 1 as false.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class PetLocationListBean extends BasePageBean {
    public List<PetLocationBean> petLocations;
    public long callNextTime;//下次调用的时间
    private int refreshUI;

    public void setIsRefreshUI(boolean isRefreshUI) {
        this.refreshUI = isRefreshUI ? 0 : 1;
    }

    public boolean getIsRefreshUI() {
        return refreshUI == 0;
    }
}
