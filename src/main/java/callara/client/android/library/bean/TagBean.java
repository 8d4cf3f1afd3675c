/*
 * Pairs an integer tag id with its tag name.
 */
package callara.client.android.library.bean;

public class TagBean {
    public int tagId;
    public String tagName;
}
