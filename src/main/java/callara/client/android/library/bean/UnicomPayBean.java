/*
 * Holds one HTML string in htmlStr.
 */
package callara.client.android.library.bean;

public class UnicomPayBean {
    public String htmlStr;
}
