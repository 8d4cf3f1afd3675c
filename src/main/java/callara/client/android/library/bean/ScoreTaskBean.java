package callara.client.android.library.bean;

import java.io.Serializable;

public class ScoreTaskBean implements Serializable {

    private static final long serialVersionUID = -5959071679197705612L;

    public long id;
    /**
     * The inline list maps each taskType code to a task; unknown codes get no special handling
     * here.
     */
    public int taskType;//0:注册，1：邮箱验证 2：头像设置 3：签到 4：关注他人 5：写日志 6：日志点赞 7:收藏星球，8：评论日志 9:圈子发帖
            //10：圈子回复 11：邮件日志 12：分享日志 13：健康测试 14：发现点击 15：关注已领取资料，16：报名活动
    public String taskName;
    public int coinCount;
    public int limit;
    public int finishCount;
    public int todayFinish;
    public String icon;
    public String helpUrl;
}
