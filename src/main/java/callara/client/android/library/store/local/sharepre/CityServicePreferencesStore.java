/*
 * Saves the last address chosen for city services as a ClientLocation under "LastChoiceAddress" in
 * the account's common store, and reads it back. The save sets the city id, city name, province
 * name and coordinates. It never sets provinceId, so that field keeps ClientLocation's initial
 * value.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.location.ClientLocation;

public class CityServicePreferencesStore {

    private CityServicePreferencesStore() {
    }

    public static void saveLastChoiceAddress(Account account, int cityId, String cityName, String provinceName, long lan, long lon) {
        ClientLocation clientLocation = new ClientLocation();
        clientLocation.cityId = cityId;
        clientLocation.cityName = cityName;
        clientLocation.provinceName = provinceName;
        // coordinates arrive in millionths of a degree
        clientLocation.latitude = lan == 0 ? 0 : lan / 1E06F;
        clientLocation.longitude = lon == 0 ? 0 : lon / 1E06F;
        account.getPreferencesStoreManager().saveCacheByAccountToCommonDB(clientLocation, "LastChoiceAddress");
    }

    public static ClientLocation getLastChoiceAddress(Account account) {
        return account.getPreferencesStoreManager().getCacheToCommonDBByAccount(ClientLocation.class, "LastChoiceAddress");
    }

}
