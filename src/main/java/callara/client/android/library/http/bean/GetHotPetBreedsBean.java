/*
 * Holds a list of PetBreedBean entries in the field breeds.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBreedBean;

import java.util.List;

public class GetHotPetBreedsBean {
	public List<PetBreedBean> breeds;
}
