/*
 * Collects the skinnable attributes of a single view at inflation time. A first pass finds the
 * view's id; without an id it returns an empty list. A second pass keeps each supported attribute
 * whose value is a reference to an app resource whose entry name starts with skin_. The resource
 * name and type are resolved from the context's Resources.
 */
package callara.client.android.petstar.ui.skin;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Reads, from the attributes of a view being inflated, those that point at resources named
 * "skin_...". Only views with an id are taken, because SkinModule finds them again by id.
 */
public class SkinAttrSupport {
    /**
     * Only resources whose entry name starts with this prefix are recorded; all others keep their
     * inflated value.
     */
    public static final String SKIN_PREFIX = "skin_";

    private SkinAttrSupport() {
    }

    public static ArrayList<SkinAttr> getSkinAttrs(AttributeSet attrs, Context context) {
        ArrayList<SkinAttr> skinAttrs = new ArrayList<>();
        int viewId = View.NO_ID;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            // Only the first id attribute is used.
            if ("id".equals(attrs.getAttributeName(i))) {
                viewId = getResId(attrs.getAttributeValue(i));
                break;
            }
        }
        // Both NO_ID and 0 mean that no usable id was read.
        if (viewId == View.NO_ID || viewId == 0) {
            return skinAttrs;
        }
        Resources resources = context.getResources();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            if (!SkinAttr.isSupportedAttr(attrName)) {
                continue;
            }
            // Literal values, such as a colour written inline, give NO_ID here and are skipped.
            int resId = getResId(attrs.getAttributeValue(i));
            if (resId == View.NO_ID || resId == 0) {
                continue;
            }
            try {
                // The entry name has no package or type, so a resource written as @color/skin_x
                // gives skin_x.
                String resName = resources.getResourceEntryName(resId);
                if (resName.startsWith(SKIN_PREFIX)) {
                    // The type name, such as color, is stored so that SkinAttr knows whether to
                    // build a ColorDrawable.
                    skinAttrs.add(new SkinAttr(viewId, attrName, resName, resources.getResourceTypeName(resId), resId));
                }
            } catch (Resources.NotFoundException e) {
                // Not an app resource: nothing to skin.
            }
        }
        return skinAttrs;
    }

    /**
     * A reference attribute reads as "@" and the resource id; anything else gives NO_ID.
     */
    private static int getResId(String value) {
        // Compiled layouts give references as @ followed by the decimal id, so "@42" gives 42. A
        // non-numeric form such as "@color/x" gives NO_ID.
        if (value != null && value.startsWith("@")) {
            try {
                return Integer.parseInt(value.substring(1));
            } catch (NumberFormatException e) {
                return View.NO_ID;
            }
        }
        return View.NO_ID;
    }
}
