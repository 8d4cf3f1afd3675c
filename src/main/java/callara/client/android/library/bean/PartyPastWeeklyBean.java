package callara.client.android.library.bean;

//周日报
public class PartyPastWeeklyBean {
    /**
     * A past weekly issue: id, cover and title.
     */
    public long id;
    public String coverImage; //封面图
    public String title; //标题
}
