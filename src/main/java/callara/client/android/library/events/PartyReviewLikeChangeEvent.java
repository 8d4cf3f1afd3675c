/*
 * Same shape as NewsLikeChangeEvent: a review id plus a like flag, here for party reviews.
 */
package callara.client.android.library.events;

public class PartyReviewLikeChangeEvent {

    public long reviewId;
    public boolean isLike;

    public PartyReviewLikeChangeEvent(long reviewId, boolean isLike) {
        this.isLike = isLike;
        this.reviewId = reviewId;
    }

}
