/*
 * Event object carrying a notice for one pet: a display type, a type code and text content, all
 * stored as given with no checks.
 */
package callara.client.android.library.events.pet.notice;

public class PetNoticeEvent {

    public int displayType;
    public long petId;

    public int type;
    public String content;

    public PetNoticeEvent(int displayType,long petId, int type, String content) {
        this.displayType = displayType;
        this.petId=petId;
        this.type = type;
        this.content = content;
    }
}
