/*
 * Reads fields from chat message payloads and derives thumbnail sizes for image messages. Content
 * strings become a string map via Gson, and the extra JSON is probed for its size, time and url
 * keys. Both thumbnail methods write into a caller-supplied int array. They divide width and
 * height by one shared factor, so the aspect ratio is kept, choosing that factor from whichever
 * side exceeds the 120 by 125 dp box.
 */
package callara.client.android.library.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import callara.client.android.support.GsonUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.Map;

import org.json.JSONObject;

public class MessageUtils {

    /**
     * Box limits in dp, converted to pixels with the context's density before any comparison.
     */
    private static final int IMAGE_MAX_WIDTH = 120;
    private static final int IMAGE_MAX_HEIGHT = 125;


    private MessageUtils() {}

    public static Map<String, String> getMessageContentMap(String messageContent) {
        return GsonUtils.getInstance().parseIfNull(new TypeToken<Map<String, String>>() {}.getType(), messageContent);
    }

    /**
     * desc must have length 2 or more, or it is left untouched. On return, desc[0] and desc[1]
     * hold the thumbnail width and height in pixels.
     */
    public static void getImageMessageThumbWidthAndHeight(Context context, int[] desc, int originalWidth, int originalHeight) {
        if (desc.length >= 2) {
            float targetWidth = ScreenUtils.dp2px(context, IMAGE_MAX_WIDTH);
            float targetHeight = ScreenUtils.dp2px(context, IMAGE_MAX_HEIGHT);

            // A factor of 1 leaves images that already fit unchanged. When both sides are too big,
            // the longer original side decides. For example, with a 240 by 250 px box, a 960 by
            // 500 image gives 960 / 240 = 4, so the thumbnail is 240 by 125.
            float degree = 1;
            if (originalWidth > targetWidth && originalHeight > targetHeight) {
                if (originalWidth > originalHeight) {
                    degree = originalWidth / targetWidth;
                } else {
                    degree = originalHeight / targetHeight;
                }
            } else if (originalWidth > targetWidth) {
                degree = originalWidth / targetWidth;
            } else if (originalHeight > targetHeight) {
                degree = originalHeight / targetHeight;
            }
            try {
                desc[0] = (int) (originalWidth / degree);
                desc[1] = (int) (originalHeight / degree);
            } catch (Exception e) {
                desc[0] = (int) targetWidth;
                desc[1] = (int) targetHeight;
            }
        }
    }

    /**
     * desc must have length 4 or more. Slots 0 and 1 receive the scaled thumbnail size, and slots
     * 2 and 3 keep the original size.
     */
    public static void getImageMessageThumbWidthAndHeight(Context context, int[] desc, String extra) {
        if (desc.length >= 4) {
            float targetWidth = ScreenUtils.dp2px(context, IMAGE_MAX_WIDTH);
            float targetHeight = ScreenUtils.dp2px(context, IMAGE_MAX_HEIGHT);

            try {
                String data = new JSONObject(extra).optString("size");
                if (!TextUtils.isEmpty(data)) {
                    // size is read as "width,height". A part that is not numeric leaves its slots
                    // holding whatever the caller put there.
                    String[] sizes = data.split(",");
                    if (sizes.length >= 2) {
                        if (ValidationUtils.isNumber(sizes[0])) {
                            desc[0] = Integer.valueOf(sizes[0]);
                            desc[2] = Integer.valueOf(sizes[0]);
                        }
                        if (ValidationUtils.isNumber(sizes[1])) {
                            desc[1] = Integer.valueOf(sizes[1]);
                            desc[3] = Integer.valueOf(sizes[1]);
                        }
                    }
                } else {
                    // With no size entry, the original and thumbnail slots all default to the box
                    // size.
                    desc[0] = (int) targetWidth;
                    desc[1] = (int) targetHeight;

                    desc[2] = (int) targetWidth;
                    desc[3] = (int) targetHeight;
                }

                // Same factor rule as the other overload, now applied to the original size held in
                // slots 0 and 1.
                float degree = 1;
                if (desc[0] > targetWidth && desc[1] > targetHeight) {
                    if (desc[0] > desc[1]) {
                        degree = desc[0] / targetWidth;
                    } else {
                        degree = desc[1] / targetHeight;
                    }
                } else if (desc[0] > targetWidth) {
                    degree = desc[0] / targetWidth;
                } else if (desc[1] > targetHeight) {
                    degree = desc[1] / targetHeight;
                }

                desc[0] = (int) (desc[0] / degree);
                desc[1] = (int) (desc[1] / degree);
            } catch (Exception e) {
                // Invalid extra JSON falls back to the box size in all four slots.
                desc[0] = (int) targetWidth;
                desc[1] = (int) targetHeight;

                desc[2] = (int) targetWidth;
                desc[3] = (int) targetHeight;
            }
        }
    }

    /**
     * Returns the numeric value of the time key, or 0 when the JSON is invalid or the key is
     * missing or not numeric.
     */
    public static int getVoiceMessageTime(String extra) {
        try {
            String data = new JSONObject(extra).optString("time");
            if (ValidationUtils.isNumber(data)) {
                return Integer.valueOf(data);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns null when extra is not valid JSON. Otherwise it returns whatever UriUtils.parseUri
     * gives for the url key.
     */
    public static Uri getVideoMessageUri(String extra) {
        Uri uri = null;
        try {
            String uriData = new JSONObject(extra).optString("url");
            uri = UriUtils.parseUri(uriData);
        } catch (Exception e) {
        }
        return uri;
    }
}
