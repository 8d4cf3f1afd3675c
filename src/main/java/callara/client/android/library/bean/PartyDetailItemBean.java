package callara.client.android.library.bean;

/**
 * One selectable item of a party card with its count.
 */
public class PartyDetailItemBean {
    public String content;
    public String icon;
    public int count;
    public int itemType;
    public long id;

}
