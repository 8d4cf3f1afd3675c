/*
 * Shows a fixed web page (WebUrlConfig.AUTHCONDITION_URL) in the shared web-view screen, with a
 * title from a string resource and a bottom text view that opens AuthConditionActivity.
 * onLoadWebView adds one YourPetCommandHandlers to the list that onGetCommandHandlers returns,
 * then loads the URL.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.person.me.AuthConditionActivity;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

public class AuthConditionWebViewActivity extends WebViewActivity {

    /**
     * Filled in onLoadWebView and returned as the same instance from onGetCommandHandlers, so what
     * a caller sees depends on whether onLoadWebView has already run.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<>();

    /**
     * A null invoker is ignored and nothing starts; the Intent carries no extras because the URL
     * is fixed.
     */
    public static void launch(Activity invoker) {
        if (invoker != null) {
            invoker.startActivity(new Intent(invoker, AuthConditionWebViewActivity.class));
        }
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_authcondition_web_view;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1404));
    }

    @Override
    public void onInitView() {
        TextView mAuthConditionView = findViewById(R.id.bottom_view);
        mAuthConditionView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                AuthConditionActivity.launch(getActivity());
            }
        });
    }

    @Override
    public void onLoadWebView(WebView webView, LoadingView loadingView) {
        // The handler is added before loadUrl, so it is already in the list when the page starts
        // loading.
        mCommandHandlersList.add(new YourPetCommandHandlers(this));
        loadUrl(WebUrlConfig.AUTHCONDITION_URL);
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }
}
