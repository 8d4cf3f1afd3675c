/*
 * Holds just the id of the deleted mating review.
 */
package callara.client.android.library.events;

/**
 * 配种回复的删除
 */
public class MateReviewDeleteEvent {

    public long reviewId;

    public MateReviewDeleteEvent(long reviewId) {
        this.reviewId = reviewId;
    }
}
