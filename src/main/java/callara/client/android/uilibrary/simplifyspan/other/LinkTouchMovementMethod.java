/*
 * Tracks one pressed clickable span across a touch. Down finds the span under the finger, marks it
 * pressed and selects its range; moving off it releases it; lifting on it releases it and then
 * clicks; cancel only releases. One shared instance serves every TextView that build() sets up, so
 * only one span is pressed at a time.
 */
package callara.client.android.uilibrary.simplifyspan.other;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Sends taps on clickable units to their spans and keeps the touched span pressed until the finger
 * lifts or leaves it.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    private static LinkTouchMovementMethod sInstance;

    private CustomClickableSpan mPressedSpan;

    public static LinkTouchMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkTouchMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // A down that lands on no span falls through and returns false, leaving the event
            // unconsumed.
            mPressedSpan = getPressedSpan(textView, spannable, event);
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(true);
                Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan), spannable.getSpanEnd(mPressedSpan));
                textView.invalidate();
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            CustomClickableSpan touchedSpan = getPressedSpan(textView, spannable, event);
            // Leaving the span releases it for good. Moving back does not press it again, and the
            // lift then clicks nothing.
            if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                release(textView, spannable);
            }
            return mPressedSpan != null;
        } else if (action == MotionEvent.ACTION_UP) {
            if (mPressedSpan != null) {
                // Kept in a local because release clears the field. The click comes after release,
                // so the listener sees the span unpressed and the selection gone.
                CustomClickableSpan span = mPressedSpan;
                release(textView, spannable);
                span.onClick(textView);
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            if (mPressedSpan != null) {
                release(textView, spannable);
                return true;
            }
        }
        return false;
    }

    private void release(TextView textView, Spannable spannable) {
        mPressedSpan.setPressed(false);
        mPressedSpan = null;
        Selection.removeSelection(spannable);
        textView.invalidate();
    }

    private CustomClickableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {
        if (textView.getLayout() == null) {
            return null;
        }
        // Maps the touch into layout coordinates: a tap at x 50 with 16 px of left padding and no
        // scroll is at 34.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        int line = textView.getLayout().getLineForVertical(y);
        // A touch beside the text of the line is on no character.
        if (x < textView.getLayout().getLineLeft(line) || x > textView.getLayout().getLineRight(line)) {
            return null;
        }
        int offset = textView.getLayout().getOffsetForHorizontal(line, x);
        CustomClickableSpan[] spans = spannable.getSpans(offset, offset, CustomClickableSpan.class);
        // Where spans overlap, the first one getSpans returns wins.
        return spans.length > 0 ? spans[0] : null;
    }
}
