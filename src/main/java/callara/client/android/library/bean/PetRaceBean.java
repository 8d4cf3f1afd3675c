package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * Holds one serializable race entry with its id, name and icon.
 */
public class PetRaceBean implements Serializable {
    private static final long serialVersionUID = -4136781851754139288L;
    public int id;
    public String name;
    public String icon;
}
