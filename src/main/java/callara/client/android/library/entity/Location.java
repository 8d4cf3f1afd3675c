/*
 * Serializable address with latitude and longitude held as long values; toJsonString returns what
 * the shared GsonUtils instance's parseIfNull builds from it.
 */
package callara.client.android.library.entity;

import callara.client.android.support.GsonUtils;

import java.io.Serializable;

public class Location implements Serializable {

    private static final long serialVersionUID = -2775400815129572714L;

    public String address;
    public long lat;
    public long lng;

    public String toJsonString(){
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
