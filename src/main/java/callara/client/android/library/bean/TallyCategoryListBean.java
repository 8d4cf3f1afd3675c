/*
 * Wraps the list of tally categories in one field.
 */
package callara.client.android.library.bean;

import java.util.List;

public class TallyCategoryListBean {
    public List<TallyCategoryBean> categoryList;
}
