/*
 * Shows a non-negative level as white centred text on a rounded, colour-coded background. Each
 * constructor ends in init(), which styles the text and calls setLevel(0) so a new view already
 * has a background and text; every later setLevel call builds a fresh background.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import yourpet.client.android.R;

/**
 * A user's level as a small rounded label ("Lv.3"), its colour deepening every ten levels.
 */
public class LevelView extends TextView {

    /**
     * Indexed by level / 10 and capped at the last entry, so every level from 40 up shares the
     * final colour.
     */
    private static final int[] LEVEL_COLORS = {0xFF8BC34A, 0xFF03A9F4, 0xFF9C27B0, 0xFFFF9800, 0xFFF44336};

    public LevelView(Context context) {
        super(context);
        init();
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(10);
        // 4dp of horizontal padding converted to pixels; there is no vertical padding.
        int padding = (int) (getResources().getDisplayMetrics().density * 4);
        setPadding(padding, 0, padding, 0);
        setLevel(0);
    }

    /**
     * Negative levels show as 0.
     */
    public void setLevel(int level) {
        level = Math.max(0, level);
        GradientDrawable background = new GradientDrawable();
        // 6dp corners.
        background.setCornerRadius(getResources().getDisplayMetrics().density * 6);
        // Level 25 gives 25 / 10 = 2, the third colour; level 73 gives 7, capped to index 4.
        background.setColor(LEVEL_COLORS[Math.min(level / 10, LEVEL_COLORS.length - 1)]);
        setBackgroundDrawable(background);
        setText(getResources().getString(R.string.uilib_level_format, level));
    }
}
