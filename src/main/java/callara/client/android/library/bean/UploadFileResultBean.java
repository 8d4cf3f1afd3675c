/*
 * Pairs an uploaded local File with the URL string it received.
 */
package callara.client.android.library.bean;

import java.io.File;

public class UploadFileResultBean {
    public File uploadFile;
    public String url;
}
