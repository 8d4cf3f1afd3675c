/*
 * Tests the diamond charge flow, from the list of charges through the pay screen to the result it
 * reports. Each case checks the toast, that the screen finishes, and its result code, and the
 * unpaid case also checks that the wallet's diamond count stays 0.
 */
package callara.client.android.petstar.ui.pay;

import static callara.client.android.petstar.ui.face.CommerceScreens.clickRow;
import static callara.client.android.petstar.ui.face.CommerceScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.switfpass.pay.lib.PayHandler;

import callara.client.android.library.account.Account;
import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.server.CommerceState;
import callara.client.android.server.StandInServer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Diamonds: the user chooses a charge and a way to pay; the payment comes back unpaid and the app
 * says so, adding no diamonds.
 */
public class DiamondJobTest extends AppTestCase {

    @Test
    public void aChargeThatComesBackUnpaidIsReportedAndAddsNothing() throws Exception {
        Account me = loginNewAccount("Dana");

        DiamondChargeActivity charges = launch(DiamondChargeActivity.class);
        // A new account starts with a diamond balance of 0.
        assertEquals("0", ((TextView) charges.findViewById(R.id.value)).getText().toString());
        RecyclerView list = (RecyclerView) charges.findViewById(R.id.diamond_charge_list);
        // getDataCount counts the adapter's data items, so the list must offer three charges.
        assertEquals(3, ((CommonRcvAdapter<?>) list.getAdapter()).getDataCount());
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("60 Diamonds"));

        // The first row is the 60-diamond charge, and its goods id must reach the pay screen as
        // the goodsId extra.
        clickRow(list, 0);
        PayActivity pay = followTo(PayActivity.class);
        assertEquals("diamond-60", pay.getIntent().getStringExtra("goodsId"));
        List<String> ways = texts(pay.findViewById(android.R.id.content));
        assertTrue(ways.toString(), ways.containsAll(Arrays.asList("Pay with Alipay", "Pay by phone bill", "Pay with WeChat")));
        // Alipay comes back unpaid here, so the screen must toast, finish with RESULT_CANCELED and
        // add nothing.
        click(pay, R.id.alipay_layout);

        assertEquals(pay.getString(R.string.pet_text_2166), ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        // The wallet is read by the user's uid from the server's commerce state, not from the app.
        assertEquals(0, CommerceState.of(StandInServer.state()).wallet(me.getUid()).diamond);
    }

    @Test
    public void aPaymentReportedPaidFinishesWithSuccess() throws Exception {
        loginNewAccount("Dora");
        PayActivity pay = launch(PayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("goodsId", "diamond-300"));
        // The paid flag is shared through the PayHandler instance, so it is reset in finally to
        // keep later tests unpaid.
        PayHandler.getInstance().setPaidForTest(true);
        try {
            click(pay, R.id.wechatpay_layout);
        } finally {
            PayHandler.getInstance().setPaidForTest(false);
        }

        assertEquals(pay.getString(R.string.pet_text_2165), ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // A paid result must finish the screen with RESULT_OK, after the success toast checked
        // above.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }
}
