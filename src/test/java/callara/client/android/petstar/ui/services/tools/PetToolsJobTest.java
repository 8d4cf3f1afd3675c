/*
 * Drives the pet tools screens as a user would, each test first logging in a new account:
 * converting a cat's age, typing a drug dosage on the screen's own keyboard for a weight picked on
 * a scale, the weight check form and its result, and the paged drugs list. Every test launches a
 * screen, acts through the base class's click, settle and followTo steps, then checks texts,
 * toasts, dialogs or where views sit in the window. pressKey turns a key code into a real tap at
 * that key's centre. top, backgroundBehind, contrast and luminance measure layout and how legible
 * text is on its background.
 */
package callara.client.android.petstar.ui.services.tools;

import static callara.client.android.petstar.ui.pet.Screens.popup;
import static callara.client.android.petstar.ui.pet.Screens.returnResult;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MedicineBean;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceThreeActivity;
import callara.client.android.petstar.ui.shares.SocialSteps;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.widget.CalibrationSeekBar;

import callara.client.android.petstar.ui.pet.Screens;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 7 of the pets part: a cat's age in human years, and a drug's dosage typed on the screen's
 * own keyboard for a weight chosen on the scale.
 */
public class PetToolsJobTest extends AppTestCase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userConvertsACatsAgeToHumanYears() throws Exception {
        loginNewAccount("Tess");
        AgeConvertActivity convert = launch(AgeConvertActivity.class);
        // All five rows of the form must pass Screens.assertTappable before any of them is used.
        for (int id : new int[] {R.id.dog, R.id.cat, R.id.dog_weight_layout, R.id.dog_age_layout, R.id.done}) {
            Screens.assertTappable(convert, id);
        }
        // Only after cat is chosen is the cat age row checked as tappable, so the choice must come
        // first.
        click(convert, R.id.cat);
        Screens.shot(convert, "age-convert-cat");
        Screens.assertTappable(convert, R.id.cat_age_layout);
        click(convert, R.id.cat_age_layout);
        // The age popup is confirmed without a change, so the result below depends on the popup's
        // preselected age.
        popup().findViewById(R.id.done).performClick();
        click(convert, R.id.done);

