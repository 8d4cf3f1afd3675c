/*
 * Callback contract for video gestures: horizontal scroll, single tap, and vertical scroll with a
 * side value.
 */
package callara.client.android.petstar.ui.video;

import android.view.MotionEvent;

public interface VideoGestureListener {

	void onHorizontalScroll(MotionEvent event, float percent);

	void onSingleTap();

	void onVerticalScroll(MotionEvent event, float percent, int side);
}
