/*
 * Holds just the id of the deleted adoption review.
 */
package callara.client.android.library.events;

/**
 * 领养回复的删除
 */
public class AdoptReviewDeleteEvent {

    public long reviewId;

    public AdoptReviewDeleteEvent(long reviewId) {
        this.reviewId = reviewId;
    }
}
