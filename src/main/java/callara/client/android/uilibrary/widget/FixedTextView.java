/*
 * A TextView that catches the IndexOutOfBoundsException that measuring or touching its text can
 * throw. When measuring fails, it drops the text's spans by resetting it to its plain string and
 * measures once more. When touching fails, it reports the event as not handled.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView that survives the IndexOutOfBoundsException some spanned texts raise while measuring
 * or touching, falling back to the plain text instead of crashing.
 */
public class FixedTextView extends TextView {

    public FixedTextView(Context context) {
        super(context);
    }

    public FixedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            // The text keeps its characters but loses its styling and links. If the plain text
            // fails too, the second measure throws as usual.
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IndexOutOfBoundsException e) {
            // Returning false treats the event as not consumed, so it goes to views further up.
            return false;
        }
    }
}
