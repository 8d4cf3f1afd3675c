/*
 * Wraps a single list of sticker groups in a field named categoryList.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StickerGroupBean;

import java.util.List;

public class GetStickerGroupBean {
    public List<StickerGroupBean> categoryList;
}
