package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a list of pets in a serializable bean.
 */
public class PetListBean implements Serializable {
    private static final long serialVersionUID = -6527576509969767726L;

    public List<PetBean> pets;
}
