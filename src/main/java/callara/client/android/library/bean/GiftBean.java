/*
 * Describes one gift and derives its send limits from sendDailyCount and hadSendCount. A daily
 * count of zero or less means unlimited. Other helpers compare the begin and end times with the
 * current clock and choose which count to display.
 */
package callara.client.android.library.bean;

public class GiftBean {

    public long giftId;
    public String giftName;
    public String icon;
    public int sendDailyCount;
    public long beginTime;
    public long endTime;
    public int activityType;
    public int discountCount;
    public int consumeCount;
    public int charmValue;
    public int hadSendCount;
    public int consumeType;
    public int giftCount;

    public boolean isUnLimitSend() {
        return sendDailyCount <= 0;
    }

    public int getSendCount(){
        // Goes negative when hadSendCount exceeds sendDailyCount, and has no meaning when sends
        // are unlimited.
        return sendDailyCount - hadSendCount;
    }

    public int getOnceSendCount(){
        // Caps one send at 99. For example, daily 10 with 3 sent gives 7, and daily 0 gives 99.
        return isUnLimitSend() ? 99 : Math.min(sendDailyCount - hadSendCount, 99);
    }

    public boolean canSend() {
        return isUnLimitSend() || getSendCount() > 0;
    }

    public boolean isDisCountGift() {
        return activityType == 1;
    }

    public boolean isInActive(){
        return endTime > System.currentTimeMillis();
    }

    public boolean isActiveStart() {
        return System.currentTimeMillis() > beginTime;
    }

    /**
     * Uses discountCount only when activityType is 1; getRealCount always returns consumeCount.
     */
    public int getDisplayCount() {
        return isDisCountGift() ? discountCount : consumeCount;
    }

    public int getRealCount() {
        return consumeCount;
    }
}
