/*
 * Pairs the key of a camera shot with the bitmap it produced, so a receiver can match each result
 * to its shot.
 */
package callara.client.android.petstar.ui.media.photo.event;

import android.graphics.Bitmap;

/**
 * The picture a camera shot made, posted sticky under the key of that shot; a null bitmap means
 * the shot failed.
 */
public class CreateImageEvent {
    public long eventKey;
    public Bitmap bitmap;

    public CreateImageEvent(long eventKey, Bitmap bitmap) {
        this.eventKey = eventKey;
        this.bitmap = bitmap;
    }
}