        AgeConvertResultActivity result = followTo(AgeConvertResultActivity.class);
        // One month of a cat's life is 15 human months: one year and three months.
        String text = ((TextView) result.findViewById(R.id.months)).getText().toString();
        // The expected text is built from the app's own format string with 1 and 3, so it matches
        // whatever language the resources are in.
        assertTrue(text, text.contains(String.format(result.getString(R.string.pet_age_format), 1, 3)));
    }

    @Test
    public void userTypesAnAdultDosageOnTheKeyboardAndGetsThePetsDosage() throws Exception {
        loginNewAccount("Vet");
        DrugsDosageActivity dosage = launch(DrugsDosageActivity.class);
        CalibrationSeekBar scale = (CalibrationSeekBar) dosage.findViewById(R.id.calibrationSeekBar);
        // Scrolling the scale to half its width picks a weight partway along it; settle(4) lets
        // the scroll finish and the weight text update before it is read.
        scale.scrollTo(scale.getWidth() / 2, 0);
        settle(4);
        String weight = ((TextView) dosage.findViewById(R.id.weight)).getText().toString();
        // The weight text carries a "kg" suffix: "12.5kg" parses to 12.5, and the test needs a
        // positive weight for the dosage sum below.
        float kilograms = Float.parseFloat(weight.replace("kg", ""));
        assertTrue(weight, kilograms > 0);

        click(dosage, R.id.dosage_edit);
        DrugsDosageKeyboardActivity keyboard = (DrugsDosageKeyboardActivity) dosage.findViewById(R.id.keyboard_view);
        assertTrue(keyboard.isShown());
        pressKey(keyboard, '3');
        pressKey(keyboard, '5');
        pressKey(keyboard, '0');
        // These two codes are matched against the keyboard's keys like the digits; if the keyboard
        // has no such key, pressKey fails the test.
        pressKey(keyboard, 10002);
        pressKey(keyboard, 10003);
        assertEquals("350", ((TextView) dosage.findViewById(R.id.dosage_edit)).getText().toString());
        assertEquals(View.GONE, dosage.findViewById(R.id.keyboard_layout).getVisibility());
        click(dosage, R.id.done);

        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.dosage);
        // Weight is cut to whole grams before the int product, then rounded to two decimals: 12.5
        // kg gives 350 × 12500 = 4375000, / 70000 = 62.5, × 100 = 6250, rounded and / 100 is 62.5.
        float expected = Math.round(350 * (int) (kilograms * 1000) / 70000.0 * 100.0) / 100.0f;
        // The dialog shows the float's string form followed by one space, so 62.5 must read "62.5
        // ".
        assertEquals(expected + " ", ((TextView) dialog).getText().toString());
        View unit = ShadowDialog.getLatestDialog().findViewById(R.id.unit);
        assertEquals(dosage.getString(R.string.pet_text_870), ((TextView) unit).getText().toString());
        // the unit reads after the number, on its line, and OK comes under them
        assertEquals(top(dialog), top(unit));
        assertTrue(unit.getLeft() >= dialog.getRight());
        // The OK button's top must sit at or below the bottom of the dosage text.
        assertTrue(top(ShadowDialog.getLatestDialog().findViewById(R.id.ok)) >= top(dialog) + dialog.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWeightResultCanBeReadOnItsBackground() throws Exception {
        loginNewAccount("Heavy");
        WeightManagerActivity check = launch(WeightManagerActivity.class);
        // The form is filled in order: breed Beagle on the breed chooser, whose result is handed
        // back to the form; then a boy on the gender screen; then the age popup's preselected
        // value.
        click(check, R.id.breed_layout);
        PetBreedChoiceThreeActivity breeds = followTo(PetBreedChoiceThreeActivity.class);
        tapText(breeds, "Beagle");
        returnResult(breeds, check);
        click(check, R.id.sex_layout);
        ChoiceGenderActivity gender = followTo(ChoiceGenderActivity.class);
        click(gender, R.id.boy_layout);
        returnResult(gender, check);
        click(check, R.id.age_layout);
        popup().findViewById(R.id.done).performClick();
        CalibrationSeekBar scale = (CalibrationSeekBar) check.findViewById(R.id.calibrationSeekBar);
        // The weight is picked as on the dosage screen, at half the scale's width, with time to
        // settle.
        scale.scrollTo(scale.getWidth() / 2, 0);
        settle(4);
        click(check, R.id.done);
        WeightManagerResultActivity result = followTo(WeightManagerResultActivity.class);
        Screens.shot(result, "weight-result");
        // Each of the three result texts needs a contrast ratio of at least 3 against the nearest
        // plain colour behind it; black on white would score 21.
        for (int id : new int[] {R.id.result_weight, R.id.result_weight_flag, R.id.result_info}) {
            TextView text = (TextView) result.findViewById(id);
            double contrast = contrast(text.getCurrentTextColor(), backgroundBehind(text));
            assertTrue(text.getText() + " has a contrast of " + contrast, contrast >= 3);
        }
    }

    /** The drugs list opened from the dosage screen loads its second page on scrolling to the end. */
    @Test
    public void theDrugsListLoadsItsSecondPageOnScrollingDown() throws Exception {
        loginNewAccount("Pills");
        DrugsDosageActivity dosage = launch(DrugsDosageActivity.class);
        // The title bar's right view opens the drugs list.
        assertTrue(((TitleBar) dosage.findViewById(R.id.titleBar)).getRightView().performClick());
        DrugsListActivity list = followTo(DrugsListActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        // Scrolling to the last loaded row must bring the next page in; settle lets it arrive
        // before the rows are read.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle();
        Set<String> names = new HashSet<String>();
        for (MedicineBean drug : SocialSteps.<MedicineBean>listed(list, R.id.recycler_view)) {
            // HashSet.add returns false for a name already seen, so a drug returned on both pages
            // fails here.
            assertTrue(drug.name + " listed twice", names.add(drug.name));
        }
        assertEquals(21, names.size()); // all of the seed's drugs, a page of 20 and one more
    }

    /**
     * Window coordinates let views in different parents be compared; only the y value is returned.
     */
    private static int top(View view) {
        int[] place = new int[2];
        view.getLocationInWindow(place);
        return place[1];
    }

    /** The colour of the nearest plain background under the view; the window's is white. */
    private static int backgroundBehind(View view) {
        // Walks up through View parents until a parent is not a View; only ColorDrawable
        // backgrounds count, so pictures or gradients are passed over, and white is assumed when
        // none is found.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getBackground() instanceof ColorDrawable) {
                return ((ColorDrawable) v.getBackground()).getColor();
            }
        }
        return Color.WHITE;
    }

    /**
     * The ratio is (lighter + 0.05) / (darker + 0.05), from 1 for equal colours to 21 for black
     * and white, whichever argument is the text.
     */
    private static double contrast(int a, int b) {
        double la = luminance(a);
        double lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    /**
     * Each channel is scaled to 0 to 1 and linearised, dividing by 12.92 at or below 0.03928 and
     * otherwise raising (c + 0.055) / 1.055 to 2.4, then weighted; grey 128 gives about 0.216 per
     * channel, white 1 and black 0.
     */
    private static double luminance(int color) {
        double sum = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] parts = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            double c = parts[i] / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    @Test
    public void theKeyboardKeepsOnePointReplacesALoneZeroAndRejectsZeroDosages() throws Exception {
        loginNewAccount("Careful");
        DrugsDosageActivity dosage = launch(DrugsDosageActivity.class);
        click(dosage, R.id.dosage_edit);
        DrugsDosageKeyboardActivity keyboard = (DrugsDosageKeyboardActivity) dosage.findViewById(R.id.keyboard_view);
        TextView edit = (TextView) dosage.findViewById(R.id.dosage_edit);
        // A point typed first and zeros before any other digit leave no mark: after '.', '0', '0',
        // '5' the field must read just "5".
        pressKey(keyboard, '.');
        pressKey(keyboard, '0');
        pressKey(keyboard, '0');
        pressKey(keyboard, '5');
        assertEquals("5", edit.getText().toString());
        // A second point is ignored, so "5." stays "5.".
        pressKey(keyboard, '.');
        pressKey(keyboard, '.');
        assertEquals("5.", edit.getText().toString());
        // The key 10003 turns a trailing point into "5.0".
        pressKey(keyboard, 10003);
        assertEquals("5.0", edit.getText().toString());

        click(dosage, R.id.dosage_edit);
        // -5 is Keyboard.KEYCODE_DELETE; three presses clear the three characters of "5.0" before
        // "0.0" is typed.
        pressKey(keyboard, -5);
        pressKey(keyboard, -5);
        pressKey(keyboard, -5);
        pressKey(keyboard, '0');
        pressKey(keyboard, '.');
        pressKey(keyboard, '0');
        pressKey(keyboard, 10003);
        // A zero dosage must be refused with the pet_text_941 toast and the keyboard left open.
        assertEquals(dosage.getString(R.string.pet_text_941), ShadowToast.getTextOfLatestToast());
        assertTrue(keyboard.isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWeightCheckFormShowsItsRowsAndAsksForTheBreedFirst() throws Exception {
        loginNewAccount("Slim");
        WeightManagerActivity check = launch(WeightManagerActivity.class);
        // The form is shot before any row is checked or used.
        Screens.shot(check, "weight-check");
        for (int id : new int[] {R.id.breed_layout, R.id.sex_layout, R.id.age_layout, R.id.done}) {
            Screens.assertTappable(check, id);
        }
        // Done with nothing chosen must raise the pet_text_1394 toast, and the sex row must still
        // open the gender screen afterwards.
        click(check, R.id.done);
        assertEquals(check.getString(R.string.pet_text_1394), ShadowToast.getTextOfLatestToast());
        click(check, R.id.sex_layout);
        followTo(ChoiceGenderActivity.class);
    }

    /** Taps the key with the code, as a finger on the keyboard view would. */
    private static void pressKey(DrugsDosageKeyboardActivity keyboard, int code) {
        // The first key whose primary code matches is tapped; key positions are relative to the
        // keyboard's content, so the view's padding is added to reach the key's centre.
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                float x = keyboard.getPaddingLeft() + key.x + key.width / 2f;
                float y = keyboard.getPaddingTop() + key.y + key.height / 2f;
                long time = SystemClock.uptimeMillis();
                keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
                // A DOWN and an UP 50 ms apart at the same point make one tap; settle(2) lets the
                // keyboard's handlers update the field.
                keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
                settle(2);
                return;
            }
        }
        // Reached only when no key has the code, so a wrong code fails loudly instead of doing
        // nothing.
        throw new AssertionError("no key " + code);
    }
}
