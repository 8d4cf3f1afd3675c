/*
 * Pairs a FaceBean summary with its list of FaceDetailMapsBean icon and image entries.
 */
package callara.client.android.library.bean;

import java.util.List;

public class FaceDetailBean {
    public FaceBean mapsInfo;
    public List<FaceDetailMapsBean> maps;
}
