/*
 * Turns the filter location chosen on the adopt and mate screens into a ClientLocation and writes
 * it through the account's preferences store manager under "AdoptLastFillterLocation" or
 * "MateLastFillterLocation". Each getter reads back the object stored under its key. Each save
 * builds a fresh ClientLocation from its arguments and turns the integer coordinates into float
 * degrees. Saves and reads share no state, and the key strings are their only link, so a save and
 * its getter must keep them identical.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.location.ClientLocation;

public class AdoptMatePreferencesStore {

    private AdoptMatePreferencesStore() {
    }

    //------------------------------------------------------------------------------------//
    //----------------------------------[ Adopt ]-----------------------------------------//
    //------------------------------------------------------------------------------------//
    public static void saveAdoptLastFillterLocation(Account account, long lat, long lon, int cityId, String cityName, int provinceId, String provinceName) {
        // An adopt location is stored only when provinceId is positive. A call with 0 or a
        // negative id writes nothing, so the last stored value stays.
        if (provinceId > 0) {
            ClientLocation clientLocation = new ClientLocation();
            clientLocation.cityId = cityId;
            clientLocation.cityName = cityName;
            clientLocation.provinceId = provinceId;
            clientLocation.provinceName = provinceName;
            // coordinates arrive in millionths of a degree
            clientLocation.latitude = lat == 0 ? 0 : lat / 1E06F;
            clientLocation.longitude = lon == 0 ? 0 : lon / 1E06F;
            account.getPreferencesStoreManager().saveCacheByAccountToCommonDB(clientLocation, "AdoptLastFillterLocation");
        }
    }

    public static ClientLocation getAdoptLastFillterLocation(Account account) {
        // Returns the object last written by saveAdoptLastFillterLocation for this account, read
        // under the same key.
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ClientLocation.class, "AdoptLastFillterLocation");
    }
    //------------------------------------------------------------------------------------//
    //----------------------------------[ Mate ]-----------------------------------------//
    //------------------------------------------------------------------------------------//
    public static void saveMateLastFillterLocation(Account account, long lat, long lon, int cityId, String cityName, int mProvinceId, String provinceName) {
        // Unlike the adopt save, this one has no province check, so it also stores a location
        // whose province id is 0.
        ClientLocation clientLocation = new ClientLocation();
        clientLocation.cityId = cityId;
        clientLocation.cityName = cityName;
        clientLocation.provinceId = mProvinceId;
        clientLocation.provinceName = provinceName;
        clientLocation.latitude = lat == 0 ? 0 : lat / 1E06F;
        clientLocation.longitude = lon == 0 ? 0 : lon / 1E06F;
        account.getPreferencesStoreManager().saveCacheByAccountToCommonDB(clientLocation, "MateLastFillterLocation");
    }

    public static ClientLocation getMateLastFillterLocation(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ClientLocation.class, "MateLastFillterLocation");
    }

}
