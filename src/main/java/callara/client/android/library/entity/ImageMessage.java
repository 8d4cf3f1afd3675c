/*
 * Holds image message URIs, each with a backup, plus display and source dimensions.
 */
package callara.client.android.library.entity;

import android.net.Uri;

public class ImageMessage {
    public Uri srcImageUri;
    public Uri srcImageUriBackup;
    public Uri thumbImageUri;
    public Uri thumbImageUriBackup;
    public int width;
    public int height;
    public int sourceWidth;
    public int sourceHeight;
}
