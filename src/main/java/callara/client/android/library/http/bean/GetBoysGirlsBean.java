/*
 * Paged list of StarPetBean entries in boysGirls, with inherited paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StarPetBean;

import java.util.List;

public class GetBoysGirlsBean extends BasePageBean {
    public List<StarPetBean> boysGirls;
}
