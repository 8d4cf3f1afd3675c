/*
 * Exercises SimplifySpanBuild, which joins plain text and SpecialTextUnit pieces into a
 * SpannableStringBuilder with color and click spans for a given TextView. The first test reads
 * back the spans and calls the click span directly. The second lays the text out 1000 px wide and
 * sends real down and up touches at measured x positions, so it needs native graphics. The third
 * builds from a whole string with a unit that styles matches of "5". userClick makes a unit whose
 * listener records the tapped view and text in fields that the tests check.
 */
package callara.client.android.uilibrary.simplifyspan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import callara.client.android.uilibrary.simplifyspan.other.LinkTouchMovementMethod;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimplifySpanBuildTest {

    private Activity mActivity;
    private TextView mTextView;
    /**
     * Both fields stay null until a listener runs. The tap test relies on mClickedText still being
     * null after a miss.
     */
    private TextView mClickedView;
    private String mClickedText;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mTextView = new TextView(mActivity);
        mActivity.setContentView(mTextView);
    }

    private SpecialClickableUnit userClick() {
        return new SpecialClickableUnit(new OnClickableSpanListener() {
            @Override
            public void onSafeClickNotFast(TextView tv, String clickText) {
                mClickedView = tv;
                mClickedText = clickText;
            }
        }).setPressBgColor(Color.LTGRAY);
    }

    @Test
    public void textAndClickableUnitsMakeOneStyledText() {
        SimplifySpanBuild build = new SimplifySpanBuild(mActivity, mTextView);
        // The built text is "Tom" at 0..3, " : " at 3..6 and "good dog" at 6..14, which are the
        // ranges the checks below use.
        build.appendSpecialUnit(new SpecialTextUnit("Tom").setSpecialClickableUnit(userClick()).setSpecialTextColor(Color.BLUE))
                .appendNormalText(" : ")
                .appendSpecialUnit(new SpecialTextUnit("good dog", Color.GRAY));
        SpannableStringBuilder text = build.build();

        assertEquals("Tom : good dog", text.toString());
        ForegroundColorSpan[] userColors = text.getSpans(0, 3, ForegroundColorSpan.class);
        assertEquals(Color.BLUE, userColors[0].getForegroundColor());
        ClickableSpan[] clickables = text.getSpans(0, text.length(), ClickableSpan.class);
        // Only "Tom" carries a clickable unit, so there is exactly one ClickableSpan, and it
        // covers 0..3.
        assertEquals(1, clickables.length);
        assertEquals(0, text.getSpanStart(clickables[0]));
        assertEquals(3, text.getSpanEnd(clickables[0]));
        assertEquals(Color.GRAY, text.getSpans(6, 14, ForegroundColorSpan.class)[0].getForegroundColor());
        // the TextView is made to deliver taps on the clickable text
        assertSame(LinkTouchMovementMethod.getInstance(), mTextView.getMovementMethod());

        // Calls the span directly, without any touch. The listener still receives the TextView and
        // the span's text, "Tom".
        clickables[0].onClick(mTextView);
        assertSame(mTextView, mClickedView);
        assertEquals("Tom", mClickedText);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnTheClickableTextReachesItsListenerAndATapBesideItDoesNot() {
        SimplifySpanBuild build = new SimplifySpanBuild(mActivity, mTextView);
        build.appendNormalText("Reply to ").appendSpecialUnit(new SpecialTextUnit("Tom").setSpecialClickableUnit(userClick()));
        mTextView.setText(build.build());
        // Exact width 1000 gives room for the short text, and an unspecified height lets it take
        // its natural height. The layout call that follows makes getLayout non-null.
        mTextView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mTextView.layout(0, 0, mTextView.getMeasuredWidth(), mTextView.getMeasuredHeight());

        // Offset 2 falls inside "Reply", away from the clickable span.
        float besideX = mTextView.getLayout().getPrimaryHorizontal(2);
        tap(besideX);
        assertNull(mClickedText);

        // "Reply to " is 9 characters, so "Tom" spans offsets 9..12, and the midpoint of the x
        // positions of 9 and 11 lies inside it.
        float onTomX = (mTextView.getLayout().getPrimaryHorizontal(9) + mTextView.getLayout().getPrimaryHorizontal(11)) / 2;
        tap(onTomX);
        assertEquals("Tom", mClickedText);
    }

    private void tap(float x) {
        // The vertical middle of the single line of text.
        float y = mTextView.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap for the movement method set
        // on the TextView.
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0);
        mTextView.dispatchTouchEvent(down);
        mTextView.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Test
    public void aUnitInTheGivenTextStylesOnlyTheOccurrenceItsConvertModePicks() {
        SpannableStringBuilder text = new SimplifySpanBuild(mActivity, mTextView, "5 of 15 left, 5 today",
                new SpecialTextUnit("5").setSpecialTextColor(Color.RED).setConvertMode(1)).build();

        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));

        SpannableStringBuilder all = new SimplifySpanBuild(mActivity, mTextView, "5 of 15 left, 5 today",
                new SpecialTextUnit("5").setSpecialTextColor(Color.RED)).build();
        // Without a convert mode, all three occurrences are colored, and the text itself is
        // unchanged.
        assertEquals(3, all.getSpans(0, all.length(), ForegroundColorSpan.class).length);
        assertTrue(all.toString().equals("5 of 15 left, 5 today"));
    }
}
