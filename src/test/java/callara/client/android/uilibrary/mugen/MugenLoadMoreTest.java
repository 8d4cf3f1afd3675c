/*
 * Checks the Mugen load-more attacher on a real RecyclerView under Robolectric: 50 rows of 100 px
 * in a list 950 px tall, an offset of 2, and callbacks that count onLoadMore calls and report
 * mLoading as isLoading. Each test jumps with scrollToRow, which idles the main looper so layout
 * finishes and then drags one pixel so a scroll is reported. Each test then asserts how many loads
 * fired. The callback only ever sets mLoading, so at most one load happens until a test clears the
 * flag.
 */
package callara.client.android.uilibrary.mugen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MugenLoadMoreTest {

    private static final int ROWS = 50;
    private static final int ROW_HEIGHT = 100;

    private RecyclerView mList;
    /**
     * Number of onLoadMore calls. The tests assert that it stays at 0 or reaches exactly 1.
     */
    private int mLoads;
    /**
     * Answer given by isLoading. onLoadMore sets it, and only a test clears it, which stands for a
     * request still running.
     */
    private boolean mLoading;
    private BaseAttacher mAttacher;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new RecyclerView(activity);
        mList.setLayoutManager(new LinearLayoutManager(activity));
        mList.setAdapter(new RowsAdapter());
        FrameLayout root = new FrameLayout(activity);
        // ten rows of 100 px fit in 950 px, the last of them cut off
        root.addView(mList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 950));
        activity.setContentView(root);
        // Runs the pending layout so the list has children and visible positions before the
        // attacher is created and started.
        shadowOf(Looper.getMainLooper()).idle();

        mAttacher = Mugen.with(mList, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                // as on the screens, the request starts at once and runs until its answer
                mLoads++;
                mLoading = true;
            }

            @Override
            public boolean isLoading() {
                return mLoading;
            }
        });
        // With this offset, the tests show that a last visible row of 46 (three rows before the
        // last index, 49) loads nothing, while 47 (two before) loads once.
        mAttacher.setLoadMoreOffset(2);
        // At this point rows 0..9 are showing, far from the end, so starting loads nothing; the
        // first test asserts mLoads is still 0.
        mAttacher.start();
    }

    /**
     * Puts row position at the top edge. With 950 px, rows position..position+9 are visible and
     * the last one is partly cut, so the last visible row is position+9; for example, 40 gives 49.
     */
    private void scrollToRow(int position) {
        ((LinearLayoutManager) mList.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // The jump only requests a layout, and idling runs it before the drag.
        shadowOf(Looper.getMainLooper()).idle();
        // a one-pixel drag after the jump, as a finger would, so the list reports a scroll
        mList.scrollBy(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsMoreOnceTheListReachesItsEnd() {
        assertEquals(0, mLoads);

        // ROWS - 10 is 40, so rows 40..49 are shown and the last row is reached.
        scrollToRow(ROWS - 10);
        assertEquals(ROWS - 1, ((LinearLayoutManager) mList.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals(1, mLoads);
    }

    @Test
    public void doesNotLoadBeforeTheOffsetIsReached() {
        // rows 30..39 are shown: the last one is still more than two rows from the end
        scrollToRow(30);
        assertEquals(39, ((LinearLayoutManager) mList.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals(0, mLoads);

        // rows 37..46: the last visible row is exactly offset + 1 rows from the end
        scrollToRow(37);
        // 47 - 1 is 46, which is three rows before index 49, one row short of the offset.
        assertEquals(47 - 1, ((LinearLayoutManager) mList.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals(0, mLoads);

        scrollToRow(38);
        assertEquals(47, ((LinearLayoutManager) mList.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals(1, mLoads);
    }

    @Test
    public void noSecondLoadWhileOneIsRunning() {
        // While a load is already reported as running, reaching the end must not call onLoadMore
        // again.
        mLoading = true;
        scrollToRow(ROWS - 10);
        assertEquals(0, mLoads);

        mLoading = false;
        // The list is still at its end, so a one-pixel scroll back is enough to trigger the check
        // again now that loading is over. The assertion that follows it directly shows the check
        // runs within scrollBy.
        mList.scrollBy(0, -1);
        assertEquals(1, mLoads);
    }

    @Test
    public void disabledLoadMoreWaitsUntilEnabledAndStartedAgain() {
        // While load-more is disabled, reaching the end leaves mLoads at 0.
        mAttacher.setLoadMoreEnabled(false);
        scrollToRow(ROWS - 10);
        assertEquals(0, mLoads);

        // the screens switch it back on with start(), which checks the position at once
        mAttacher.setLoadMoreEnabled(true);
        mAttacher.start();
        assertEquals(1, mLoads);
    }

    /**
     * Fifty plain Views of a fixed 100 px each. Binding does nothing, because only positions and
     * heights matter to the load check.
     */
    private static class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return ROWS;
        }
    }
}
