/*
 * Describes a pet reminder change by mode, pet id, reminder type and next time.
 */
package callara.client.android.library.events;

public class PetNoticeChangeEvent {
    public static final int MODE_OPEN = 1;
    public static final int MODE_CLOOSE = 2;
    public static final int MODE_FINISH = 3;

    /**
     * Nothing checks that mode is one of the three MODE_ values.
     */
    public int mode;
    public long petId;
    public int noticeType;
    public long nextTime;

    public PetNoticeChangeEvent(int mode, long petId, int noticeType, long nextTime) {
        this.mode = mode;
        this.petId = petId;
        this.noticeType = noticeType;
        this.nextTime = nextTime;
    }
}
