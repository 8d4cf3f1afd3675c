/*
 * Checks the own-code screen and the scan screen together under native graphics. The code screen,
 * opened with isMe, draws the logged-in user's code and shows their nickname and uid. The scan
 * screen is then given a picture file through its picker callback. The test needs the code screen
 * to have saved its picture as qrcode.jpg in the account's image cache directory before the scan.
 * The decoded uid must then arrive in the extras of the user space screen that is started.
 */
package callara.client.android.petstar.ui.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.person.UserSpaceActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 5 of the devices part: the user's own QR code is shown, and scanning it (the camera is a
 * device, so the scan screen reads the saved picture of the code) opens that user's space.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeJobTest extends AppTestCase {

    @Test
    public void userShowsTheirCodeAndScanningItOpensTheirSpace() throws Exception {
        Account account = loginNewAccount("Coder");
        QRcodeActivity code = launch(QRcodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QRcodeActivity.class).putExtra("isMe", true));
        // Waits up to about 10 seconds for the code image to be set, because drawing it is not
        // immediate.
        Screens.waitFor(() -> ((ImageView) code.findViewById(R.id.qrcode)).getDrawable() != null, 10);
        assertEquals("Coder", ((TextView) code.findViewById(R.id.nickname)).getText().toString());
        assertEquals(String.valueOf(account.getUid()), ((TextView) code.findViewById(R.id.uid)).getText().toString());
        assertNotNull(((ImageView) code.findViewById(R.id.qrcode)).getDrawable());

        click(code, R.id.scan_text);
        CaptureActivity scan = followTo(CaptureActivity.class);
        // This is the file the code screen is expected to have saved; the scan needs it to be on
        // disk already.
        File saved = new File(account.getFileStoreManager().getImageProcessCacheDir(), "qrcode.jpg");
        scan.onPickerImage(Uri.fromFile(saved));
        Screens.waitFor(scan::isFinishing, 10);
        assertTrue(scan.isFinishing());
        // The scan screen finishes after starting the user space, so the next started Intent is
        // checked for its class and its uid extra, which reads as 0 when missing.
        Intent space = nextStartedActivity();
        assertEquals(UserSpaceActivity.class.getName(), space.getComponent().getClassName());
        assertEquals(account.getUid(), space.getLongExtra("uid", 0));
    }
}
