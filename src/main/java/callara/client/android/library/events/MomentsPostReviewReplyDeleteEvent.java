/*
 * Extends the review-delete id chain one level down, adding the id of the deleted reply to a
 * review.
 */
package callara.client.android.library.events;

/**
 * 同城萌聚帖子回复的回复删除
 */
public class MomentsPostReviewReplyDeleteEvent {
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
     * 萌聚帖子回复的回复id
     */
    public long momentsPostReviewReplyId;

    /**
     * Takes four long ids in outer-to-inner order; since all share one type, the compiler cannot
     * catch arguments passed in the wrong order.
     */
    public MomentsPostReviewReplyDeleteEvent(long momentsId, long momentsPostId, long momentsPostReviewId, long momentsPostReviewReplyId) {
        this.momentsId = momentsId;
        this.momentsPostId = momentsPostId;
        this.momentsPostReviewId = momentsPostReviewId;
        this.momentsPostReviewReplyId = momentsPostReviewReplyId;
    }
}
