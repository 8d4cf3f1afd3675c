/*
 * Serializable image entry holding an image string and a size string that getSize parses as two
 * comma-separated integers.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageUrlBean implements Serializable {
    private static final long serialVersionUID = 7801602966739805287L;
    public String size;
    public String image;

    /**
     * Returns both parsed ints, so "640,480" gives {640, 480}. Empty input, any count of parts
     * other than two, or non-numeric parts such as " 480" all give {0, 0}.
     */
    public int[] getSize() {
        try {
            if (!TextUtils.isEmpty(size)) {
                String[] s = size.split(",");
                if (s.length == 2) {
                    return new int[]{Integer.valueOf(s[0]),Integer.valueOf(s[1])};
                }
            }
        } catch (Exception e) {
        }
        return new int[2];
    }
}
