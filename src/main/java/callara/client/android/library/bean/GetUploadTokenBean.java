/*
 * Groups a file id, a token and a url string for one upload.
 */
package callara.client.android.library.bean;

public class GetUploadTokenBean {
    public String fileId;
    public String token;
    public String url;
}
