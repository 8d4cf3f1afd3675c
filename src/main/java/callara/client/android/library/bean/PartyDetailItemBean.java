package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * Holds one item of a party card with its text, icon, count and item type.
 */
public class PartyDetailItemBean implements Serializable {

    private static final long serialVersionUID = 7390645127823641043L;

    public String content;
    public String icon;
    public int count;
    public int itemType;
    public long id;

}
