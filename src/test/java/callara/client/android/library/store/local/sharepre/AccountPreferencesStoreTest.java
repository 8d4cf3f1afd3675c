/*
 * Checks that the per-account preference stores keep one account's values apart from another's,
 * under a Robolectric run of StoreTestApplication. The two accounts differ only in uid, 21 and 22,
 * so a value read back for the wrong account shows the stores key by account. The tests cover a
 * fence radius and its switch per pet, the walk pet last chosen, and the language, which reads the
 * device locale until the account saves its own.
 */
package callara.client.android.library.store.local.sharepre;

import static org.junit.Assert.assertEquals;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.StoreTestApplication;
import callara.client.android.library.account.Account;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApplication.class)
public class AccountPreferencesStoreTest {

    private final Account mOwner = Account.newAccount(21L);
    private final Account mOther = Account.newAccount(22L);

    @Test
    public void eachAccountKeepsItsOwnHardwareSettings() {
        HardwarePreferencesStore.saveFenceByPetId(mOwner, 5L, 300);
        HardwarePreferencesStore.saveFenceEnableByPetId(mOwner, 5L, true);

        assertEquals(300, HardwarePreferencesStore.getFenceByPetId(mOwner, 5L));
        assertEquals(true, HardwarePreferencesStore.getFenceEnableByPetId(mOwner, 5L));
        // nothing stored reads -1, so the controller falls back to its default radius
        assertEquals(-1, HardwarePreferencesStore.getFenceByPetId(mOther, 5L));
        // The same account with another pet id reads nothing either, so the pet id is part of the
        // key as well as the account.
        assertEquals(-1, HardwarePreferencesStore.getFenceByPetId(mOwner, 6L));
        // An unset switch reads false, for the other account as much as for an unknown pet.
        assertEquals(false, HardwarePreferencesStore.getFenceEnableByPetId(mOther, 5L));
    }

    @Test
    public void deletingAWalkPetForgetsItAsTheChosenOne() {
        HardwarePreferencesStore.saveLastChoiceWalkPets(mOwner, Arrays.asList(5L, 6L));
        HardwarePreferencesStore.saveLastChoiceWalkPet(mOwner, 5L);
        HardwarePreferencesStore.saveLastChoiceWalkPet(mOther, 5L);

        // Deleting pet 6, which is not the chosen one, leaves the choice at 5; deleting 5 then
        // clears it to 0, while the other account's choice of 5 stays.
        HardwarePreferencesStore.deleteLastChoiceWalkPet(mOwner, 6L);
        assertEquals(5L, HardwarePreferencesStore.getLastChoiceWalkPet(mOwner));
        HardwarePreferencesStore.deleteLastChoiceWalkPet(mOwner, 5L);
        assertEquals(0L, HardwarePreferencesStore.getLastChoiceWalkPet(mOwner));
        assertEquals(5L, HardwarePreferencesStore.getLastChoiceWalkPet(mOther));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void languageFollowsTheDeviceUntilTheAccountChoosesOne() {
        // With the zh-rTW qualifier, the device locale reads back as "zh-tw": lower case, with a
        // hyphen and no r.
        assertEquals("zh-tw", LanguagePreferencesStore.getLocaleLanguage(mOwner, BaseApplication.app));

        LanguagePreferencesStore.saveLanguageLocale(mOwner, "en");
        assertEquals("en", LanguagePreferencesStore.getLocaleLanguage(mOwner, BaseApplication.app));
        assertEquals("zh-tw", LanguagePreferencesStore.getLocaleLanguage(mOther, BaseApplication.app));
    }
}
