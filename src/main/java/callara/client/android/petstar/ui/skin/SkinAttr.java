/*
 * Records one view attribute that refers to a skin_ resource, and reapplies it on demand through
 * SkinManager. SkinAttrSupport builds these records while a layout is inflated. apply later picks
 * the branch that matches the attribute name and asks SkinManager for the resource by name, so a
 * loaded skin is used first and the app's resource otherwise.
 */
package callara.client.android.petstar.ui.skin;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One skinnable attribute of a view from a layout: the attribute (for example background), and
 * the "skin_" resource the layout gave it, by name and type, with the app's own id for it.
 */
public class SkinAttr {
    public static final String ATTR_BACKGROUND = "background";
    public static final String ATTR_TEXT_COLOR = "textColor";
    public static final String ATTR_SRC = "src";
    public static final String ATTR_DRAWABLE_LEFT = "drawableLeft";
    public static final String ATTR_DRAWABLE_TOP = "drawableTop";
    public static final String ATTR_DRAWABLE_RIGHT = "drawableRight";
    public static final String ATTR_DRAWABLE_BOTTOM = "drawableBottom";

    /**
     * Id of the view in the layout; the attribute is applied to the view found by this id.
     */
    public int viewId;
    public String attrName;
    /**
     * Entry name of the resource, such as skin_something; it is the key used in the skin package.
     */
    public String resName;
    /**
     * The app's resource type name, such as color or drawable. It decides how getDrawable looks
     * the value up.
     */
    public String resType;
    /**
     * The app's own id. getColor falls back to it for colour resources.
     */
    public int resId;

    public SkinAttr(int viewId, String attrName, String resName, String resType, int resId) {
        this.viewId = viewId;
        this.attrName = attrName;
        this.resName = resName;
        this.resType = resType;
        this.resId = resId;
    }

    /**
     * Sets the attribute on the view from the skin in use; a resource the skin and the app both
     * lack leaves the view as it is.
     */
    public void apply(View view) {
        // Colour resources reach this branch as a ColorDrawable, through getDrawable.
        if (ATTR_BACKGROUND.equals(attrName)) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                view.setBackgroundDrawable(drawable);
            }
        } else if (ATTR_TEXT_COLOR.equals(attrName)) {
            if (view instanceof TextView) {
                // The lookup is by name only, and SkinManager falls back to the app's colour of
                // the same name. A null result leaves the text colour untouched.
                ColorStateList colorStateList = SkinManager.getInstance().getColorStateList(resName);
                if (colorStateList != null) {
                    ((TextView) view).setTextColor(colorStateList);
                }
            }
        } else if (ATTR_SRC.equals(attrName)) {
            if (view instanceof ImageView) {
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    ((ImageView) view).setImageDrawable(drawable);
                }
            }
        } else if (view instanceof TextView) {
            int index = getCompoundIndex();
            Drawable drawable = getDrawable();
            if (index >= 0 && drawable != null) {
                TextView textView = (TextView) view;
                // The view's current four drawables are reused, so only the named side changes.
                // For drawableTop, only slot 1 is replaced.
                Drawable[] drawables = textView.getCompoundDrawables();
                drawables[index] = drawable;
                textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
            }
        }
    }

    /**
     * Returns the slot order used by getCompoundDrawables: left 0, top 1, right 2, bottom 3. Any
     * other name gives -1.
     */
    private int getCompoundIndex() {
        if (ATTR_DRAWABLE_LEFT.equals(attrName)) {
            return 0;
        } else if (ATTR_DRAWABLE_TOP.equals(attrName)) {
            return 1;
        } else if (ATTR_DRAWABLE_RIGHT.equals(attrName)) {
            return 2;
        } else if (ATTR_DRAWABLE_BOTTOM.equals(attrName)) {
            return 3;
        }
        return -1;
    }

    private Drawable getDrawable() {
        if ("color".equals(resType)) {
            // A colour used as a drawable becomes a plain ColorDrawable. If the skin lacks the
            // colour, getColor falls back to resId.
            return new ColorDrawable(SkinManager.getInstance().getColor(resName, resId));
        }
        return SkinManager.getInstance().getDrawableByName(resName);
    }

    /**
     * Must list exactly the names that apply handles; SkinAttrSupport drops every attribute not
     * accepted here.
     */
    public static boolean isSupportedAttr(String attrName) {
        return ATTR_BACKGROUND.equals(attrName) || ATTR_TEXT_COLOR.equals(attrName) || ATTR_SRC.equals(attrName)
                || ATTR_DRAWABLE_LEFT.equals(attrName) || ATTR_DRAWABLE_TOP.equals(attrName)
                || ATTR_DRAWABLE_RIGHT.equals(attrName) || ATTR_DRAWABLE_BOTTOM.equals(attrName);
    }
}
