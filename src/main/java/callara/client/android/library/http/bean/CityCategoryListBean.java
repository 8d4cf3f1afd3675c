/*
 * Holds a list of CityCategoryBean entries in the field categoryList.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class CityCategoryListBean {
    public List<CityCategoryBean> categoryList;
}
