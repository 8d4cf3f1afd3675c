/*
 * Drives a push text message through XGPushReceiver into a shown notice, then plays the notice's
 * tap by launching the intent its PendingIntent holds. An account is logged in, and its notice
 * setting stored on the login account, before the message comes. The test passes only when the
 * app, after the bridge screen, goes on to start ThemeListActivity.
 */
package callara.client.android.petstar.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tencent.android.tpush.XGPushTextMessage;

import callara.client.android.library.account.Account;
import callara.client.android.library.push.XGPushReceiver;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.ui.setting.theme.ThemeListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message that arrives while the app is in the background shows a notice; tapping it opens
 * the message's screen through NotifitionBridgeActivity and the app's command handlers.
 */
public class PushMessageJobTest extends AppTestCase {

    @Test
    public void tappingAPushNoticeOpensItsScreen() throws Exception {
        Account account = loginNewAccount("Notified");
        account.setNoticeSetting(1 << 5); // notices on, as the message notice screen sets them
        account.updateToLoginAccount();

        // Calls the receiver directly, as the push library would on delivery; the custom content's
        // p1 field names the screen to open.
        new XGPushReceiver().onTextMessage(RuntimeEnvironment.getApplication(),
                new XGPushTextMessage("New skins", "Three new skins are out", "{\"p1\":\"youchong://theme/list\"}"));
        settle(30);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is looked up by the id 2320, so a notice posted under any other id is not
        // found.
        Notification notice = shadowOf(manager).getNotification(2320);
        assertNotNull("no notice shown", notice);
        // Robolectric keeps the intent a PendingIntent wraps; launching it stands for the user's
        // tap.
        launch(NotifitionBridgeActivity.class, shadowOf(notice.contentIntent).getSavedIntent());
        settle(20);

        // Fails unless ThemeListActivity is among the screens started after the bridge.
        followTo(ThemeListActivity.class);
    }
}
