/*
 * Records a finished vote as the activity id and the voted item's id.
 */
package callara.client.android.library.events;

public class PartyVoteCompleteEvent {
    public long activityId;
    public long itemId;

    public PartyVoteCompleteEvent(long activityId, long itemId) {
        this.activityId = activityId;
        this.itemId = itemId;
    }
}
