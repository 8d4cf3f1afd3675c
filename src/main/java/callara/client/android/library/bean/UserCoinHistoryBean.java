/*
 * Timeline row for coin history with task, amount, date and layout flags; currencyType 0 means
 * coins, 1 diamonds.
 */
package callara.client.android.library.bean;

public class UserCoinHistoryBean {

    public int timelineTpye;
    public String icon;
    public String taskName;
    public int backgroundType;
    public int coinCount;
    public long date;
    public boolean isHaveLine;
    public boolean isDivider;
    public long taskType;
    public int currencyType;//0：金币 1：钻石

}
