/*
 * Runs the bowl screens under Robolectric against StandInServer. A pet is added, a found bowl is
 * bound through BindBowlDeatilActivity, and the feed guide, chart, settings and limits screens are
 * checked. Bluetooth LE is switched on through the package manager and adapter shadows before any
 * screen that syncs with the bowl. The shadow adapter's LE scan callbacks play the part of finding
 * the bowl. A binding is confirmed on the server's pet record; the limits are confirmed by
 * reopening the settings screen with the same intent.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import static callara.client.android.petstar.ui.pet.Screens.findText;
import static callara.client.android.petstar.ui.pet.Screens.tapText;
import static callara.client.android.petstar.ui.pet.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.BowlInfo;
import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.Screens;
import callara.client.android.petstar.ui.shares.SocialSteps;
import callara.client.android.server.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 2 of the devices part, as far as it runs without the bowl: the bowl the Bluetooth scan found
 * is bound to a pet (the data sync that follows needs the bowl itself), then its feeding limits
 * are set and read back.
 */
public class BowlJobTest extends AppTestCase {

    @Test
    public void userBindsTheFoundBowlToAPetAndSetsItsFeedingLimits() throws Exception {
        Account account = loginNewAccount("Feeder");
        PetBean luna = Screens.addPet(account, "Luna", 205);
        // Hands the bind screen a bowl as if the scan had found it, so no Bluetooth scan runs
        // here.
        BindBowlDeatilActivity bind = openBind(luna, "FB00A1", "Luna's bowl");
        String illustration = ((TextView) bind.findViewById(R.id.tv_bind_illustration)).getText().toString();
        // The illustration text must name both the bowl and the pet.
        assertTrue(illustration, illustration.contains("Luna's bowl") && illustration.contains("Luna"));
        click(bind, R.id.btn_sure);
        // The server's pet object is polled until the bind request has set its bowlInfo.
        PetBean stored = StandInServer.state().account(account.getUid()).info.pets.get(0);
        Screens.waitFor(() -> stored.bowlInfo != null, 10);
        assertNotNull(stored.bowlInfo);
        assertEquals("FB00A1", stored.bowlInfo.id);

        // The feeding plan of the bound pet shows its figures, not the bowl's sync log, on a phone
        // with Bluetooth on, which syncs with the bowl.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        BowlMainActivity page = launch(BowlMainActivity.class);
        click(page, R.id.tv_feed_guide);
        FeedGuideActivity guide = followTo(FeedGuideActivity.class);
        assertNotNull(texts(guide.getWindow().getDecorView()), findText(guide, "Feeding range"));
        // The sync log view must stay hidden while the figures show.
        assertFalse(guide.findViewById(R.id.log).isShown());
        // The bar of the bowl's sync slides in under the title bar (Back, the pet chooser), over neither it nor the rows.
        settle();
        View bar = guide.findViewById(R.id.titleBar);
        View sync = guide.findViewById(R.id.sync_view);
        // A positive translationY means the bar has slid down; its top must then be at or below
        // the bottom of the title bar.
        assertTrue(sync.getTranslationY() > 0);
        assertTrue(Screens.top(sync) >= Screens.top(bar) + bar.getHeight());
        // The range row is the parent of the Feeding range text, and the bar must not overlap it.
        Rect range = SocialSteps.place((View) findText(guide, "Feeding range").getParent());
        assertFalse(SocialSteps.place(sync) + " over " + range, Rect.intersects(SocialSteps.place(sync), range));
        click(page, R.id.tv_statistics);

        // The same intent opens the screen twice, so the second opening reads back what the first
        // saved for this pet.
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), FeedSettingActivity.class).putExtra("petId", luna.id);
        FeedSettingActivity limits = launch(FeedSettingActivity.class, settings);
        type(limits, R.id.up_float_value, "60");
        type(limits, R.id.down_float_value, "20");
        click(limits, R.id.rightTextView);
        // The title bar's right text saves, and the screen finishing shows that the save was
        // accepted.
        assertTrue(limits.isFinishing());
        settle();
        FeedSettingActivity again = launch(FeedSettingActivity.class, settings);
        settle();
        // Values are compared as floats within 0.5, so a field showing 60 or 60.0 passes.
        assertEquals(texts(again.getWindow().getDecorView()), 60f,
                Float.parseFloat(((TextView) again.findViewById(R.id.up_float_value)).getText().toString()), 0.5f);
        assertEquals(20f, Float.parseFloat(((TextView) again.findViewById(R.id.down_float_value)).getText().toString()), 0.5f);
    }

    /** A feeding limit left empty is refused: the screen stays open and nothing is saved. */
    @Test
    public void userLeavesAFeedingLimitEmptyAndNothingIsSaved() throws Exception {
        Account account = loginNewAccount("Planner");
        PetBean luna = Screens.addPet(account, "Luna", 205);
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), FeedSettingActivity.class).putExtra("petId", luna.id);
        FeedSettingActivity limits = launch(FeedSettingActivity.class, settings);
        // The shown value is kept so that reopening can be checked to show it unchanged.
        String down = ((TextView) limits.findViewById(R.id.down_float_value)).getText().toString();
        type(limits, R.id.down_float_value, "");
        click(limits, R.id.rightTextView);
        // Saving with an empty field keeps the screen open and shows this string resource as a
        // toast.
        assertFalse(limits.isFinishing());
        assertEquals(limits.getString(R.string.pet_text_2117), ShadowToast.getTextOfLatestToast());
        FeedSettingActivity again = launch(FeedSettingActivity.class, settings);
        // Reopening shows the earlier value, which shows that nothing was saved.
        assertEquals(down, ((TextView) again.findViewById(R.id.down_float_value)).getText().toString());
    }

    /**
     * From the bowl page: a pet without a bowl opens the bind screen, which offers the bowl the
     * scan finds; the settings show their labels.
     */
    @Test
    public void userOpensTheBindScreenFindsABowlAndSeesTheLabelledSettings() throws Exception {
        Account account = loginNewAccount("Scanner");
        Screens.addPet(account, "Milo", 205);
        // A phone with Bluetooth LE, which the bind screen needs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();

        BowlMainActivity page = launch(BowlMainActivity.class);
        tapText(page, "Milo");
        BindBowlActivity bind = followTo(BindBowlActivity.class);
        assertFalse(bind.isFinishing());
        // A device with this name is delivered straight to the scan callback the bind screen
        // registered, with an empty scan record; only the name is checked afterwards.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("bowl-FB00B2");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
        settle();
        assertNotNull(texts(bind.getWindow().getDecorView()), findText(bind, "bowl-FB00B2"));

        // The settings open from the bowl page, which is still alive behind the bind screen.
        click(page, R.id.img_setting);
        BowlSettingActivity settings = followTo(BowlSettingActivity.class);
        String shown = texts(settings.getWindow().getDecorView());
        for (String label : new String[]{"Grams (g)", "Pounds (lb)", "Alert me when my pet eats unusually", "Connect to the bowl automatically"}) {
            assertNotNull(shown, findText(settings, label));
        }
    }

    /**
     * With the unit set to pounds, the feeding record chart names pounds in its header, and the bar
     * of the bowl's sync slides in under the title bar without covering that header.
     */
    @Test
    public void userSetsPoundsAndSeesTheFeedingRecordChartWhileTheBowlSyncs() throws Exception {
        Account account = loginNewAccount("Weigher");
        PetBean rex = Screens.addPet(account, "Rex", 205);
        // The bind must reach the server before Bluetooth is turned on and the page opens.
        click(openBind(rex, "FB00C3", "Rex's bowl"), R.id.btn_sure);
        Screens.waitFor(() -> StandInServer.state().account(account.getUid()).info.pets.get(0).bowlInfo != null, 10);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        BowlMainActivity page = launch(BowlMainActivity.class);
        click(page, R.id.img_setting);
        // Tapping the pound label chooses pounds, so the chart opened next from the page must
        // carry the pound unit string in its header.
        click(followTo(BowlSettingActivity.class), R.id.unit_pound_label);
        click(page, R.id.tv_statistics);
        BowlFeedActivity chart = followTo(BowlFeedActivity.class);

        String header = ((TextView) chart.findViewById(R.id.feed_pram)).getText().toString();
        assertTrue(header, header.contains(chart.getString(R.string.pet_text_2011)));
        View sync = chart.findViewById(R.id.sync_view);
        assertTrue(sync.getTranslationY() > 0);
        Rect bar = SocialSteps.place(sync);
        // The bar's top must equal the title bar's bottom exactly, a stricter check than the one
        // in the feed guide test.
        assertEquals(SocialSteps.place(chart.findViewById(R.id.titleBar)).bottom, bar.top);
        // The header checked is the parent of the date view.
        assertFalse(bar + " covers the header", Rect.intersects(bar, SocialSteps.place((View) chart.findViewById(R.id.date).getParent())));
    }

    /** The feeding record chart looks for the bowl over Bluetooth; leaving the chart stops that search. */
    @Test
    public void userLeavesTheFeedingRecordChartAndTheBowlSearchStops() throws Exception {
        Account account = loginNewAccount("Leaver");
        PetBean rex = Screens.addPet(account, "Rex", 205);
        click(openBind(rex, "FB00D4", "Rex's bowl"), R.id.btn_sure);
        Screens.waitFor(() -> StandInServer.state().account(account.getUid()).info.pets.get(0).bowlInfo != null, 10);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();

        click(launch(BowlMainActivity.class), R.id.tv_statistics);
        BowlFeedActivity chart = followTo(BowlFeedActivity.class);
        // While the chart is open, at least one LE scan callback must be registered.
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Back closes the chart.
        chart.finish();
        // After finish the scan callbacks must be gone, so the chart stops scanning on its way
        // out.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    /** The bind screen, offering the pet the bowl that the scan found. */
    private static BindBowlDeatilActivity openBind(PetBean pet, String id, String name) {
        // Only id and name are set on the bowl; it goes to the bind screen as an extra alongside
        // the pet.
        BowlInfo found = new BowlInfo();
        found.id = id;
        found.name = name;
        return launch(BindBowlDeatilActivity.class, new Intent(RuntimeEnvironment.getApplication(), BindBowlDeatilActivity.class)
                .putExtra("petBean", pet).putExtra("bowlInfo", found));
    }
}
