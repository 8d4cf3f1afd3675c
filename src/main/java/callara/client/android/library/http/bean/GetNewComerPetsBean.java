/*
 * Paged list of NewComerBean entries in newPets, with inherited paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewComerBean;

import java.util.List;

public class GetNewComerPetsBean extends BasePageBean {
    public List<NewComerBean> newPets;
}
