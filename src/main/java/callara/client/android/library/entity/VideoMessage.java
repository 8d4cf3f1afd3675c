/*
 * Serializable video message body with primary and backup URLs for the video and its thumbnail.
 */
package callara.client.android.library.entity;

import java.io.Serializable;

public class VideoMessage implements Serializable {
    private static final long serialVersionUID = -6824879907258520342L;

    public String url;
    public String urlBackup;
    public String thumb;
    public String thumbBackup;
}
