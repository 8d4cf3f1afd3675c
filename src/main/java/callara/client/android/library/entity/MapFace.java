/*
 * Sticker reference by set id and picture id with its attachment URI and name, convertible to JSON
 * through GsonUtils.
 */
package callara.client.android.library.entity;

import callara.client.android.support.GsonUtils;

public class MapFace {
    public long mapsId;
    public long picId;
    public String attachmentUri;
    public String name;

    public String toJsonString(){
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
