package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * Pairs a recommended user with one share and a source label with its color.
 */
public class RecommendUserBean implements Serializable {
    private static final long serialVersionUID = -6675536567872269180L;
    public String source;
    public String sourceColor;
    public UserBean user;
    public ShareBean share;
}
