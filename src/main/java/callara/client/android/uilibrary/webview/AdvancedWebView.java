/*
 * Extends WebView with settings for pages, a file chooser for page upload fields, and a teardown
 * method. init installs a chrome client that, when a page asks for a file, stores the page's
 * callback and opens a system picker through the hosting Activity. That Activity must pass its
 * result to onActivityResult, which answers the stored callback once and clears it. onDestroy
 * detaches the view and then destroys it.
 */
package callara.client.android.uilibrary.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with the set-up pages of the app expect (JavaScript, DOM storage, file access), file
 * picking for upload fields (the chosen file comes back through onActivityResult), and onDestroy()
 * to release it with its page.
 */
public class AdvancedWebView extends WebView {

    /**
     * Request code the picker is started with; onActivityResult ignores results that carry any
     * other code.
     */
    public static final int REQUEST_CODE_FILE_PICKER = 51426;

    /**
     * Callback of the upload field waiting for a file; null when no field is waiting.
     */
    private ValueCallback<Uri[]> mFileUploadCallback;

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void init(final Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A picker can only be started from an Activity, so other contexts return false
                // and no chooser is shown.
                if (!(context instanceof Activity)) {
                    return false;
                }
                if (mFileUploadCallback != null) {
                    // An earlier waiting field is answered with null before it is replaced, so it
                    // is not left waiting.
                    mFileUploadCallback.onReceiveValue(null);
                }
                mFileUploadCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Any type of openable content may be chosen.
                intent.setType("*/*");
                ((Activity) context).startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE_PICKER);
                return true;
            }
        });
    }

    /**
     * Hands the file chosen for an upload field back to the page; other requests are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE_FILE_PICKER || mFileUploadCallback == null) {
            return;
        }
        Uri[] result = null;
        // A cancelled pick, or one that returns no data, answers null, which tells the page no
        // file was chosen.
        if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
            result = new Uri[]{intent.getData()};
        }
        mFileUploadCallback.onReceiveValue(result);
        // Cleared so the callback is answered only once.
        mFileUploadCallback = null;
    }

    /**
     * Stops the page and frees the view; it must not be used afterwards.
     */
    public void onDestroy() {
        // The view is removed from its parent first; then loading stops, its children are removed
        // and it is destroyed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        stopLoading();
        removeAllViews();
        destroy();
    }
}
