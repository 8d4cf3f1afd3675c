/*
 * Holds a party id and the upvote operation code.
 */
package callara.client.android.library.http.bean;

public class ReviewPartyBean {

    public long id;
    public int cell;//操作,0-取消顶，1-顶
}
