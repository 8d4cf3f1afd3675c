/*
 * Shows a page or an inline HTML string in a full-screen WebView with no title bar, keeping the
 * same open-type Intent protocol as the windowed variant. onSafeCreate accepts types 1, 4 and 6
 * and finishes on anything else or on an empty URL or HTML. onLoadWebView installs the command
 * handlers and loads the content. Between post-create and release the screen listens on the common
 * event bus, so picked addresses and payment results reach the page.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.pay.event.PayCloseEvent;
import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.pay.event.PaySuccessEvent;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.WebViewYourPetCommandHandlers;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.event.ChoiceAddressFromExchangeOrderEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 显示web页面，实现WebView与本地交互
 */
public class PublicWebViewFullScreenActivity extends WebViewActivity {
    /**
     * Same extra keys as the windowed screen, but only the URL, HTML and title extras are used
     * here.
     */
    private static final String OPEN_TYPE = "open_type";
    private static final String URL = "url";
    private static final String HTML = "html";
    private static final String TITLE = "default_title";

    private int mOpenType;
    private String mDefaultTitleString;
    private String mUrlString;
    private String mHtmlString;
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<>();

    /**
     * Type 1 opens a URL and launchHtml uses type 6; a null activity does nothing.
     */
    public static void launch(Activity activity, String url, String defaultTitle) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewFullScreenActivity.class)
                    .putExtra(OPEN_TYPE, 1)
                    .putExtra(TITLE, defaultTitle)
                    .putExtra(URL, url)
            );
        }
    }

    public static void launchHtml(Activity activity, String html, String defaultTitle) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewFullScreenActivity.class)
                    .putExtra(OPEN_TYPE, 6)
                    .putExtra(TITLE, defaultTitle)
                    .putExtra(HTML, html)
            );
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // These window flags are set first, ahead of the parent's setup, because Android only
        // accepts a window feature request before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, // 设置全屏
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        mOpenType = intent.getIntExtra(OPEN_TYPE, 0);
        // Type 4 is still accepted when the extra is set directly, and it behaves like a URL page.
        switch (mOpenType) {
            case 1:
            case 4: {
                mDefaultTitleString = intent.getStringExtra(TITLE);
                mUrlString = intent.getStringExtra(URL);
                if (TextUtils.isEmpty(mUrlString)) {
                    finish();
                    return;
                }
                break;
            }
            case 6: {
                mDefaultTitleString = intent.getStringExtra(TITLE);
                mHtmlString = intent.getStringExtra(HTML);
                if (TextUtils.isEmpty(mHtmlString)) {
                    finish();
                    return;
                }
                break;
            }
            // Any other type, including 2 and 3 from the windowed variant and a missing extra read
            // as 0, closes the screen before the share module is registered.
            default:
                finish();
                return;
        }
        registerModule(ThirdShareModule.class);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration lasts until onSafeRelease, so the event handlers below only fire while this
        // screen exists.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_web_view_full_screen;
    }

    /**
     * Left empty because this full-screen layout shows no title.
     */
    @Override
    public void onInitTitleBar(TitleBar titleBar) {
    }

    @Override
    public void onInitView() {

    }

    @Override
    public boolean isInterceptUrlTitle() {
        // HTML content (type 6) opts out, and other types take the parent's answer.
        if (mOpenType == 6) {
            return false;
        } else {
            return super.isInterceptUrlTitle();
        }
    }

    @Override
    public void onLoadWebView(WebView webview, final LoadingView loadingView) {
        mCommandHandlersList.add(new YourPetCommandHandlers(this));
        // There is no game icon on this screen, so an empty string is passed for it.
        mCommandHandlersList.add(new WebViewYourPetCommandHandlers(this, webview, "", mDefaultTitleString));
        switch (mOpenType) {
            case 1:
            case 2:
            case 4: {
                loadUrl(mUrlString);
                break;
            }
            case 6: {
                loadHtml(mHtmlString);
                break;
            }
        }
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return mOpenType == 1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChoiceAddressFromExchangeOrderEvent event) {
        DeliveryAddressBean bean = event.bean;
        StringBuilder builder = new StringBuilder();
        // Calls the page's addrCb with id, joined area and address, mobile and name, each quoted
        // and escaped by toJsString.
        builder.append("javascript:addrCb(").append(toJsString(String.valueOf(bean.id))).append(",").append(toJsString(bean.area + bean.address));
        builder.append(",").append(toJsString(String.valueOf(bean.mobile))).append(",").append(toJsString(String.valueOf(bean.name))).append(")");
        loadUrl(builder.toString());

    }

    private static String toJsString(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c < 128 && !Character.isLetterOrDigit(c)) || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaySuccessEvent event) {
        // The "0" suffix marks success, and the fail handler below appends "1".
        loadUrl(WebUrlConfig.sPayResultUrl + "0");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayFailEvent event) {
        loadUrl(WebUrlConfig.sPayResultUrl + "1");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayCloseEvent event) {
        finish();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Unregistering stops bus events from reaching this screen after release.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;
}
