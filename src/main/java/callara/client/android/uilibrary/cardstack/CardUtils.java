/*
 * Static helpers for the card stack: one copies RelativeLayout params with their rules, the other
 * sorts a swipe vector into five section codes.
 */
package callara.client.android.uilibrary.cardstack;

import android.widget.RelativeLayout;

/**
 * Helpers of the card stack.
 */
public class CardUtils {

    /** Sections of a swipe: the four quadrants of its direction, or 4 for too short a swipe. */
    public static final int SECTION_TOP_LEFT = 0;
    public static final int SECTION_TOP_RIGHT = 1;
    public static final int SECTION_BOTTOM_LEFT = 2;
    public static final int SECTION_BOTTOM_RIGHT = 3;
    public static final int SECTION_CENTER = 4;

    private CardUtils() {
    }

    /**
     * A new params object with the same size, margins and rules.
     */
    public static RelativeLayout.LayoutParams cloneParams(RelativeLayout.LayoutParams source) {
        RelativeLayout.LayoutParams result = new RelativeLayout.LayoutParams(source);
        int[] rules = source.getRules();
        // Rules are indexed by verb, so re-adding each entry under its own index gives the copy
        // the same anchors.
        for (int verb = 0; verb < rules.length; verb++) {
            result.addRule(verb, rules[verb]);
        }
        return result;
    }

    /**
     * The section of a swipe by (dx, dy), or SECTION_CENTER when it is shorter than minDistance.
     */
    public static int section(float dx, float dy, float minDistance) {
        // A swipe of dx 30, dy -40 is 50 long, so with minDistance 20 it passes; negative dy and
        // positive dx then give SECTION_TOP_RIGHT.
        if (Math.hypot(dx, dy) < minDistance) {
            return SECTION_CENTER;
        }
        // A dy of zero counts as bottom and a dx of zero as right.
        if (dy < 0) {
            return dx < 0 ? SECTION_TOP_LEFT : SECTION_TOP_RIGHT;
        }
        return dx < 0 ? SECTION_BOTTOM_LEFT : SECTION_BOTTOM_RIGHT;
    }
}
