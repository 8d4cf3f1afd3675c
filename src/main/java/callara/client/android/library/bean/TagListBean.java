/*
 * Wraps a list of tags in the tagList field.
 */
package callara.client.android.library.bean;

import java.util.List;

public class TagListBean {
    public List<TagBean> tagList;
}
