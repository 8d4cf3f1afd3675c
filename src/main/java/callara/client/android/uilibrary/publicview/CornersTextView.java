/*
 * TextView styled as a small stroked tag. The constructors apply shared sizing and a grey default.
 * The setters switch between a vi-colored and a grey stroked background, with or without a left
 * icon. Each setter sets background, text color, compound drawables and text together, so a new
 * style never keeps an icon or color from an earlier call.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

import yourpet.client.android.R;

public class CornersTextView extends TextView {
    public CornersTextView(Context context) {
        super(context);
        init(context);
    }

    public CornersTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CornersTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // One dp in pixels, taken from the view's context. Padding is given in multiples of it: 12
        // * p gives 12dp of side padding and 2 * p gives 2dp between icon and text.
        int p = ScreenUtils.dp2px(context, 1f);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setPadding(p * 12, 0, p * 12, 0);
        setCompoundDrawablePadding(p * 2);
        // Colors and drawables are resolved from BaseApplication.app, not from the view's context.
        setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setTextVi(int drawableLeft, String text) {
        setBackgroundResource(R.drawable.corners_stroke_vi_transparent_bg_small);
        setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
        // drawableLeft must be a drawable resource id. It is drawn at its intrinsic size before
        // the text.
        Drawable d = ContextCompat.getDrawable(BaseApplication.app, drawableLeft);
        setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        setText(text);
    }

    public void setTextVi(String text) {
        setBackgroundResource(R.drawable.corners_stroke_vi_transparent_bg_small);
        setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
        // Removes any left icon set by an earlier call to the icon variant of setTextVi or
        // setTextGrey.
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setText(text);
    }

    public void setTextGrey(String text) {
        setBackgroundResource(R.drawable.corners_stroke_gray_transparent_bg_small);
        setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setText(text);
    }

    public void setTextGrey(int drawableLeft, String text) {
        setBackgroundResource(R.drawable.corners_stroke_gray_transparent_bg_small);
        setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        Drawable d = ContextCompat.getDrawable(BaseApplication.app, drawableLeft);
        setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        setText(text);
    }

    /**
     * Lets the caller choose both looks: textColor is a color resource and backgroundResource a
     * drawable resource. Any compound drawable is removed.
     */
    public void setText(String text, @ColorRes int textColor, @DrawableRes int backgroundResource) {
        setBackgroundResource(backgroundResource);
        setTextColor(ContextCompat.getColor(BaseApplication.app, textColor));
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setText(text);
    }
}
