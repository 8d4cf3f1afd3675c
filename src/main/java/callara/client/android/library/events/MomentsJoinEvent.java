/*
 * Carries the joined moments bean with a post count that is passed in separately rather than read
 * from the bean.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.MomentsBean;

public class MomentsJoinEvent {
    public MomentsBean moments;
    public int postCount;
    public MomentsJoinEvent(MomentsBean moments, int postCount) {
        this.moments = moments;
        this.postCount = postCount;
    }
}
