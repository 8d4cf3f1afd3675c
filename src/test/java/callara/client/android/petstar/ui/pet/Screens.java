/*
 * Static helpers that the pet, notice and QR code tests share, used to drive Robolectric screens
 * as a user would and to check what the screens draw. Lookups walk the view tree from a window's
 * decor view, and taps climb from the found view to the nearest list or clickable ancestor.
 * Results between screens are passed by hand through Robolectric shadows. Pets are seeded through
 * PetController while AppTestCase.settle runs the app until the listener answers. Views drawn into
 * bitmaps back the screenshots, contrast checks and touch-size checks.
 */
package callara.client.android.petstar.ui.pet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.AppTestCase;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;

/**
 * What the pets and devices job tests do on screens beyond AppTestCase: tap a row by the text it
 * shows, hand a finished screen's result back to the screen that started it, and tap a button of
 * the pop-up shown last.
 */
public final class Screens {

    /**
     * Not instantiable; every member is static.
     */
    private Screens() {
    }

    /** The shown view under root whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        // Matches by content, so styled text with the same characters matches too. Hidden views
        // are skipped, and the first match in depth-first child order wins.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches the activity's whole window, starting from its decor view.
     */
    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the row or button that shows the text, as a finger would (a list row through its list). */
    public static void tapText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows \"" + text + "\"; shown: " + texts(root), view);
        // Climbs from the text view toward the root. A list parent turns the tap into an item
        // click at the view's position; otherwise the first view with a click listener, or the
        // topmost view, gets performClick.
        while (true) {
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                // performItemClick returns true only when the list has an item click listener, so
                // a list with none fails here.
                assertTrue(list.performItemClick(view, position, list.getItemIdAtPosition(position)));
                return;
            }
            // A parent that is not a View means the top has been reached, so a text with no
            // clickable ancestor is clicked itself and fails if nothing handles it.
            if (view.hasOnClickListeners() || !(parent instanceof View)) {
                assertTrue("\"" + text + "\" cannot be tapped", view.performClick());
                return;
            }
            view = (View) parent;
        }
    }

    /** The texts shown under root, for a failure's message. */
    public static String texts(View root) {
        // A hidden text view adds nothing, so the message lists only what a user could read, each
        // text in brackets.
        if (root instanceof TextView) {
            return root.isShown() ? "[" + ((TextView) root).getText() + "]" : "";
        }
        StringBuilder texts = new StringBuilder();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    public static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /** Hands the result the finished screen set back to the screen that started it for a result. */
    public static void returnResult(Activity finished, Activity caller) {
        // A screen that has not called finish is refused, because its result is not yet final.
        assertTrue(finished.getClass().getSimpleName() + " did not finish", finished.isFinishing());
        // Robolectric matches this Intent, by the finished screen's class, against the caller's
        // started-for-result Intents to find the request code. It then delivers the finished
        // screen's result code and data.
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The view of the pop-up window shown last. */
    public static View popup() {
        // Only the most recently shown pop-up is reachable, so call this right after the action
        // that opens it.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no pop-up was shown", window);
        return window.getContentView();
    }

    /** Adds a pet to the account through the app's PetController, as the add-pet screen does. */
    public static PetBean addPet(Account account, String name, long breedId) {
        // One-slot arrays let the anonymous listener write its outcome where the waiting loop can
        // read it.
        final ClientException[] error = new ClientException[1];
        final boolean[] done = new boolean[1];
        // Apart from the account, name and breed id, the arguments are fixed seed values.
        PetController.getInstance().addPet(account, name, "http://www.web-release.example/seed/breed-" + breedId + ".png",
                1, breedId, "2023-5-20", null, new Listener<Boolean>() {
                    @Override
                    public void onComplete(Controller controller) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        error[0] = e;
                        done[0] = true;
                    }
                });
        // Runs the app in small settle steps until the listener answers or about 20 seconds have
        // passed.
        for (long end = System.currentTimeMillis() + 20000L; !done[0] && System.currentTimeMillis() < end; ) {
            AppTestCase.settle(1);
        }
        assertTrue("adding the pet did not answer", done[0]);
        if (error[0] != null) {
            // The exception's detail goes into the message, so a refusal shows its reason.
            throw new AssertionError("adding the pet failed: " + error[0].getDetail());
        }
        // the app writes the server's list to the login account, which each save replaces
        for (PetBean pet : AccountManager.getInstance().getLoginAccount().getPets()) {
            // The first listed pet with that name is returned, so with duplicate names the earlier
            // one wins.
            if (name.equals(pet.name)) {
                return pet;
            }
        }
        throw new AssertionError("the account does not list the added pet");
    }

    /** Lets the app run until the condition holds, for at most about the given seconds. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, int seconds) {
        // The condition is checked once more after the loop, so the result reflects the last
        // settle and not just the deadline.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppTestCase.settle(1);
        }
        return condition.getAsBoolean();
    }


    /** A small PNG picture file, as the camera or the gallery would hand one back. */
    public static File pictureFile(String name) throws Exception {
        // A plain one-colour 64 x 64 bitmap is enough for screens that only need an image they can
        // decode.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3A7BD5);
        // Written to the app's cache directory; a second call with the same name overwrites the
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Writes a PNG of the screen under target/screens/pets/, to look at. */
    public static void shot(Activity activity, String name) throws Exception {
        // The decor view must already be laid out, because createBitmap throws on a width or
        // height of 0.
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs leaves an existing folder as
        // it is.
        File dir = new File("target/screens/pets");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The view's top in its window, in pixels. */
    public static int top(View view) {
        int[] at = new int[2];
        // Window coordinates let the tops of views in different parents be compared.
        view.getLocationInWindow(at);
        return at[1];
    }

    /** Fails unless the view's text colour stands out (4.5 : 1) from what the window paints at the view's left edge. */
    public static void assertReadable(TextView view) {
        View root = view.getRootView();
        android.graphics.Bitmap window = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(window));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Samples one pixel 2 px in from the view's left edge, halfway down its height.
        int under = window.getPixel(at[0] + 2, at[1] + view.getHeight() / 2);
        // Each luminance gets 0.05 added and the lighter is divided by the darker; for example,
        // white on black gives 1.05 / 0.05 = 21.
        double a = android.graphics.Color.luminance(under) + 0.05;
        double b = android.graphics.Color.luminance(view.getCurrentTextColor()) + 0.05;
        double contrast = Math.max(a, b) / Math.min(a, b);
        assertTrue("\"" + view.getText() + "\" contrast " + contrast, contrast >= 4.5);
    }

    /** Fails unless the view shows on screen, a finger can hit it (24dp each way) and it shows a word or art. */
    public static void assertTappable(View view) {
        // Uses the resource entry name when the view has an id, so failure messages name the view
        // readably.
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        // 24dp in pixels: 24 px at density 1, 72 px at density 3.
        float min = 24 * view.getResources().getDisplayMetrics().density;
        assertTrue(name + " is " + view.getWidth() + " x " + view.getHeight() + " px",
                view.getWidth() >= min && view.getHeight() >= min);
        // More than 2 characters are needed, because an empty shown text view still yields the two
        // brackets from texts. Without text, a background or an image drawable counts as art.
        assertTrue(name + " shows no word or art", texts(view).length() > 2 || view.getBackground() != null
                || view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null);
    }

    public static void assertTappable(Activity activity, int id) {
        View view = activity.findViewById(id);
        // When the screen lacks the view, this fails with the id's name rather than a
        // NullPointerException.
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        assertTappable(view);
    }
}
