/*
 * Locates a deleted review by the full chain of ids, from moments to post to review.
 */
package callara.client.android.library.events;

/**
 * 同城萌聚帖子的回复删除
 */
public class MomentsPostReviewDeleteEvent {
    /**
     * 萌聚id
     */
    public long momentsId;
    /**
     * 萌聚帖子id
     */
    public long momentsPostId;
    /**
     * 萌聚帖子回复id
     */
    public long momentsPostReviewId;

    /**
     * Argument order matches the field order: moments id, post id, then review id; all three are
     * long, so a swapped pair still compiles.
     */
    public MomentsPostReviewDeleteEvent(long momentsId, long momentsPostId, long momentsPostReviewId) {
        this.momentsId = momentsId;
        this.momentsPostId = momentsPostId;
        this.momentsPostReviewId = momentsPostReviewId;
    }
}
