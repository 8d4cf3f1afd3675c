package callara.client.android.petstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A picture uploaded through the Qiniu SDK (over HTTPS, through the stand-in's TLS front) while the
 * whole app runs; the URL that comes back serves its bytes.
 */
public class UploadUnderAppTest extends AppTestCase {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void uploadsAPictureUnderTheApp() throws Exception {
        Account account = loginNewAccount("Lucky's owner");
        File picture = mFolder.newFile("avatar.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
        byte[] bytes = Files.readAllBytes(picture.toPath());

        final UploadFileResultBean[] result = new UploadFileResultBean[1];
        final ClientException[] error = new ClientException[1];
        final boolean[] done = new boolean[1];
        UploadController.getInstance().uploadFile(account, UploadController.TYPE_IMAGE, UploadController.SERVICE_TYPE_COMMON,
                picture.getAbsolutePath(), new Listener<UploadFileResultBean>() {
                    @Override
                    public void onNext(Controller controller, UploadFileResultBean bean) {
                        result[0] = bean;
                    }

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
        long end = System.currentTimeMillis() + 30000L;
        while (!done[0] && System.currentTimeMillis() < end) {
            settle(1);
        }

        assertTrue("no answer from the upload", done[0]);
        assertNull(error[0] == null ? null : error[0].getCode() + " " + error[0].getDetail(), error[0]);
        try (InputStream in = new URL(result[0].url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
            }
            assertArrayEquals(bytes, out.toByteArray());
        }
    }
}
