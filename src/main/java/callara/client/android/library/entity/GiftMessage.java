/*
 * Gift details for a message; toJsonString returns the String the shared GsonUtils instance builds
 * from this object.
 */
package callara.client.android.library.entity;

import callara.client.android.support.GsonUtils;

public class GiftMessage {
    public String icon;
    public String giftName;
    public long giftId;
    public long giftCount;
    public long charmValue;

    public String toJsonString(){
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
