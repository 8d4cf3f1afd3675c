/*
 * Stores and reads per-account screen choices and collar settings through the account's
 * preferences store manager, all under the Constant.HARDWARE group. Every method is a static
 * one-line wrapper around one key, except deleteLastChoiceWalkPet. That method reads the
 * comma-joined walk list, rewrites it without one pet, and then also forgets that pet as the
 * single walk choice. Keys built with a pet id keep a separate value for each pet. For example,
 * pet 42's fence radius is stored under "fence_42".
 */
package callara.client.android.library.store.local.sharepre;

import android.text.TextUtils;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.SettingNoticeBean;
import callara.client.android.library.http.bean.PetLocationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-account choices and settings of the collar screens, held in the hardware store. Fence
 * radii read -1 when none is stored, so the callers can fall back to their default.
 */
public class HardwarePreferencesStore {

    /**
     * Only static helpers are offered, so no instance is ever made.
     */
    private HardwarePreferencesStore() {
    }

    /**
     * Health, location, track, walk and blue walk choices each use their own key, so choosing a
     * pet on one screen leaves the others unchanged.
     */
    public static void saveLastChoiceHealthPet(Account account, long petId) {
        account.getPreferencesStoreManager().saveLongCacheByAccount(petId, Constant.HARDWARE, "last_choice_health_pet");
    }

    public static long getLastChoiceHealthPet(Account account) {
        return account.getPreferencesStoreManager().getLongCacheByAccount(Constant.HARDWARE, "last_choice_health_pet");
    }

    /**
     * Removes only the health choice key. Every other choice stays stored.
     */
    public static void clearLastChoiceHealthPet(Account account) {
        account.getPreferencesStoreManager().clearCacheByAccount(Constant.HARDWARE, "last_choice_health_pet");
    }

    public static void saveLastChoiceLocationPet(Account account, long petId) {
        account.getPreferencesStoreManager().saveLongCacheByAccount(petId, Constant.HARDWARE, "last_choice_location_pet");
    }

    public static long getLastChoiceLocationPet(Account account) {
        return account.getPreferencesStoreManager().getLongCacheByAccount(Constant.HARDWARE, "last_choice_location_pet");
    }

    public static void clearLastChoiceLocationPet(Account account) {
        account.getPreferencesStoreManager().clearCacheByAccount(Constant.HARDWARE, "last_choice_location_pet");
    }

    public static void saveLastChoiceTrackPet(Account account, long petId) {
        account.getPreferencesStoreManager().saveLongCacheByAccount(petId, Constant.HARDWARE, "last_choice_track_pet");
    }

    public static long getLastChoiceTrackPet(Account account) {
        return account.getPreferencesStoreManager().getLongCacheByAccount(Constant.HARDWARE, "last_choice_track_pet");
    }

    public static void clearLastChoiceTrackPet(Account account) {
        account.getPreferencesStoreManager().clearCacheByAccount(Constant.HARDWARE, "last_choice_track_pet");
    }

    /**
     * The pet last chosen on the electric fence screen.
     */
    public static void saveLastChoiceWalkPet(Account account, long petId) {
        account.getPreferencesStoreManager().saveLongCacheByAccount(petId, Constant.HARDWARE, "last_choice_walk_pet");
    }

    public static long getLastChoiceWalkPet(Account account) {
        return account.getPreferencesStoreManager().getLongCacheByAccount(Constant.HARDWARE, "last_choice_walk_pet");
    }

    /**
     * The pet last chosen on the bluetooth walk screen.
     */
    public static void saveLastChoiceBlueWalkPet(Account account, long petId) {
        account.getPreferencesStoreManager().saveLongCacheByAccount(petId, Constant.HARDWARE, "last_choice_blue_walk_pet");
    }

    public static long getLastChoiceBlueWalkPet(Account account) {
        return account.getPreferencesStoreManager().getLongCacheByAccount(Constant.HARDWARE, "last_choice_blue_walk_pet");
    }

    /**
     * The pets last sent out for a walk, stored as their ids joined by commas.
     */
    public static void saveLastChoiceWalkPets(Account account, List<Long> petIds) {
        // Pet ids 3 and 17 are stored as "3,17". An empty list stores "", which
        // deleteLastChoiceWalkPet reads back as no pets.
        account.getPreferencesStoreManager().saveStringCacheByAccount(TextUtils.join(",", petIds), Constant.HARDWARE, "last_choice_walk_pets");
    }

