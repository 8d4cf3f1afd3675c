package callara.client.android.library.bean;

import java.util.List;

/**
 * Wraps a list of pet events.
 */
public class PetEventListBean{
    public List<PetEventBean> events;
}
