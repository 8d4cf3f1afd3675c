package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

//Party已往数据
public class PartyListBean implements Serializable {
    /**
     * Past parties; each activity is a typed card.
     */
    private static final long serialVersionUID = -1650024814978881114L;
    public int modelType;
    public List<PartyMainDetailBean> activities;
}
