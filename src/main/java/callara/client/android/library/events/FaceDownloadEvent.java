/*
 * Sets the inherited unZipFolder; the task and error flag keep their defaults.
 */
package callara.client.android.library.events;

import java.io.File;

/**
 * 表情下载完成
 */
public class FaceDownloadEvent extends DownloadEvent {
    public FaceDownloadEvent(File unZipFolder) {
        this.unZipFolder = unZipFolder;
    }
}
