/*
 * Describes one sticker group: id, name, icon, content text and the stickers it contains.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StickerBean;

import java.util.List;

public class StickerGroupInfoBean {
    public long id;
    public String name;
    public String icon;
    public List<StickerBean> stickers;
    public String content;
}
