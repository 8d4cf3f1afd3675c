/*
 * Draws from three inputs: mMaxDuration spans the full width, mMinDuration gives a thin mark, and
 * the MediaObject's parts are laid out from left to right. Nothing is drawn until mMaxDuration is
 * positive. setData and clear redraw at once, but the duration setters do not call invalidate, so
 * a change to them shows only on the next redraw.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.video.model.MediaObject;

/**
 * The bar above the record button: each recorded part as a stretch of the width in proportion to
 * the longest recording, a part marked for deletion in red, gaps between parts, and a mark where
 * the shortest recording ends.
 */
public class RecordProgressView extends View {

    private static final int COLOR_PART = 0xff507daf;
    private static final int COLOR_REMOVE = 0xfff2473d;
    private static final int COLOR_MIN_MARK = 0xffffffff;

    private Paint mPartPaint;
    private Paint mRemovePaint;
    private Paint mMinMarkPaint;
    private MediaObject mMediaObject;
    private int mMaxDuration;
    private int mMinDuration;

    public RecordProgressView(Context context) {
        super(context);
        initView();
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mPartPaint = new Paint();
        mPartPaint.setColor(COLOR_PART);
        mRemovePaint = new Paint();
        mRemovePaint.setColor(COLOR_REMOVE);
        mMinMarkPaint = new Paint();
        mMinMarkPaint.setColor(COLOR_MIN_MARK);
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
    }

    public void setMinDuration(int minDuration) {
        mMinDuration = minDuration;
    }

    public void setData(MediaObject mediaObject) {
        mMediaObject = mediaObject;
        invalidate();
    }

    public void clear() {
        mMediaObject = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A non-positive maximum would make every width a division by zero or negative, so drawing
        // stops here.
        if (mMaxDuration <= 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The mark appears only when the minimum is strictly between 0 and the maximum. For
        // example, width 1000, min 3000 and max 15000 give minX 200 and a 2 px bar from 200 to
        // 202.
        if (mMinDuration > 0 && mMinDuration < mMaxDuration) {
            float minX = width * mMinDuration / (float) mMaxDuration;
            canvas.drawRect(minX, 0, minX + 2, height, mMinMarkPaint);
        }
        if (mMediaObject == null) {
            return;
        }
        float left = 0;
        // The recorder adds parts from its own thread while holding the object's lock.
        synchronized (mMediaObject) {
            for (MediaObject.MediaPart part : mMediaObject.mMediaList) {
                // For example, width 1000, max 15000 and a part of 4500 give 300 px, and the next
                // part then starts at 302.
                float partWidth = width * part.getDuration() / (float) mMaxDuration;
                // Clamped so that a part running past the maximum stops at the right edge.
                float right = Math.min(width, left + partWidth);
                canvas.drawRect(left, 0, right, height, part.remove ? mRemovePaint : mPartPaint);
                // A gap of 2 px tells one part from the next.
                left = right + 2;
                // Once the bar is full, the remaining parts would fall off the right edge, so the
                // loop stops.
                if (left >= width) {
                    break;
                }
            }
        }
    }
}
