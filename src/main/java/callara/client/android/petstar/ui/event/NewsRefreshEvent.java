/*
 * Carries one news category bean, stored exactly as passed to the constructor.
 */
package callara.client.android.petstar.ui.event;

import callara.client.android.library.bean.NewsCatesBean;

public class NewsRefreshEvent {
    public NewsCatesBean newsCatesBean;

    public NewsRefreshEvent(NewsCatesBean newsCatesBean) {
        this.newsCatesBean = newsCatesBean;
    }
}
