/*
 * Opens the agreement page from the register screen under Robolectric and checks the in-app web
 * page, reached through the app's own screens. Its WebView's shadow records the last loaded
 * address and the installed client, so the test can inspect both without a real browser.
 * findWebView digs the WebView out of the page's layout first.
 */
package callara.client.android.petstar.ui.webview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import callara.client.android.petstar.AppTestCase;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.RegisterActivity;
import callara.client.android.petstar.ui.setting.theme.ThemeListActivity;

import org.junit.Test;

/**
 * A web page opened in the app loads its address with the app's common parameters, and a link to
 * an app command on the page opens the app's screen through the command handlers instead of
 * loading.
 */
public class WebPageJobTest extends AppTestCase {

    private static final String PAGE = "https://www.web-release.example/app/info/agreement.html";

    @Test
    public void aPageLoadsAndItsAppCommandOpensTheScreen() throws Exception {
        loginNewAccount("Reader");
        RegisterActivity register = launch(RegisterActivity.class);
        click(register, R.id.protocol_view);
        PublicWebViewActivity page = followTo(PublicWebViewActivity.class);
        WebView webView = findWebView(page.findViewById(R.id.webLayout));
        assertNotNull(webView);
        // startsWith rather than equals, since the loaded address may carry extra query text after
        // the page; the address itself is the failure message.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith(PAGE));

        // True means the client took the address itself, so the WebView does not load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "youchong://theme/list"));

        followTo(ThemeListActivity.class);
        // The last loaded address is still the agreement page, so the command address was never
        // loaded.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(PAGE));
    }

    /**
     * Depth-first in child order, returning the first WebView met, or null when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
