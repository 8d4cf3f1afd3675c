/*
 * Forwards a caught throwable to Bugly's CrashReport, so that handled exceptions are still
 * reported.
 */
package callara.client.android.utils;

import com.tencent.bugly.crashreport.CrashReport;

/**腾讯BUGLY日志打印工具类
 *
 */
public class BuglyLogUtils {

    public static void postCatchedException(Throwable throwable) {
        CrashReport.postCatchedException(throwable);
    }
}
