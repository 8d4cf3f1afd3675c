/*
 * Drives the expense book on a fresh account. TallyAddActivity records an amount typed on its
 * calculator pad. TallyMainActivity then shows the month's list and, after its map button is
 * clicked, the chart by type. Every keystroke goes through press, which finds the character's
 * position in KEYS and sends a touch down and a touch up at that position. window renders the
 * whole screen into a bitmap so colours can be read back pixel by pixel. The tests that read
 * pixels run under Robolectric's native graphics mode.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.calculator.CalculatorKeyBoardView;
import callara.client.android.uilibrary.calculator.CalculatorView;

import callara.client.android.petstar.ui.pet.Screens;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 8 of the pets part: a record added with the calculator (12 + 3.5) and a note, then the
 * month's list, the record's detail and the chart by type.
 */
public class ExpenseBookJobTest extends AppTestCase {

    /** Key positions of CalculateController's pad, row by row. */
    private static final String KEYS = "789B456+123-C0.=";

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userAddsARecordWithTheCalculatorAndSeesItInTheMonth() throws Exception {
        loginNewAccount("Saver");
        TallyAddActivity add = launch(TallyAddActivity.class);
        tapText(add, "Food");
        CalculatorKeyBoardView pad = ((CalculatorView) add.findViewById(R.id.calculator)).getKeyBoardView();
        // The pad height is in pixels, so the 40 per row is scaled by the screen density. At
        // density 2, for example, each row needs 80 px, so the pad must be at least 320 px high.
        Screens.shot(add, "expense-add");
        // Four rows of keys, each one a finger can hit.
        assertTrue("pad is " + pad.getHeight() + " px high", pad.getHeight() / 4 >= 40 * add.getResources().getDisplayMetrics().density);
        Screens.assertTappable(add, R.id.note_icon);
        Screens.assertTappable(add, R.id.date_icon);
        // Each character is looked up in KEYS: "1" is at 8, "2" at 9, "+" at 7, "3" at 10, "." at
        // 14, "5" at 5 and "=" at 15. Typing "12+3.5=" makes the window read 15.5.
        for (char key : "12+3.5=".toCharArray()) {
            press(pad, KEYS.indexOf(key));
        }
        TextView window = (TextView) add.findViewById(R.id.calculator_window);
        assertTrue(window.getText().toString(), window.getText().toString().startsWith("15.5"));

        // The note is entered in the dialog that the note icon opens. The test then clicks that
        // dialog's OK button directly.
        click(add, R.id.note_icon);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tally_note_edit)).setText("Kibble");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle(4);
        // After "=" the last key saves the record.
        press(pad, KEYS.indexOf('='));
        settle();
        // The latest toast and the screen's texts serve only as the failure message, so a refused
        // save shows what the screen said.
        assertTrue(ShadowToast.getTextOfLatestToast() + texts(add.getWindow().getDecorView()), add.isFinishing());

        TallyMainActivity book = launch(TallyMainActivity.class);
        assertNotNull(texts(book.getWindow().getDecorView()), findText(book, "Kibble"));
        // The list shows the sum with two decimals, so 15.5 appears as "15.50".
        assertTrue(texts(book.getWindow().getDecorView()), texts(book.getWindow().getDecorView()).contains("15.50"));
        Screens.shot(book, "expense-month");
        click(book, R.id.Tally_btn_map);
        assertNotNull(texts(book.getWindow().getDecorView()), findText(book, "Food"));
        // the ring draws as wide as its view: the whole ring shows when the view is as high
        View ring = book.findViewById(R.id.tally_map_background);
        assertEquals("ring view " + ring.getWidth() + " x " + ring.getHeight(), ring.getWidth(), ring.getHeight());
        // The date text sits in the same parent as the ring and must be big enough to tap.
        Screens.assertTappable(((View) ring.getParent()).findViewById(R.id.date_text));
        // the chart by type draws each type's share in its colour
        View page = book.getWindow().getDecorView();
        // Drawing the whole page runs the chart's drawing code, so any exception it throws fails
        // the test before the screenshot is taken.
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        Screens.shot(book, "expense-chart");
    }

    @Test
    public void aZeroAmountOrAMissingTypeSavesNothing() throws Exception {
        loginNewAccount("Thrifty");
        TallyAddActivity add = launch(TallyAddActivity.class);
        CalculatorKeyBoardView pad = ((CalculatorView) add.findViewById(R.id.calculator)).getKeyBoardView();
        // "5-5=" leaves 0 in the window. The extra "=" then tries to save a zero amount, and the
        // toast must be the zero-amount message.
        for (char key : "5-5=".toCharArray()) {
            press(pad, KEYS.indexOf(key));
        }
        press(pad, KEYS.indexOf('='));
        settle(4);
        assertEquals(add.getString(R.string.pet_text_1213), ShadowToast.getTextOfLatestToast());

        // The "8" gives a nonzero amount. No type was tapped in this test, so this save is refused
        // with the other message and the screen stays open.
        for (char key : "8".toCharArray()) {
            press(pad, KEYS.indexOf(key));
        }
        press(pad, KEYS.indexOf('='));
        settle(4);
        assertEquals(add.getString(R.string.pet_text_370), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachTypesLegendSquareIsTheColourOfItsArc() throws Exception {
        loginNewAccount("Keeper");
        // Each record opens its own add screen, taps its type by name, then types its amount
        // followed by "=". With no operator pending, a single "=" saves the record, as
        // anAmountWithCentsIsSavedToTheCent also relies on.
        for (String record : new String[] {"Food 12", "Medical 30"}) {
            TallyAddActivity add = launch(TallyAddActivity.class);
            tapText(add, record.split(" ")[0]);
            for (char key : (record.split(" ")[1] + "=").toCharArray()) {
                press(((CalculatorView) add.findViewById(R.id.calculator)).getKeyBoardView(), KEYS.indexOf(key));
            }
            settle();
        }
        TallyMainActivity book = launch(TallyMainActivity.class);
        click(book, R.id.Tally_btn_map);
        // Medical, 30 of 42, runs clockwise from the top past three o'clock; Food holds nine o'clock.
        View ring = book.findViewById(R.id.tally_map_background);
        // The two samples sit 26 dp in from the ring's right and left edges, at its vertical
        // middle: three and nine o'clock. Medical takes 30/42 of 360°, about 257°, so it covers
        // 90°. Food takes the remaining 103°, from about 257° to 360°, so it covers 270°.
        int inset = (int) (26 * book.getResources().getDisplayMetrics().density);
        Bitmap page = window(book);
        int[] at = new int[2];
        // getPixel works in window coordinates, so the ring's location in the window is added to
        // each offset.
        ring.getLocationInWindow(at);
        int medical = page.getPixel(at[0] + ring.getWidth() - inset, at[1] + ring.getHeight() / 2);
        int food = page.getPixel(at[0] + inset, at[1] + ring.getHeight() / 2);
        // Climbs to the nearest RecyclerView ancestor. Scrolling it by one ring height brings the
        // legend rows on screen, and the page is then drawn again.
        View list = ring;
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        list.scrollBy(0, ring.getHeight());
        settle();
        Screens.shot(book, "expense-legend");
        page = window(book);
        for (Object[] row : new Object[][] {{"Food", food}, {"Medical", medical}}) {
            // Each legend row is found by its type's text. The centre pixel of its icon must equal
            // the colour sampled from that type's arc. Both colours are compared as hex strings so
            // a failure reads clearly.
            View icon = ((View) findText(book, (String) row[0]).getParent()).findViewById(R.id.icon);
            icon.getLocationInWindow(at);
            assertEquals(row[0] + "'s square", Integer.toHexString((Integer) row[1]),
                    Integer.toHexString(page.getPixel(at[0] + icon.getWidth() / 2, at[1] + icon.getHeight() / 2)));
        }
    }

    @Test
    public void aSumOfTenMillionShowsAsTenMillion() throws Exception {
        loginNewAccount("Tycoon");
        TallyAddActivity add = launch(TallyAddActivity.class);
        CalculatorKeyBoardView pad = ((CalculatorView) add.findViewById(R.id.calculator)).getKeyBoardView();
        for (char key : "9999999+1=".toCharArray()) {
            press(pad, KEYS.indexOf(key));
        }
        // The result must read exactly "10000000.00": plain digits with two decimals.
        assertEquals("10000000.00", ((TextView) add.findViewById(R.id.calculator_window)).getText().toString());
    }

    @Test
    public void anAmountWithCentsIsSavedToTheCent() throws Exception {
        loginNewAccount("Exact");
        TallyAddActivity add = launch(TallyAddActivity.class);
        tapText(add, "Food");
        for (char key : "19.99=".toCharArray()) {
            press(((CalculatorView) add.findViewById(R.id.calculator)).getKeyBoardView(), KEYS.indexOf(key));
        }
        settle();
        // 19.99 is typed with no operator, so the single "=" saves it. The month list must then
        // show the amount to the cent.
        assertTrue(ShadowToast.getTextOfLatestToast(), add.isFinishing());
        TallyMainActivity book = launch(TallyMainActivity.class);
        assertTrue(texts(book.getWindow().getDecorView()), texts(book.getWindow().getDecorView()).contains("19.99"));
    }

    private static Bitmap window(android.app.Activity activity) {
        // Draws the decor view into a bitmap of the same size, so pixel positions match the
        // coordinates from getLocationInWindow.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void press(CalculatorKeyBoardView pad, int index) {
        // A down followed by an up on the same key index makes one tap.
        pad.onKeyTouch(index, MotionEvent.ACTION_DOWN);
        pad.onKeyTouch(index, MotionEvent.ACTION_UP);
    }
}
