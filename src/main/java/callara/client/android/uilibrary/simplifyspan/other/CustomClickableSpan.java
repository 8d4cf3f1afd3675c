/*
 * LinkTouchMovementMethod sets the pressed flag on touch and calls onClick on lift. The unit's
 * settings are read again at each click and redraw.
 */
package callara.client.android.uilibrary.simplifyspan.other;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;

/**
 * The span behind a clickable unit: hands a tap to the unit's listener and paints the unit's press
 * background while pressed.
 */
public class CustomClickableSpan extends ClickableSpan {

    private final SpecialClickableUnit mClickableUnit;
    private final String mClickText;
    private final int mTextColor;
    private boolean mPressed;

    public CustomClickableSpan(SpecialClickableUnit clickableUnit, String clickText, int textColor) {
        mClickableUnit = clickableUnit;
        mClickText = clickText;
        mTextColor = textColor;
    }

    public void setPressed(boolean pressed) {
        mPressed = pressed;
    }

    public String getClickText() {
        return mClickText;
    }

    @Override
    public void onClick(View widget) {
        OnClickableSpanListener listener = mClickableUnit.getOnClickListener();
        if (listener != null) {
            // A null listener ignores the tap. A widget that is not a TextView reaches the
            // listener as null.
            listener.onClick(widget instanceof TextView ? (TextView) widget : null, mClickText);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Not calling the superclass keeps the default link colour and forced underline off. A
        // colour of 0 leaves the paint's own colour.
        if (mTextColor != 0) {
            ds.setColor(mTextColor);
        }
        ds.setUnderlineText(mClickableUnit.isShowUnderline());
        // Setting 0 when not pressed clears the press background.
        ds.bgColor = mPressed ? mClickableUnit.getPressBgColor() : 0;
    }
}
