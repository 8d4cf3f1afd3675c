/*
 * Carries one news category list bean, stored as the same reference that the constructor received.
 */
package callara.client.android.petstar.ui.event;

import callara.client.android.library.http.bean.NewsCatesListBean;

public class NewsCatesUpdateEvent {
    public NewsCatesListBean newsCatesListBean;

    public NewsCatesUpdateEvent(NewsCatesListBean newsCatesBeanList) {
        this.newsCatesListBean = newsCatesBeanList;
    }
}
