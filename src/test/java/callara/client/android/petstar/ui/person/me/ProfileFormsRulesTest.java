package callara.client.android.petstar.ui.person.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.server.StandInServer;
import callara.client.android.uilibrary.titlebar.TitleBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the profile forms refuse before anything is sent: an age with no birthday chosen, an
 * address or an authentication request with a phone number that is not a mobile number's
 * eleven digits, an identity card number of the wrong length.
 */
public class ProfileFormsRulesTest extends AppTestCase {

    @Test
    public void ageIsNotSavedBeforeABirthdayIsChosen() throws Exception {
        long uid = loginNewAccount("Toby's owner").getUid();
        // Only the age checkbox is toggled and no birthday is picked, so saving must be refused.
        EditAgeActivity age = launch(EditAgeActivity.class);
        ((android.widget.CompoundButton) age.findViewById(R.id.age_checkbox)).toggle();
        save(age);

        assertEquals(age.getString(R.string.pet_text_469), ShadowToast.getTextOfLatestToast());
        assertFalse(age.isFinishing());
        // A new account's birthday on the server stays 0, which shows that no save request changed
        // it.
        assertEquals(0L, StandInServer.state().account(uid).info.user.birthday);
    }

    @Test
    public void formsRefuseAShortPhoneNumberAndAWrongIdentityCard() throws Exception {
        loginNewAccount("Bella's owner");
        EditReceiveAddressActivity address = launch(EditReceiveAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditReceiveAddressActivity.class).putExtra("isAdd", true));
        type(address, R.id.name_edit, "Ann Lee");
        // Ten digits is one short of a mobile number, so this field alone trips the check while
        // the other fields are filled.
        type(address, R.id.mobile_edit, "1391234567");
        type(address, R.id.address_edit, "3 Hill Street");
        type(address, R.id.city_edit, "Shanghai");
        save(address);
        assertEquals(address.getString(R.string.pet_text_1299), ShadowToast.getTextOfLatestToast());
        assertFalse(address.isFinishing());

        EditAuthenticationActivity authentication = launch(EditAuthenticationActivity.class);
        type(authentication, R.id.name_edit, "Ann Lee");
        type(authentication, R.id.mobile_edit, "13912345678");
        // Ten characters is too short for an identity card number, while the name and the
        // eleven-digit mobile pass.
        type(authentication, R.id.identityCard_edit, "1101011990");
        click(authentication, R.id.submit);
        assertEquals(authentication.getString(R.string.pet_text_656), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Saves as a user would, by tapping the title bar's right view, then settles so the toast and
     * any finish have happened before the checks.
     */
    private static void save(Activity activity) {
        ((TitleBar) activity.findViewById(R.id.titleBar)).getRightView().performClick();
        settle();
    }
}
