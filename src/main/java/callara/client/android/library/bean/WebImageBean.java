/*
 * Serializable web image entry with pixel, src and ref held as plain strings.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class WebImageBean implements Serializable {

    private static final long serialVersionUID = -2611566269115002829L;

    public String pixel;
    public String src;
    public String ref;
}
