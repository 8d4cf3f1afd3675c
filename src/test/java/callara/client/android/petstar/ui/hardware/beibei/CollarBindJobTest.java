/*
 * Runs the collar screens under Robolectric with native graphics. A logged-in account adds a pet,
 * binds a collar through the guide and the scan screen, and the tests then open the collar page's
 * entries. bindCollar is the shared path: it follows the guide to CaptureActivity, gives it a PNG
 * made by qrCode instead of a camera frame, and waits for the scan to finish. It then hands each
 * result back up the chain so the collar page sees the binding. What was stored is confirmed by
 * reading StandInServer state directly.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import static callara.client.android.petstar.ui.pet.Screens.returnResult;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.qrcode.CaptureActivity;
import callara.client.android.server.StandInServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1 of the devices part, as far as it runs without the collar: the collar is bound to a pet by
 * its QR code. The camera is a device, so the scan screen reads the code from a picture of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollarBindJobTest extends AppTestCase {

    @Test
    public void userBindsACollarToAPetByItsQrCode() throws Exception {
        Account account = loginNewAccount("Walker");
        // The pet exists before the collar page opens, so bindCollar can tap it by name.
        PetBean rex = Screens.addPet(account, "Rex", 101);
        bindCollar("Rex", "BB20170001");

        // The server's first pet must still be the same pet, and it must now carry device info.
        PetBean stored = StandInServer.state().account(account.getUid()).info.pets.get(0);
        assertEquals(rex.id, stored.id);
        assertNotNull(stored.deviceInfo);
        // The latest dialog shown after binding must name the pet.
        String dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains("Rex"));
    }

    /**
     * The collar page's entries show their words, and each opens a screen whose list, map or walk
     * area has room beside the pet chooser (the map itself has no device here).
     */
    @Test
    public void userOpensTheCollarsHealthTrackLocationAndWalkScreens() throws Exception {
        Account account = loginNewAccount("Runner");
        PetBean bolt = Screens.addPet(account, "Bolt", 101);
        bindCollar("Bolt", "BB20170002");
        HardwareMainActivity main = launch(HardwareMainActivity.class);

        tapText(main, "Health");
        PetHealthActivity health = followTo(PetHealthActivity.class);
        RecyclerView list = health.findViewById(R.id.list);
        // Both height and child count are checked, so an empty list or a collapsed one fails.
        assertTrue("health list is " + list.getHeight() + " px high", list.getHeight() > 0 && list.getChildCount() > 0);

        tapText(main, "Track");
        HardwareTrackActivity track = followTo(HardwareTrackActivity.class);
        assertTrue(track.findViewById(R.id.mapview).getHeight() > 0);

        tapText(main, "Pet location");
        HardwareLocationActivity location = followTo(HardwareLocationActivity.class);
        assertTrue(location.findViewById(R.id.mapview).getHeight() > 0);

        tapText(main, "Start a walk");
        HardwareWalkActivity walk = followTo(HardwareWalkActivity.class);
        assertTrue(walk.findViewById(R.id.walk_content).getHeight() > 0);
        // A null from findText means no Fence text is on the walk screen; the message lists the
        // screen's texts.
        assertNotNull(texts(walk.getWindow().getDecorView()), Screens.findText(walk, "Fence"));
        // the walk starts from the collar's place, which it has from the moment it is bound
        Screens.waitFor(() -> HardwarePreferencesStore.getLastWalkPetLocation(account, bolt.id) != null
                || "Could not get the data".equals(ShadowToast.getTextOfLatestToast()), 20);
        // The wait ends on either a stored location or the error toast; these two asserts then
        // tell which one it was.
        assertNotEquals("Could not get the data", ShadowToast.getTextOfLatestToast());
        assertNotNull("the walk has no place of the collar", HardwarePreferencesStore.getLastWalkPetLocation(account, bolt.id));
    }

    /** On the walk screen, Back closes the fence settings the user opened, and asks nothing about ending the walk. */
    @Test
    public void userClosesTheFenceSettingsOfAWalkWithBack() throws Exception {
        Account account = loginNewAccount("Strider");
        Screens.addPet(account, "Dash", 101);
        bindCollar("Dash", "BB20170004");
        tapText(launch(HardwareMainActivity.class), "Start a walk");
        HardwareWalkActivity walk = followTo(HardwareWalkActivity.class);
        tapText(walk, "Fence");
        settle();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Back must leave the same dialog as the latest shown and keep the activity open. Any new
        // dialog fails assertSame.
        walk.onBackPressed();
        settle();
        assertSame(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), shown, ShadowDialog.getLatestDialog());
        assertFalse(walk.isFinishing());
    }

    /** The pet's location screen names the collar's place: its city, and its street below. */
    @Test
    public void userSeesTheCityAndStreetOfTheCollarsPlace() throws Exception {
        Account account = loginNewAccount("Finder");
        Screens.addPet(account, "Zip", 101);
        bindCollar("Zip", "BB20170003");
        HardwareMainActivity main = launch(HardwareMainActivity.class);
        tapText(main, "Pet location");
        HardwareLocationActivity location = followTo(HardwareLocationActivity.class);
        // once the collar's place is shown, the user locates the pet again
        Screens.waitFor(() -> location.findViewById(R.id.type).isShown(), 20);
        tapText(location, "My pet");
        TextView city = location.findViewById(R.id.city);
        TextView street = location.findViewById(R.id.address);
        // The city is filled in asynchronously, so the wait allows it a limit of 40 before the
        // exact values are checked.
        Screens.waitFor(() -> city.getText().length() > 0, 40);
        assertEquals("Shanghai", city.getText().toString());
        assertEquals("1 Harbour Street", street.getText().toString());
    }

    /** Binds the collar with this serial number to the named pet from the collar page, by a picture of its QR code. */
    private static void bindCollar(String petName, String serial) throws Exception {
        // Each screen is reached with followTo from the one before, so the order main, guide, scan
        // must match the app's navigation.
        HardwareMainActivity main = launch(HardwareMainActivity.class);
        tapText(main, petName);
        HardwareBindIllustrationActivity guide = followTo(HardwareBindIllustrationActivity.class);
        click(guide, R.id.bind_button);
        CaptureActivity scan = followTo(CaptureActivity.class);
        // A file URI is handed over as if the user had picked a picture. The serial is inside the
        // encoded text, so each test uses its own serial.
        scan.onPickerImage(Uri.fromFile(qrCode("http://www.example.com/device?sn=" + serial + "&code=8842")));
        // A finishing scan screen means the code was read and accepted; otherwise the assert shows
        // the latest toast as the reason.
        Screens.waitFor(scan::isFinishing, 20);
        assertTrue(ShadowToast.getTextOfLatestToast(), scan.isFinishing());
        // Results are returned innermost first, scan to guide and then guide to main, as a real
        // back stack would deliver them.
        returnResult(scan, guide);
        returnResult(guide, main);
        settle();
    }

    /** A picture of a QR code holding the text, as a photo of the collar's label would be. */
    public static File qrCode(String text) throws Exception {
        // Encodes at 240 by 240 and copies each module to one pixel: opaque black where set,
        // opaque white where clear.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // The cache file name never changes, so each call overwrites the previous picture. PNG is
        // lossless, so the quality argument 100 does not change the result.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qrcode.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
