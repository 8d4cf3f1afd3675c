/*
 * Base for the download events, holding the task, the unpacked folder and an error flag, all unset
 * by default.
 */
package callara.client.android.library.events;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;

public class DownloadEvent {
    public BaseDownloadTask downloadTask;
    public File unZipFolder;
    public boolean isError;
}
