/*
 * Holds the pet face table and the helpers that turn its codes into images. addFaceSpans finds
 * bracketed codes with a regex, looks each one up with find, and lays a square FaceSpan over it.
 * faceLengthBefore looks back from a cursor for a whole known code, so a backspace can delete the
 * code at once. DELETE shares the lookup but is never drawn as a span or deleted whole.
 */
package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.style.ImageSpan;

import callara.client.android.petstar.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One pet icon face: the code typed into the text, such as [Smile], and the image that shows in
 * its place.
 */
public class IconFaceItem {

    /**
     * The faces in display order; the pickers page them 20 at a time.
     */
    public static final IconFaceItem[] DATA = new IconFaceItem[]{
            new IconFaceItem("[Smile]", R.drawable.petface_smile),
            new IconFaceItem("[Laugh]", R.drawable.petface_laugh),
            new IconFaceItem("[Wink]", R.drawable.petface_wink),
            new IconFaceItem("[Love]", R.drawable.petface_love),
            new IconFaceItem("[Kiss]", R.drawable.petface_kiss),
            new IconFaceItem("[Shy]", R.drawable.petface_shy),
            new IconFaceItem("[Cool]", R.drawable.petface_cool),
            new IconFaceItem("[Wow]", R.drawable.petface_wow),
            new IconFaceItem("[Sleepy]", R.drawable.petface_sleepy),
            new IconFaceItem("[Sad]", R.drawable.petface_sad),
            new IconFaceItem("[Cry]", R.drawable.petface_cry),
            new IconFaceItem("[Angry]", R.drawable.petface_angry),
            new IconFaceItem("[Dog]", R.drawable.petface_dog),
            new IconFaceItem("[Cat]", R.drawable.petface_cat),
            new IconFaceItem("[Paw]", R.drawable.petface_paw),
            new IconFaceItem("[Bone]", R.drawable.petface_bone),
            new IconFaceItem("[Fish]", R.drawable.petface_fish),
            new IconFaceItem("[Heart]", R.drawable.petface_heart),
            new IconFaceItem("[Like]", R.drawable.petface_like),
            new IconFaceItem("[Bye]", R.drawable.petface_bye)
    };

    /**
     * The delete key that ends every picker page; it is never typed into the text.
     */
    public static final IconFaceItem DELETE = new IconFaceItem("[Delete]", R.drawable.sym_keyboard_delete_holo_dark);

    /**
     * An opening bracket, one or more characters that are not brackets, then a closing bracket. In
     * "[[Smile]" only "[Smile]" matches.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * The code exactly as typed, brackets included. find compares it case-sensitively.
     */
    public String name;
    public int icon;

    public IconFaceItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    /**
     * Linear scan of DATA, then DELETE. An unknown code returns null.
     */
    public static IconFaceItem find(String name) {
        for (IconFaceItem item : DATA) {
            if (item.name.equals(name)) {
                return item;
            }
        }
        return DELETE.name.equals(name) ? DELETE : null;
    }

    /**
     * Puts an image span of the given size over each known face code in the text, replacing the
     * spans an earlier call left there.
     */
    public static void addFaceSpans(Context context, Spannable text, int size) {
        // Only this class's own spans are removed. Other spans on the text stay in place.
        for (FaceSpan span : text.getSpans(0, text.length(), FaceSpan.class)) {
            text.removeSpan(span);
        }
        Matcher matcher = FACE_PATTERN.matcher(text);
        while (matcher.find()) {
            // Unknown codes such as "[Foo]" stay as plain text.
            IconFaceItem item = find(matcher.group());
            if (item == null) {
                continue;
            }
            Drawable drawable = ContextCompat.getDrawable(context, item.icon);
            if (drawable == null) {
                continue;
            }
            // Square bounds, so every face is size by size whatever the shape of its image.
            drawable.setBounds(0, 0, size, size);
            // Exclusive at both ends, so text typed right next to a face does not join its span.
            text.setSpan(new FaceSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The length of the face code that ends at the given index, or 0 when none ends there.
     */
    public static int faceLengthBefore(CharSequence text, int end) {
        // Returns 0 unless the char just before end is a closing bracket.
        if (end <= 0 || text.charAt(end - 1) != ']') {
            return 0;
        }
        int start = end - 1;
        // Walks back to the nearest opening bracket. For "hi[Smile]" with end 9, start stops at 2.
        while (start >= 0 && text.charAt(start) != '[') {
            start--;
        }
        if (start < 0) {
            return 0;
        }
        // In the same example, "[Smile]" is found and the result is 9 - 2 = 7.
        IconFaceItem item = find(text.subSequence(start, end).toString());
        // "[Delete]" typed by hand gives 0, so it is deleted one char at a time.
        return item == null || item == DELETE ? 0 : end - start;
    }

    static class FaceSpan extends ImageSpan {
        FaceSpan(Drawable drawable) {
            // Sits the image on the bottom of the line.
            super(drawable, ImageSpan.ALIGN_BOTTOM);
        }
    }
}
