/*
 * Holds a list of ad strings and a single redirectUrl string.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class ConfigureBean {
    public List<String> ads;

    public String redirectUrl;
}
