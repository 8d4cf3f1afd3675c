/*
 * Serializable pairing of a MomentsBean circle with its post count.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class MomentsMineBean implements Serializable {
    private static final long serialVersionUID = -2522112510906907620L;
    public MomentsBean circle;
    public int postCount;
}
