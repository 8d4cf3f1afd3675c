/*
 * Draws expanding, fading rings from the centre of the view. Each frame, onDraw adds a ring start
 * time whenever WAVE_INTERVAL has passed while running, then draws every live ring by its age and
 * drops those older than WAVE_DURATION. It keeps scheduling frames while it runs or while rings
 * remain. start and stop only flip the flag and optionally clear the rings, and detaching stops it
 * with a clear.
 */
package callara.client.android.petstar.ui.hardware.beibei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings that spread out from the centre and fade while the Bluetooth walk is searching for or
 * talking to the collar.
 */
public class BlueToothWaveView extends View {

    private static final int WAVE_COLOR = 0xff6da1da;
    /**
     * With a new ring every 800 ms and each lasting 2400 ms, at most three rings are alive at
     * once.
     */
    private static final long WAVE_DURATION = 2400L;
    private static final long WAVE_INTERVAL = 800L;

    /**
     * Start times in the order they were added, oldest first.
     */
    private final List<Long> mWaveStartTimes = new ArrayList<>();
    private Paint mPaint;
    private boolean mIsRunning;
    private long mLastWaveTime;

    public BlueToothWaveView(Context context) {
        super(context);
        initView();
    }

    public BlueToothWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(WAVE_COLOR);
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Starts sending rings; true drops the rings still spreading from an earlier run.
     */
    public void start(boolean clear) {
        if (clear) {
            mWaveStartTimes.clear();
        }
        mIsRunning = true;
        // Resetting to 0 makes the next onDraw add a ring at once rather than after a wait.
        mLastWaveTime = 0;
        invalidate();
    }

    /**
     * Stops sending rings; true removes the drawn rings at once, false lets them spread out.
     */
    public void stop(boolean clear) {
        // With clear false, the existing rings finish spreading, because onDraw keeps scheduling
        // frames until the list is empty.
        mIsRunning = false;
        if (clear) {
            mWaveStartTimes.clear();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = System.currentTimeMillis();
        if (mIsRunning && now - mLastWaveTime >= WAVE_INTERVAL) {
            mWaveStartTimes.add(now);
            mLastWaveTime = now;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Rings reach the edge of the shorter side, so they never leave the view.
        float maxRadius = Math.min(cx, cy);
        // Walks backwards so that removing an index does not skip the next ring.
        for (int i = mWaveStartTimes.size() - 1; i >= 0; i--) {
            // A ring 1200 ms old gives 0.5, so it is drawn at half the full radius with alpha 255
            // × 0.5 × 0.6 = 76.
            float fraction = (now - mWaveStartTimes.get(i)) / (float) WAVE_DURATION;
            if (fraction >= 1f) {
                mWaveStartTimes.remove(i);
                continue;
            }
            // setAlpha replaces the colour's 0xff alpha, so every ring is at most 60% opaque.
            mPaint.setAlpha((int) (255 * (1f - fraction) * 0.6f));
            canvas.drawCircle(cx, cy, maxRadius * fraction, mPaint);
        }
        if (mIsRunning || !mWaveStartTimes.isEmpty()) {
            // Asks for the next frame in about 16 ms. Once stopped with no rings left, no further
            // frame is scheduled.
            postInvalidateDelayed(16);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the rings so that a later attach starts with none.
        stop(true);
    }
}
