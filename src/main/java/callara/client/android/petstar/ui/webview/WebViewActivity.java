/*
 * Hosts web pages inside a screen whose title bar, loading view and progress bar are supplied by
 * subclasses, and routes every URL through a command check and a signing step before the WebView
 * loads it. After the views are bound, subclasses are asked to fill the title bar, set up their
 * views and load the first page. Links are checked by executeCommand first, which opens external
 * apps or passes custom-scheme links to the subclass's command handlers; anything not handled is
 * signed by calculateSignUrl when it targets the shop host. A script probe reports back through
 * the local_obj bridge whether the page includes the client script, and that flag in mHaveJs
 * decides how the back button behaves.
 */
package callara.client.android.petstar.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.webview.FixedWebView;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.code.Base64;
import callara.client.android.utils.code.MD5;
import callara.client.android.utils.java.UriUtils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import yourpet.client.android.sign.NativeLibUtil;

/**
 * Subclasses supply the layout, which must contain titleBar (optional), loadingView, progressBar
 * and webLayout, plus the command handlers consulted for custom links and back presses.
 */
public abstract class WebViewActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    private ProgressBar mProgressBar;
    private FrameLayout mWebLayout;
    private FixedWebView mWebView;

    /**
     * Set by the page-source probe in InJavaScriptLocalObj and cleared by goBack once used, so
     * each detection drives at most one back press through the page script.
     */
    private boolean mHaveJs = false;

    /**
     * Layout resource inflated in onSafeCreate; it must hold the view ids looked up in
     * initTitleBar and bindViews.
     */
    public abstract int onGetContentViewLayoutId();

    public abstract void onInitTitleBar(TitleBar titleBar);

    public abstract void onInitView();

    /**
     * Called last in onPostCreate, after the WebView is configured, so subclasses should start the
     * first load here, usually through loadUrl.
     */
    public abstract void onLoadWebView(WebView webView, LoadingView loadingView);

    /**
     * Called on every command check and back press, so it may return a fresh list each time; null
     * or empty means no handlers.
     */
    public abstract List<CommandHandlers> onGetCommandHandlers();

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Only the layout is set here; views are looked up in onPostCreate, so subclasses must not
        // touch the web view before then.
        setContentView(onGetContentViewLayoutId());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Order matters: the title bar is set up first so subclass hooks can change it, the
        // WebView is created in bindViews before initializeViews configures it, and only then do
        // subclasses run their view setup and first load.
        if (!isDestroyedActivity()) {
            initTitleBar();
            bindViews();
            initializeViews();
            onInitView();
            onLoadWebView(mWebView, mLoadingView);
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Retries automatically when the last load failed, clearing the failure view before
        // reloading the current page.
        if (mLoadingView.isLoadFail()) {
            mLoadingView.setLoading(false);
            reload();
        }
    }

    /**
     * Entry point for subclasses: command links are handled outside the WebView and then this
     * screen is closed; other links get the common parameters and, for the shop host, a signature.
     */
    protected void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            FileLogUtils.wtf("WEBVIEW--->", "loadUrl--->"+url);
            // For example an address ending in .apk is handed to a viewer app and the activity
            // finishes instead of loading it.
            if (executeCommand(url)) {
                finish();
            } else {
                String newUrl = WebUrlConfig.addCommonParams(url);
                newUrl = calculateSignUrl(newUrl);
                LogUtils.d("YourPetWebView", "WebView load url :" + url + " addParams and calculateSign");
                mWebView.loadUrl(newUrl);
            }
        }
    }

    /**
     * Loads markup directly, without command checks, common parameters or signing.
     */
    protected void loadHtml(String data) {
        if (!TextUtils.isEmpty(data)) {
            LogUtils.d("YourPetWebView", "WebView load html :" + data);
            mWebView.loadData(data, "text/html", "UTF-8");
        }
    }

    protected void reload() {
        // Reloads the address the WebView currently shows, which has already been through signing,
        // so it is loaded as is.
        String url = mWebView.getUrl();
        LogUtils.d("YourPetWebView", "WebView reload: " + url);
        mWebView.loadUrl(url);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        if (mTitleBar != null) {
            mTitleBar.setLeftViewIsBack();
            // The back arrow uses the same chain as the system back key, so page history and
            // command handlers are honoured.
            mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    goBack();
                }
            });
            onInitTitleBar(mTitleBar);
        }
    }

    private void bindViews() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebLayout = (FrameLayout) findViewById(R.id.webLayout);

        // The WebView is created in code and added to webLayout rather than inflated, which lets
        // onSafeDestroy detach it before destroying it.
        mWebView = new FixedWebView(getActivity());
        mWebLayout.addView(mWebView);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initializeViews() {
        if (!isDestroyedActivity()) {
            mWebView.setWebChromeClient(new MyWebChromeClient());
            mWebView.setWebViewClient(new MyWebViewClient());
            // Pages reach this object as window.local_obj; the injected probe scripts and a page's
            // own close() call depend on this name.
            mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

            WebSettings mWebSettings = mWebView.getSettings();
            // Pages see a fixed client string followed by the device model and name, separated by
            // dashes.
            mWebSettings.setUserAgentString("Client-Android-3.2.0-" + DeviceUtils.getDeviceModel() + "-" + DeviceUtils.getDeviceName());
            mWebSettings.setSupportZoom(false);
            mWebSettings.setBuiltInZoomControls(false);
            // File access is allowed, but the two file-URL settings further down keep file pages
            // from reading other origins or other files.
            mWebSettings.setAllowFileAccess(true);
            mWebSettings.setLoadWithOverviewMode(false);
            mWebSettings.setSaveFormData(false);
            mWebSettings.setUseWideViewPort(false);
            mWebSettings.setSupportMultipleWindows(false);
            mWebSettings.setLoadsImagesAutomatically(true);
            mWebSettings.setBlockNetworkImage(false);
            // Any exception from enabling JavaScript is swallowed so setup continues.
            try {
                mWebSettings.setJavaScriptEnabled(true);
            }catch (Exception e){}
            mWebSettings.setAppCacheEnabled(true);
            mWebSettings.setDatabaseEnabled(true);
            mWebSettings.setDomStorageEnabled(true);
            mWebSettings.setGeolocationEnabled(true);
            mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            mWebSettings.setSavePassword(false);
            mWebSettings.setSaveFormData(false);
            mWebSettings.setDatabaseEnabled(true);
            // A private app directory holds the geolocation database.
            String dir = getApplicationContext().getDir("database", android.content.Context.MODE_PRIVATE).getPath();
            mWebSettings.setGeolocationDatabasePath(dir);
            mWebSettings.setGeolocationEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mWebSettings.setMediaPlaybackRequiresUserGesture(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebSettings.setDisplayZoomControls(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebSettings.setAllowContentAccess(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mWebSettings.setTextZoom(100);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                mWebSettings.setBlockNetworkLoads(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mWebSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mWebSettings.setAllowFileAccessFromFileURLs(false);
            }

            mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
            mWebView.setScrollbarFadingEnabled(false);
            mWebView.setSoundEffectsEnabled(true);
            mWebView.setHorizontalFadingEdgeEnabled(false);
            mWebView.setVerticalFadingEdgeEnabled(false);
            // Requests focus on press and release so page input fields can receive the keyboard;
            // returning false leaves normal touch handling to the WebView.
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            // Consuming the long press stops the WebView's default long-press handling, such as
            // text selection.
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    /**
     * When true, every page start checks its URL for a right-hand title button request.
     */
    public abstract boolean isInterceptUrlShowRightButton();

    public boolean isInterceptUrlTitle(){
        return true;
    }

    /**
     * Shows a right button only when the URL carries both petTitle and petCallback and the
     * callback looks like a plain script name; for example petCallback=app.share passes, while
     * alert(1) fails because of the parentheses, and the button is then hidden.
     */
    protected void showRightTitleView(String url){
        String title = getQueryParameter(url, "petTitle");
        String petCallback = getQueryParameter(url, "petCallback");
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(petCallback)
                || !petCallback.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) {
            if (mTitleBar != null)
                mTitleBar.setRightViewIsGone();
        } else {
            setRightView(title, petCallback);
        }
    }


    /**
     * Hook for subclasses, called at the end of every page-finished callback.
     */
    public void onLoadUrlFinished(WebView webView, String url) {

    }

    private void setRightView(String rightStr, final String mPetCallback) {
        if (mTitleBar != null) {
            mTitleBar.setRightViewIsVisible();
            mTitleBar.setRightView(rightStr);
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Calls the page function named in petCallback with no arguments, for example
                    // javascript:app.share().
                    mWebView.loadUrl("javascript:" + mPetCallback + "()");
                }
            });
        }
    }

    /**
     * Returns an empty string when the URL cannot be parsed or lookup throws; an absent parameter
     * comes back as null from Uri, so callers test with TextUtils.isEmpty.
     */
    public String getQueryParameter(String URL, String para) {
        Uri uri = UriUtils.parseUri(URL);
        if (uri != null) {
            try {
                return uri.getQueryParameter(para);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private class MyWebViewClient extends FixedWebView.CustomWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs at each page start, so a page without the parameters hides a button left by the
            // previous page.
            if(isInterceptUrlShowRightButton()){
                showRightTitleView(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(isInterceptUrlTitle()){
                if (mTitleBar != null) {
                    mTitleBar.setTitleView(view.getTitle());
                }
            }

            // Page finish runs the source probe a second time, so detection still happens when
            // progress never lands exactly on 40.
            mWebView.loadUrl("javascript:window.local_obj.showSource('<head>' + document.getElementsByTagName('html')[0].innerHTML + '</head>');");
            if (mTitleBar != null) {
                // With WebView history a second left button is shown that closes the whole screen,
                // while the back arrow keeps stepping through history.
                if (mWebView.canGoBack()) {
                    mTitleBar.setLeftView2(PetStringUtil.getString(R.string.pet_text_492));
                    mTitleBar.setLeftViewOnClickListener2(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            finish();
                        }
                    });
                } else {
                    mTitleBar.setLeftView2IsGone();
                }
            }

            onLoadUrlFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Error codes are grouped into four messages with a general fallback; for example both
            // host lookup failure and bad URL show the second message.
            if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.webview_load_fail_1));
            } else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_BAD_URL) {
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.webview_load_fail_2));
            } else if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_IO || errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.webview_load_fail_3));
            } else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.webview_load_fail_4));
            } else {
                mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_fail));
            }
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    // Tapping the failure view retries only while a network is available;
                    // otherwise the failure view stays.
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        mLoadingView.setLoading(false);
                        reload();
                    }
                }
            });
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the load, so such pages never display.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            FileLogUtils.wtf("WEBVIEW--->", "shouldOverrideUrlLoading--->"+url);
            // Command links such as tel: or youchong: never reach the WebView; returning true
            // stops the navigation.
            if (executeCommand(url)) {
                return true;
            }
            String signedUrl = calculateSignUrl(url);
            // An unchanged address means no signing was needed, so default handling applies; a
            // changed one is loaded in its signed form and the original navigation is dropped.
            if (url.equals(signedUrl)) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                LogUtils.d("YourPetWebView","WebView load url :"+url+" calculateSigned");
                view.loadUrl(signedUrl);
                return true;
            }
        }
    }

    private class MyWebChromeClient extends FixedWebView.CustomWebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants geolocation to the requesting origin for this request without retaining the
            // choice.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Full progress is shown as 0 so the bar empties when a page completes; for example
            // 100 becomes 0 while 60 stays 60.
            newProgress = (newProgress == 100) ? 0 : newProgress;
            mProgressBar.setProgress(newProgress);
            // Injects the probe once the page is partly loaded, but only when progress is reported
            // as exactly 40.
            if (newProgress == 40) {
                mWebView.loadUrl("javascript:window.local_obj.showSource('<head>' + document.getElementsByTagName('html')[0].innerHTML + '</head>');");
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A title equal to that resource string is blanked before it reaches the title bar.
            if (PetStringUtil.getString(R.string.pet_text_1368).equals(title)) {
                title = "";
            }

            if(isInterceptUrlTitle()){
                if (mTitleBar != null) {
                    mTitleBar.setTitleView(title);
                }
            }
        }
    }

    /**
     * 以 local_obj 名称暴露给页面脚本的接口。
     */
    final class InJavaScriptLocalObj {
        /**
         * Sets mHaveJs when the reported markup references /js/petclient.js; it never clears the
         * flag, that happens only in goBack.
         */
        @JavascriptInterface
        public void showSource(String html) {
            //检查页面源码是否引用了petclient.js
            if(!TextUtils.isEmpty(html) && html.contains("/js/petclient.js")) {
                mHaveJs = true;
            }
        }

        @JavascriptInterface
        public void close(){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Command handlers go first, in list order, and the first one returning true consumes the
     * press; after that, a page with the client script is asked to navigate via jumpUrl(),
     * otherwise WebView history is used, and the activity closes when none applies.
     */
    private void goBack() {
        List<CommandHandlers> commandHandlersList = onGetCommandHandlers();
        if (commandHandlersList != null && !commandHandlersList.isEmpty()) {
            for (CommandHandlers commandHandlers : commandHandlersList) {
                boolean result = commandHandlers.onBackPressed();
                if (result) {
                    return;
                }
            }
        }

        // When the loading view reports its content state the press goes straight to the base
        // behaviour.
        if (mLoadingView.isShowContent()) {
            super.onBackPressed();
        } else {
            if(mHaveJs) {
                // Clearing the flag first means a second press falls through to history unless the
                // probe sets it again on the next page.
                mHaveJs = false;
                mWebView.loadUrl("javascript:jumpUrl()");
            } else {
                //如果前端没有js代码
                if(mWebView.canGoBack()) {
                    mHaveJs = false;
                    try {
                        mWebView.goBack();
                    } catch (Exception e) {}
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The WebView is detached from its parent before being destroyed.
        if (mWebLayout != null) {
            mWebLayout.removeAllViews();
        }
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the FixedWebView, which may be waiting on a picker it started.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when an app was started or a command handler accepted the URL; when no app
     * can take the intent, the URL falls back to normal loading.
     */
    public boolean executeCommand(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            // Checks run in order on the raw string, so a tel: link ending in .mp4 would be
            // treated as a video.
            if (url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                    result = true;
                }
            } else if (url.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                    result = true;
                }
            } else if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                    result = true;
                }
            } else if (url.startsWith("youchong:")) {
                // youchong: links go to each handler until one returns true; with no handlers the
                // result stays false.
                List<CommandHandlers> commandHandlersList = onGetCommandHandlers();
                if (commandHandlersList != null && !commandHandlersList.isEmpty()) {
                    for (CommandHandlers commandHandlers : commandHandlersList) {
                        result = commandHandlers.executeCommand(url);
                        if (result) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    private boolean isNeedSignUrl(String url) {
        Uri requestUri = Uri.parse(url);
        return isNeedSignUrl(requestUri);
    }

    private boolean isNeedSignUrl(Uri requestUri) {
        // Signing is needed only when the full address starts with BaseApplication.HOST_SHOP.
        return requestUri != null && requestUri.toString().startsWith(BaseApplication.HOST_SHOP);
    }

    private boolean isSigned(String url) {
        Uri requestUri = Uri.parse(url);
        return isSigned(requestUri);
    }

    private boolean isSigned(Uri requestUri) {
        // Counts as signed only when "&sign=" appears, so a sign parameter placed first after "?"
        // is not detected.
        return requestUri != null && requestUri.toString().contains("&sign=");
    }

    /**
     * Rebuilds the query with the common fields, the original non-empty parameters and a sign
     * value, returning the input unchanged when no signing is needed or anything throws.
     */
    protected String calculateSignUrl(String url) {
        try {
            Uri requestUri = Uri.parse(url);
            if (isNeedSignUrl(url) && !isSigned(url)) {
                long time = System.currentTimeMillis();
                // Insertion order here fixes the order of the output query: common fields first,
                // then the page's own parameters, then sign.
                Map<String, String> paramsMap = new LinkedHashMap<>();//存放参数，未排序
                paramsMap.put("version", String.valueOf(320));
                paramsMap.put("plat", String.valueOf(1));
                paramsMap.put("packetId", String.valueOf(BaseApplication.app.getPackageChannelId()));
                paramsMap.put("sessionKey", AccountManager.getInstance().getLoginAccount().getAccountSessionKey());
                paramsMap.put("t", String.valueOf(time));

                // The signed text uses TreeMap key order and also includes deviceId, which is not
                // written into the output URL.
                Map<String, String> map = new TreeMap<>();//存放参数+其他参数，按key排序
                map.put("deviceId", String.valueOf(BaseApplication.app.getInstallationId()));
                map.put("version", String.valueOf(320));
                map.put("plat", String.valueOf(1));
                map.put("packetId", String.valueOf(BaseApplication.app.getPackageChannelId()));
                map.put("sessionKey", AccountManager.getInstance().getLoginAccount().getAccountSessionKey());
                map.put("t", String.valueOf(time));
                //原来参数参与签名
                Set<String> parameterNames = requestUri.getQueryParameterNames();
                if (null != parameterNames && !parameterNames.isEmpty()) {
                    for (String parameterName : parameterNames) {
                        String parameterValue = requestUri.getQueryParameter(parameterName);
                        // Values are URL-encoded before going into both maps, and empty ones are
                        // dropped; a page parameter with the same name as a common field replaces
                        // that field's value.
                        parameterValue = parameterValue == null ? null : URLEncoder.encode(parameterValue);
                        if (!TextUtils.isEmpty(parameterValue)) {
                            map.put(parameterName, parameterValue);
                            paramsMap.put(parameterName, parameterValue);
                        }
                    }
                }

                //key=value&key=value
                StringBuilder sb = new StringBuilder();
                // For example with query b=2&a=1 the signed text starts a=1&b=2&deviceId=... and
                // continues through packetId, plat, sessionKey, t and version.
                for (String key : map.keySet()) {
                    sb.append(key).append("=").append(map.get(key)).append("&");
                }
                // Removes the trailing ampersand; map always has the common entries, so it is
                // never empty here.
                sb.deleteCharAt(sb.length() - 1);
                String signData = sb.toString();
                Context context = BaseApplication.app.getApplicationContext();
                // The native signer's bytes are Base64-encoded and then MD5-hashed to give the
                // sign value.
                byte[] value = NativeLibUtil.getInstance().sign1(context, false, signData.getBytes(), 2, 1);
                String sign = Base64.encodeToString(value, 2);
                sign = MD5.md5(sign);

                paramsMap.put("sign", sign);

                StringBuilder newPetUrl = new StringBuilder(url);
                // 如果本身已带参数，则删除
                if(url.indexOf("?") > 0){
                    int index = newPetUrl.indexOf("?");
                    newPetUrl.delete(index + 1, newPetUrl.length());
                } else {
                    newPetUrl.append("?");
                }

                for (String key : paramsMap.keySet()) {
                    key = key == null ? "" : URLEncoder.encode(key);
                    newPetUrl.append(key).append("=").append(URLEncoder.encode(paramsMap.get(key))).append("&");
                }

                // Drops the last ampersand, so for example a URL ending in path?b=2 ends with
                // ...&b=2&sign=<hash>.
                newPetUrl.deleteCharAt(newPetUrl.length() - 1);
                url = newPetUrl.toString();
                return url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
