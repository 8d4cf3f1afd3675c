/*
 * Serializable recommended circle with its post count and a join flag. The helpers read and write
 * the flag as 2 for joined and 1 for not joined.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class MomentsRecommendBean implements Serializable {
    private static final long serialVersionUID = 8618239941323481845L;
    public MomentsBean circle;
    public int postCount;
    public int isJoin;

    public boolean isJoin() {
        return isJoin == 2;
    }

    public void setJoin(boolean join) {
        isJoin = join ? 2 : 1;
    }
}
