/*
 * Extends the user record with an id, url and title, and stays serializable.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class RecommondStarUserBean extends UserBean implements Serializable {

    private static final long serialVersionUID = 7748423991628365747L;
    public long id;
    public String url;
    public String title;
}
