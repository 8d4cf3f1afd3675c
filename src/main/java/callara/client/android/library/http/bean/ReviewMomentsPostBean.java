/*
 * Holds a list id, an operation code and an image URL object.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ImageUrlBean;

public class ReviewMomentsPostBean {
    public long id;// 列表id
    public int cell;// 操作
    public ImageUrlBean imageUrl;
}
