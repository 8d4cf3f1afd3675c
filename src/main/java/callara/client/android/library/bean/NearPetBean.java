/*
 * A UserBean extended with an int distance and a PetBean.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class NearPetBean extends UserBean implements Serializable {
    private static final long serialVersionUID = 9186635045006488040L;
    public int distance;
    public PetBean pet;
}
