/*
 * Tests PullToRefreshView holding a ScrollView with 5000 px of text, with a listener that counts
 * onRefresh calls. pull imitates a finger: down at y 100, moves every 10 px down to 100 +
 * distance, and up there. Every event goes through dispatchTouchEvent, so the view's own touch
 * handling decides whether the drag counts as a pull. The tests cover a long pull that refreshes,
 * a short one that does not, pulling turned off, content scrolled off its top, and a running
 * refresh blocking another until setRefreshComplete and the posted work that follows it have
 * finished.
 */
package callara.client.android.uilibrary.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshViewTest {

    private PullToRefreshView mPullToRefreshView;
    private ScrollView mContent;
    private int mRefreshes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mPullToRefreshView = new PullToRefreshView(activity);
        mContent = new ScrollView(activity);
        TextView tallText = new TextView(activity);
        // 5000 px makes the ScrollView scrollable, so the third test can move it off its top.
        tallText.setHeight(5000);
        mContent.addView(tallText);
        mPullToRefreshView.addView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshes++;
            }
        });
        activity.setContentView(mPullToRefreshView);
        // Lays out the views so they have sizes before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger pressing at y 100 and dragging down by distance in small steps, then lifting.
     */
    private void pull(int distance) {
        // All events of one gesture share this down time, as MotionEvent expects.
        long downTime = SystemClock.uptimeMillis();
        dispatch(downTime, MotionEvent.ACTION_DOWN, 100);
        // pull(400) sends 40 moves at 110, 120, …, 500, and pull(60) sends 6 moves at 110..160.
        for (int y = 110; y <= 100 + distance; y += 10) {
            dispatch(downTime, MotionEvent.ACTION_MOVE, y);
        }
        dispatch(downTime, MotionEvent.ACTION_UP, 100 + distance);
    }

    private void dispatch(long downTime, int action, int y) {
        // x stays at 50 because only vertical movement matters. The event is recycled right after
        // dispatch, so the view must not keep a reference to it.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 50, y, 0);
        mPullToRefreshView.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingPastTheHeaderStartsARefresh() {
        pull(400);

        assertEquals(1, mRefreshes);
        assertTrue(mPullToRefreshView.isRefreshing());
    }

    @Test
    public void aShortPullSpringsBackWithoutRefreshing() {
        // the header is 64 px at this density and a release refreshes from 1.2 times that; a
        // 60 px drag moves it 60 / 1.7 px
        pull(60);

        // 60 / 1.7 is about 35 px, well under the 76.8 px (1.2 × 64) a release needs, so no
        // refresh starts.
        assertEquals(0, mRefreshes);
        assertFalse(mPullToRefreshView.isRefreshing());
    }

    @Test
    public void noRefreshWhenPullingIsOffOrTheContentIsNotAtItsTop() {
        mPullToRefreshView.setPullEnable(false);
        pull(400);
        assertEquals(0, mRefreshes);

        mPullToRefreshView.setPullEnable(true);
        // 500 px down, the content is not at its top, and the same 400 px drag starts no refresh.
        mContent.scrollTo(0, 500);
        pull(400);
        assertEquals(0, mRefreshes);

        mContent.scrollTo(0, 0);
        pull(400);
        assertEquals(1, mRefreshes);
    }

    @Test
    public void aRefreshRunsOnceUntilItIsCompleted() {
        pull(400);
        // A second pull while the first refresh is still running adds no call.
        pull(400);
        assertEquals(1, mRefreshes);

        mPullToRefreshView.setRefreshComplete();
        // Three seconds of main-looper time let whatever delayed work setRefreshComplete posts
        // finish before isRefreshing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(mPullToRefreshView.isRefreshing());

        pull(400);
        assertEquals(2, mRefreshes);
    }
}
