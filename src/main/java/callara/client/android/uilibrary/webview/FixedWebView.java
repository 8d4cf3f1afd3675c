/*
 * Web view subclass whose three constructors each pass their arguments to the superclass and then
 * call init with the same context. The nested Chrome and view client classes add no members to
 * their platform parents.
 */
package callara.client.android.uilibrary.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

public class FixedWebView extends AdvancedWebView {

    public FixedWebView(Context context) {
        super(context);
        init(context);
    }

    public FixedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public static class CustomWebChromeClient extends WebChromeClient {

    }

    public static class CustomWebViewClient extends WebViewClient {

    }
}
