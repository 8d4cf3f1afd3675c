/*
 * Serializable nearby entry pairing a ShareBean and a PetBean with an int distance; the
 * constructor sets nothing.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class NearPetShareBean implements Serializable {
    private static final long serialVersionUID = -2138008810286710576L;
    public ShareBean share;
    public PetBean pet;
    public int distance;

    public NearPetShareBean() {
    }
}
