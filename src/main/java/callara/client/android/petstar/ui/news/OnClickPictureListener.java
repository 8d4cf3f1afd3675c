/*
 * Declares a single no-argument onClick callback for implementers to provide.
 */
package callara.client.android.petstar.ui.news;

public interface OnClickPictureListener {
    public void onClick();
}
