/*
 * Checks how WebUrlConfig builds web page addresses for a logged-in account: which common query
 * parameters it appends, when it adds the session key, when it switches to HTTPS, and which
 * addresses it leaves alone.
 */
package callara.client.android.library;

import static org.junit.Assert.assertEquals;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApplication.class)
public class WebUrlConfigTest {

    @Before
    public void setUp() {
        // The saved account's session key sk1 is the value the expected addresses carry.
        Account account = Account.newAccount(10L);
        account.setUid(10L);
        account.setSessionKey("sk1");
        AccountManager.getInstance().saveLoginAccount(account);
    }

    @Test
    public void appPageGetsVersionPlatformAndSessionKey() {
        assertEquals("http://www.web-release.example/app/info/agreement.html?petVer=320&petPlat=1&sessionKey=sk1",
                WebUrlConfig.addCommonParams("http://www.web-release.example/app/info/agreement.html"));
    }

    @Test
    public void storeAndShopPagesWithTheSessionKeyGoOverHttps() {
        assertEquals("https://store.app.example/store/goods.do?id=7&coinCount=300&petVer=320&petPlat=1&sessionKey=sk1",
                WebUrlConfig.getCoinShopDetailUrl(7, 300, false, 0));
        assertEquals("https://shop.app.example/order/list.do?fromType=1&petVer=320&petPlat=1&sessionKey=sk1",
                WebUrlConfig.getOrderListWebUrl());
    }

    @Test
    public void paramsAlreadyGivenAreNotRepeated() {
        // A parameter already present keeps its value and place; only the missing ones follow it,
        // in the usual order.
        assertEquals("http://shop.app.example/goods/list.do?petVer=300&id=5&petPlat=1&sessionKey=sk1",
                WebUrlConfig.addCommonParams("http://shop.app.example/goods/list.do?petVer=300&id=5"));
        // An existing session key, even a different one, is neither replaced nor repeated.
        assertEquals("http://www.web-release.example/?sessionKey=old&petVer=320&petPlat=1",
                WebUrlConfig.addCommonParams("http://www.web-release.example/?sessionKey=old"));
    }

    @Test
    public void otherServersGetNoSessionKey() {
        // A host outside the app's own servers, or the false flag, leaves out the session key
        // while still adding the version and platform.
        assertEquals("http://pets.other.example/a.html?petVer=320&petPlat=1",
                WebUrlConfig.addCommonParams("http://pets.other.example/a.html"));
        assertEquals("http://www.web-release.example/a.html?petVer=320&petPlat=1",
                WebUrlConfig.addCommonParams("http://www.web-release.example/a.html", false));
    }

    @Test
    public void pathsWithoutFileAndOtherSchemesStayAsGiven() {
        // An address with no file at the end of its path, a non-web scheme and null all skip the
        // parameters; null comes back as an empty string.
        assertEquals("http://www.web-release.example/app/info",
                WebUrlConfig.addCommonParams("http://www.web-release.example/app/info"));
        assertEquals("youchong://user/info?uid=1", WebUrlConfig.addCommonParams("youchong://user/info?uid=1"));
        assertEquals("", WebUrlConfig.addCommonParams(null));
    }
}
