/*
 * Draws an on/off switch in place of CompoundButton's check box, while keeping CompoundButton's
 * checked state and tap-to-toggle behaviour. onMeasure and onDraw both branch on
 * mButtonDrawableIsNone: false gives a fixed-size track and thumb drawn by hand, and true falls
 * back to the normal text layout and drawing. setChecked(boolean, boolean) relies on the listener
 * remembered in setOnCheckedChangeListener to change the state without notifying.
 */
package callara.client.android.uilibrary.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb: green with the thumb right when
 * checked, grey with the thumb left when not. A tap toggles it like a check box. With
 * setButtonDrawableIsNone(true) it shows only its text.
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFDDDDDD;
    private static final int COLOR_THUMB = Color.WHITE;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrackRect = new RectF();
    private final int mSwitchWidth;
    private final int mSwitchHeight;
    private boolean mButtonDrawableIsNone;
    /**
     * Copy of the listener given to the superclass, kept so a silent setChecked can detach it and
     * put it back.
     */
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The switch is 50 by 30 dp; at density 2 that is 100 by 60 pixels.
        mSwitchWidth = (int) (50 * density);
        mSwitchHeight = (int) (30 * density);
        setClickable(true);
        setFocusable(true);
        // Removes the default check box drawable, because the switch is drawn in onDraw instead.
        setButtonDrawable(null);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state; with notify false the change listener is not told.
     */
    public void setChecked(boolean checked, boolean notify) {
        if (notify) {
            setChecked(checked);
            return;
        }
        // Only the superclass's listener is cleared; mOnCheckedChangeListener survives and is
        // restored right after, so later taps still notify.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * true hides the switch and leaves only the text.
     */
    public void setButtonDrawableIsNone(boolean buttonDrawableIsNone) {
        mButtonDrawableIsNone = buttonDrawableIsNone;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mButtonDrawableIsNone) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Padding is added around the fixed switch size, and resolveSize lets an exact or smaller
        // size from the parent override it.
        int width = resolveSize(mSwitchWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(mSwitchHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In this mode super.onDraw draws the text; in switch mode the text is not drawn at all.
        if (mButtonDrawableIsNone) {
            super.onDraw(canvas);
            return;
        }
        // The track is clamped to the space inside the padding, aligned to the right and centred
        // vertically.
        float width = Math.min(mSwitchWidth, getWidth() - getPaddingLeft() - getPaddingRight());
        float height = Math.min(mSwitchHeight, getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getWidth() - getPaddingRight() - width;
        float top = (getHeight() - height) / 2f;
        mTrackRect.set(left, top, left + width, top + height);
        float radius = height / 2f;
        mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        if (!isEnabled()) {
            // setColor also sets the alpha, so this half transparency is reset on every draw and
            // never carries over to the next setColor.
            mPaint.setAlpha(128);
        }
        canvas.drawRoundRect(mTrackRect, radius, radius, mPaint);
        mPaint.setColor(COLOR_THUMB);
        // Example: a 60 px high track gives radius 30 and thumb radius 26, leaving a 4 px ring of
        // track colour around the thumb.
        float thumbRadius = radius - height / 15f;
        // The thumb centre sits one radius in from the right end when checked and from the left
        // end when not.
        float cx = isChecked() ? mTrackRect.right - radius : mTrackRect.left + radius;
        canvas.drawCircle(cx, mTrackRect.centerY(), thumbRadius, mPaint);
    }
}
