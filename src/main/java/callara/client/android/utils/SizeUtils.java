/*
 * Turns byte or kilobyte counts into short size strings, stepping units by powers of 1024.
 */
package callara.client.android.utils;

import java.text.DecimalFormat;

public class SizeUtils {
    public static String formetFileSize(long fileS) {
        // The pattern always prints two decimals: 1536 bytes gives 1.5, printed as "1.50KB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0B";
        if(fileS != 0) {
            // Negative sizes are below 1024, so they come out in bytes.
            if (fileS < 1024) {
                fileSizeString = df.format((double) fileS) + "B";
            } else if (fileS < 1048576) {
                fileSizeString = df.format((double) fileS / 1024) + "KB";
            } else if (fileS < 1073741824) {
                fileSizeString = df.format((double) fileS / 1048576) + "MB";
            } else {
                fileSizeString = df.format((double) fileS / 1073741824) + "GB";
            }
        }
        return fileSizeString;
    }

    public static String formetFileSizeKb(int sizeKb) {
        String fileSizeString = "0K";
        if(sizeKb != 0) {
            if (sizeKb < 1024) {
                fileSizeString = sizeKb + "K";
            } else if (sizeKb < 1048576) {
                // Adding 0.5 before the int cast rounds half up. For example, 1536 KB gives 1.5 +
                // 0.5 = 2, so "2M".
                fileSizeString = (int)(sizeKb / 1024.0 + 0.5) + "M";
            } else if (sizeKb < 1073741824) {
                // An int at or above 1073741824 matches no branch, so it keeps "0K".
                fileSizeString = (int)(sizeKb / 1048576.0 + 0.5) + "G";
            }
        }
        return fileSizeString;
    }
}
