/*
 * Pairs a review id with its new like state, true meaning liked.
 */
package callara.client.android.library.events;

public class NewsLikeChangeEvent {

    public long reviewId;
    public boolean isLike;

    public NewsLikeChangeEvent(long reviewId, boolean isLike) {
        this.isLike = isLike;
        this.reviewId = reviewId;
    }

}
