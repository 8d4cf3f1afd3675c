/*
 * Splits its height into 27 equal cells, one per entry of LETTERS, and draws each letter centred
 * in its cell with the chosen one highlighted. Touch Y is mapped to a cell. The listener fires
 * only when the touched cell changes, and lifting clears the highlight.
 */
package callara.client.android.uilibrary.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar of "#" and A to Z. Touching or sliding over it reports the letter under the
 * finger each time it changes.
 */
public class SlideBarView extends View {

    public interface OnTouchLetterChangeListener {
        void onLetterChange(String s);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListener mListener;
    /**
     * Index of the highlighted cell, or -1 when no cell is touched.
     */
    private int mChoose = -1;

    public SlideBarView(Context context) {
        this(context, null);
    }

    public SlideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        mListener = listener;
    }

    /**
     * True for an index that is not one of the letters A to Z; such entries all go under "#".
     */
    public boolean isSpecialLetter(String letter) {
        if (letter == null || letter.length() != 1) {
            return true;
        }
        // Upper-casing makes "a" count as a letter. "#", digits and letters outside A to Z are
        // special.
        char c = Character.toUpperCase(letter.charAt(0));
        return c < 'A' || c > 'Z';
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? 0xFF64A9F5 : 0xFF666666);
            float centerY = getPaddingTop() + cellHeight * i + cellHeight / 2f;
            // Moving the baseline by half of ascent plus descent puts the middle of the glyphs on
            // the cell's centre.
            canvas.drawText(LETTERS[i], getWidth() / 2f, centerY - (metrics.ascent + metrics.descent) / 2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
        // With 540 px of height and no padding a cell is 20 px, so y 45 gives index 2, which is
        // "B". A bar of zero height gives -1, which touches nothing.
        int index = cellHeight <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / cellHeight);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Indexes past the last cell are ignored, so dragging below the bar keeps the last
                // letter chosen.
                if (index >= 0 && index < LETTERS.length && index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onLetterChange(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting reports nothing. It only clears the highlight, so the next touch reports
                // a letter again even if it is the same one.
                mChoose = -1;
                invalidate();
                return true;
            default:
                // Every event is consumed, which keeps the move events coming after the down.
                return true;
        }
    }
}
