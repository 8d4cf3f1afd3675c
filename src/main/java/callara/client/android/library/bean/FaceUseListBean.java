/*
 * Wraps a list of FaceBean objects in its single useList field.
 */
package callara.client.android.library.bean;

import java.util.List;

public class FaceUseListBean {
    public List<FaceBean> useList;
}
