/*
 * Holds a list of PetBreedBean entries, without any paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBreedBean;

import java.util.List;

public class GetPetBreedsBean {
    public List<PetBreedBean> breeds;
}
