package callara.client.android.library.http.bean;

/**
 * Ids locating a news review and the floor it sits on.
 */
public class ReviewNewsBean {

    public long id;//新闻id
    public long reviewId;//评论的id
    public long toReviewId;//被缺省的评论id
    public int floor;//被顶的楼层
}
