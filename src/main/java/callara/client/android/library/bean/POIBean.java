package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * Describes a serializable place with an id, name, address and coordinates stored as longs.
 */
public class POIBean implements Serializable {
    private static final long serialVersionUID = 3528898065509194281L;

    public String id;
    public String name;
    public String address;
    // 经纬度
    public long lng;
    public long lat;
}