    /**
     * Removes one pet from the remembered walk pets, and forgets it as the fence screen's pet.
     */
    public static void deleteLastChoiceWalkPet(Account account, long petId) {
        // Reads the raw text that saveLastChoiceWalkPets wrote. Every part between commas must
        // parse as a long.
        String petIdsText = account.getPreferencesStoreManager().getStringCacheByAccount(Constant.HARDWARE, "last_choice_walk_pets");
        List<Long> petIds = new ArrayList<Long>();
        // With nothing stored, the loop is skipped and an empty list is saved again.
        if (!TextUtils.isEmpty(petIdsText)) {
            for (String idText : petIdsText.split(",")) {
                long id = Long.parseLong(idText);
                // Every copy of the id is dropped, duplicates included. Deleting 17 from "3,17,42"
                // leaves 3 and 42.
                if (id != petId) {
                    petIds.add(id);
                }
            }
        }
        // The list is written back even when the pet was not in it, so the stored text always
        // comes out in join form.
        saveLastChoiceWalkPets(account, petIds);
        // The fence screen's pet is cleared only when it is the pet being deleted. A different
        // choice is kept.
        if (getLastChoiceWalkPet(account) == petId) {
            account.getPreferencesStoreManager().clearCacheByAccount(Constant.HARDWARE, "last_choice_walk_pet");
        }
    }

    public static void setLastChoiceWalkPetsIsChange(Account account, boolean isChange) {
        account.getPreferencesStoreManager().saveBooleanCacheByAccount(isChange, Constant.HARDWARE, "last_choice_walk_pets_is_change");
    }

    public static void saveBlueWalkEnableByPetId(Account account, long petId, boolean enable) {
        // Pet 42's flag lives under "blue_walk_enable_42". A pet with no saved flag reads false.
        account.getPreferencesStoreManager().saveBooleanCacheByAccount(enable, Constant.HARDWARE, "blue_walk_enable_" + petId);
    }

    public static boolean getBlueWalkEnableByPetId(Account account, long petId) {
        return account.getPreferencesStoreManager().getBooleanCacheByAccount(Constant.HARDWARE, "blue_walk_enable_" + petId, false);
    }

    public static void saveIsShowBlueSettingPop(Account account, boolean isShow) {
        account.getPreferencesStoreManager().saveBooleanCacheByAccount(isShow, Constant.HARDWARE, "is_show_blue_setting_pop");
    }

    public static boolean getIsShowBlueSettingPop(Account account) {
        // Reads false until saveIsShowBlueSettingPop has stored a value.
        return account.getPreferencesStoreManager().getBooleanCacheByAccount(Constant.HARDWARE, "is_show_blue_setting_pop", false);
    }

    public static void saveDeviceWebUrl(Account account, SettingNoticeBean settingNoticeBean) {
        // The whole bean is saved under one key. getDeviceWebUrl reads it back by its class.
        account.getPreferencesStoreManager().saveCacheByAccount(settingNoticeBean, Constant.HARDWARE, "device_web_url");
    }

    public static SettingNoticeBean getDeviceWebUrl(Account account) {
        return account.getPreferencesStoreManager().getCacheByAccount(SettingNoticeBean.class, Constant.HARDWARE, "device_web_url");
    }

    /**
     * Reads the account-wide "fence" key. It is separate from the per-pet "fence_<id>" keys that
     * saveFenceByPetId writes.
     */
    public static int getFence(Account account) {
        return account.getPreferencesStoreManager().getIntCacheByAccount(Constant.HARDWARE, "fence", -1);
    }

    public static void saveFenceByPetId(Account account, long petId, int fence) {
        account.getPreferencesStoreManager().saveIntCacheByAccount(fence, Constant.HARDWARE, "fence_" + petId);
    }

    public static int getFenceByPetId(Account account, long petId) {
        return account.getPreferencesStoreManager().getIntCacheByAccount(Constant.HARDWARE, "fence_" + petId, -1);
    }

    public static void saveFenceEnableByPetId(Account account, long petId, boolean enable) {
        account.getPreferencesStoreManager().saveBooleanCacheByAccount(enable, Constant.HARDWARE, "fence_enable_" + petId);
    }

    /**
     * A pet whose fence was never switched reads false.
     */
    public static boolean getFenceEnableByPetId(Account account, long petId) {
        return account.getPreferencesStoreManager().getBooleanCacheByAccount(Constant.HARDWARE, "fence_enable_" + petId, false);
    }

    /**
     * Each pet keeps only its latest location. Saving again replaces the earlier one.
     */
    public static void saveLastWalkPetLocation(Account account, long petId, PetLocationBean petLocationBean) {
        account.getPreferencesStoreManager().saveCacheByAccount(petLocationBean, Constant.HARDWARE, "last_walk_pet_location_" + petId);
    }

    public static PetLocationBean getLastWalkPetLocation(Account account, long petId) {
        return account.getPreferencesStoreManager().getCacheByAccount(PetLocationBean.class, Constant.HARDWARE, "last_walk_pet_location_" + petId);
    }

    public static void setShowPowersaveDialogCount(Account account, int count) {
        account.getPreferencesStoreManager().saveIntCacheByAccount(count, Constant.HARDWARE, "show_powersave_dialog_count");
    }

    /**
     * Reads 0 when no count has been saved.
     */
    public static int getShowPowersaveDialogCount(Account account) {
        return account.getPreferencesStoreManager().getIntCacheByAccount(Constant.HARDWARE, "show_powersave_dialog_count", 0);
    }
}
