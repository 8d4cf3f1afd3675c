/*
 * Extends BasePageBean with an ArrayList of MedicineBean entries for one page.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.ArrayList;

public class MedicineListBean extends BasePageBean{
    public ArrayList<MedicineBean> medicineList;
}
