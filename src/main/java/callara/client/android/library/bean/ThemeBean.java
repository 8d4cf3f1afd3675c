/*
 * Serializable theme record with pricing, purchase, download and preview fields. getDisplayCount
 * picks the number to show from the activity type, and the constants name the activity, status,
 * consume and download codes compared against the int fields.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class ThemeBean implements Serializable {
    private static final long serialVersionUID = -1240037385599712952L;

    /**
     * Activity codes read by getDisplayCount: 1 discount, 2 free.
     */
    public static final int ACTIVITY_TYPE_DISCOUNT = 1;
    public static final int ACTIVITY_TYPE_FREE = 2;

    public static final int STATUS_BUY = 1;

    public static final int CONSUME_TYPE_FREE = 1;

    /**
     * Codes for downloadStatus; progress is kept separately in downloadProgress.
     */
    public static final int DOWNLOAD_STATUS_NONE = 0;
    public static final int DOWNLOAD_STATUS_RUNNING = 1;
    public static final int DOWNLOAD_STATUS_COMPLETE = 3;

    public long themeId;
    public String themeName;
    public int activityType;
    public String coverImage;
    public int discountCount;
    public int consumeCount;
    public int consumeType;
    public int status;
    public String downloadUrl;
    public int lessVersion;
    public long beginTime;
    public long endTime;
    public long size;
    public int isDefault;
    public int isHot;
    public int isNew;
    public List<String> imageUrls;
    public String packageName;
    public int downloadStatus;//1正在下载，2失败，3已完成
    public int downloadProgress;

    /**
     * Free activity (2) shows 0, discount (1) shows discountCount, and any other type, such as 0,
     * falls back to consumeCount; e.g. type 1 with discountCount 5 and consumeCount 10 gives 5.
     */
    public int getDisplayCount() {
        if (activityType == ACTIVITY_TYPE_FREE) {
            return 0;
        } else if (activityType == ACTIVITY_TYPE_DISCOUNT){
            return discountCount;
        }

        return consumeCount;
    }
}
