/*
 * Serializable sticker group with id, name, icon and content; the fixed serialVersionUID keeps
 * stored objects readable.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class StickerGroupBean implements Serializable {

    private static final long serialVersionUID = -1817814728085702637L;

    public long id;
    public String name;
    public String icon;
    public String content;
}
