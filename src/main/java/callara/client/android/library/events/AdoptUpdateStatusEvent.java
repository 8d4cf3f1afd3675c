/*
 * Reports an adoption id with a status code.
 */
package callara.client.android.library.events;

public class AdoptUpdateStatusEvent {
    public static final int TYPE_NOT_ADOPT = 1;
    public static final int TYPE_ADOPTED = 2;
    public static final int TYPE_DELETE = 3;

    public long adoptId;
    /**
     * Stored as long from an int argument, so the value widens; nothing checks that it is one of
     * the TYPE_ values.
     */
    public long type;

    public AdoptUpdateStatusEvent(long adoptId, int type) {
        this.adoptId = adoptId;
        this.type = type;
    }

}
