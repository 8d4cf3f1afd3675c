package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetFoodBean;

/**
 * Daily health summary for a pet; the sleep fields are in seconds and updateTime is a ten digit
 * timestamp.
 */
public class HealthManageBean {
    public long updateTime;         //数据更新时间(十位时间戳)
    public int rank;                //健康状态等级 1：较差 2：一般 3：良好
    public int step;                //已走步数
    public long currSleep;          //已睡时间  (秒)
    public long shallowSleep;       //浅睡时间   (秒)
    public long deepSleep;          //深睡时间      (秒)
    public int normalCost;          //日常消耗
    public int sportsCost;          //运动消耗
    public int currCost;            //当日认为消耗
    public PetFoodBean food;        //当日食物
    public int foodWeight;          //当日食物投入
}
