/*
 * Holds a knowledge entry's id, icon, name, summary, redirect url and type.
 */
package callara.client.android.library.bean;

public class KnowledgeBean {
    public long id;
    public String icon;
    public String name;
    public String summary;
    public String redirectUrl;
    public int type;
}
