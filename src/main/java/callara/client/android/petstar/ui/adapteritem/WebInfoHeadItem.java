/*
 * Renders an HTML template from assets into a WebView that serves as a list header. A background
 * task reads model.html from the subclass's asset folder, replaces {{key}} variables and
 * <!--IMG#n--> comments through subclass callbacks, and then loads the result on the main thread.
 * Images already in the image loader's disk cache are inlined as file URIs; the rest get an empty
 * src and are queued, and once the page finishes they are downloaded, with JavaScript calls
 * swapping in a loading, final or failed image by element id. onBindViews must run before
 * bindData, because the task and page callbacks use the WebView and asset path it sets, and
 * release cancels pending downloads and the task.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** adapteritem
 * <artical name="关于模板内容"> <br>
 *     使用这个类需要两样东西：assets路径下的模板正文model.html和图片元素的注释<b>IMAGE_PATTERN</b>；<br>
 *     1、正文中间的变量替换：<br>
 *         使用{{变量key}}替换正文中间的变量，onBindDataKey()返回的字符串作为替换值<br>
 *         （类似于headview中回调方式）<br>
 *     2、正文中间的图片元素替换:<br>
 *         使用<!--IMG#[数字]--> 及IMAGE_PATTERN模板正则来匹配注释内容。<br>
 *         匹配成功后，回调onBindImageKey()，返回图片的ref、地址、宽高等信息。<br>
 *         本地缓存中没有的图片，在页面加载完成后使用UIL下载<br>
 *         下载完成后，回去匹配的ref中，设置图片路径，显示网络图片。<br>
 * </artical>
 */

public abstract class WebInfoHeadItem extends WithLoadingViewHeadItem{

    /**
     * Set in onBindViews; every JavaScript call and the final page load go through it, so it must
     * be bound before bindData runs.
     */
    private WebView mWebView;
    /**
     * Asset folder prefix from the subclass; it is used both to locate model.html and as the
     * page's base URL.
     */
    private String mPath;
    //防止快速点击
    private long mLastClickImageTimeMills = 0L;
    /**
     * Download handles kept so release can cancel them; release sets it to null, and
     * onPageFinished checks for null before adding to it.
     */
    private List<Controller> mControllerList = new ArrayList<>();
    /**
     * Filled with width, height, element id and src, in that order, by getImageContent; the id is
     * what the setSrc/setLoading JavaScript calls look up later.
     */
    public static final String IMAGE_HTML_FORMAT = "<div  class='imgDiv' style=" +
            "' width:%dpx; height:%dpx; overflow: hidden; text-align: center;'>" +
            "<img id='%s'  src='%s' onclick='showImageById(this)'  " +
            " style='vertical-align: middle;'/></div>";
    /**
     * 变量正则替换
     */
    public static final String PATTERN = "\\{\\{(.*?)\\}\\}";
    /**
     * 图片占位注释的正则
     */
    public static final String IMAGE_PATTERN = "<!\\-\\-IMG#\\d+\\-\\->";

    private LoadDataTask mTask;
    private WebDetailLoadingListener mListener;

    /**
     * Written by getImageContent on the background thread and read in onPageFinished; the page is
     * only loaded after the task finishes, so the list is complete by then.
     */
    private List<WebImageBean> mNeedDownLoadImages = new ArrayList<>();

    public WebInfoHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public WebInfoHeadItem(Context context, ListView listView) {
        super(context, listView);
    }

    /**
     * Becomes true once the page has been loaded, so later bindData calls do nothing and the
     * template is rendered at most once per item.
     */
    private boolean isUpdateWebView = false;

    /**
     * Cancels any earlier task before starting a new one, so only one render can reach
     * onPostExecute.
     */
    public void bindData(){
        if(!isUpdateWebView){
            if(mTask!=null){
                mTask.cancel(true);
            }
            mTask = new LoadDataTask();
            mTask.execute();
        }
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        // The subclass path is read here, so getAssetsPath must be ready by the time views are
        // bound.
        mPath = getAssetsPath();
        mWebView = (WebView) root.findViewById(getWebViewId());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(mListener!=null){
                    mListener.onDataLoadComplete();
                }
                // Images missing from the disk cache only start downloading after the page exists,
                // because their results are applied through JavaScript calls on its elements.
                for (WebImageBean imageBean : mNeedDownLoadImages){
                    Controller controller = downloadPicWithImageLoader(imageBean.ref, imageBean.src);
                    if(controller!=null && mControllerList!=null){
                        mControllerList.add(controller);
                    }
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PublicWebViewActivity.launch(getActivity(), url, "");
                return true;
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach clickOnAndroid under the name "wst".
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "wst");
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setFocusable(false);
        mWebView.setFocusableInTouchMode(false);
        mWebView.setClickable(false);
    }

    /**
     * Each callback runs a function that the loaded template has to define: onStart shows the
     * default placeholder, onNext points the element at the downloaded file, and onError shows the
     * failed image. The returned controller may be null.
     */
    public Controller downloadPicWithImageLoader(final String id, final String uriString){
        Controller controller = PictureController.getInstance().downloadPicWithImageLoader(AccountManager.getInstance().getLoginAccount(),
                uriString, new Listener<File>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        String call = "javascript:setLoadingElementById('" +
                                escapeJsString(id) +
                                "',\"file:///android_asset/news_detail_img_default.png\")";
                        mWebView.loadUrl(call);
                    }

                    @Override
                    public void onNext(Controller controller, File result) {
                        super.onNext(controller, result);
                        Uri uri = Uri.fromFile(result);
                        String call = "javascript:setSrcElementById('" +
                                escapeJsString(id) +
                                "','" +
                                escapeJsString(uri.toString()) +
                                "')";
                        mWebView.loadUrl(call);
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        String call = "javascript:setLoadingElementById('" +
                                escapeJsString(id) +
                                "',\"file:///android_asset/news_detail_img_failed.png\")";
                        mWebView.loadUrl(call);
                    }
                });
        return controller;

    }

    /**
     * Makes a value safe to place inside a quoted JavaScript literal in a javascript: URL. Quotes,
     * backslashes and line breaks are escaped; angle brackets and % become hex escapes, so a %
     * cannot begin a URL escape. Null becomes an empty string.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '%': sb.append("\\x25"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * HTML-escapes ids and URIs before they go into single-quoted attributes of IMAGE_HTML_FORMAT.
     */
    private static String encodeAttribute(String value) {
        return value == null ? "" : TextUtils.htmlEncode(value);
    }

    private class LoadDataTask extends AsyncTask<Void,Void,String>{
        @Override
        protected String doInBackground(Void... params) {
            // With an empty path the task returns null, and onPostExecute then loads null as the
            // page data.
            if(!TextUtils.isEmpty(mPath)){
                // The steps are ordered: variables are filled first, and image comments are
                // handled second on the already-filled text.
                StringBuffer initialContent = getAssets(mPath+"model.html");
                StringBuffer htmlData = bindDataWithKey(initialContent);
                StringBuffer finalData = bindImageWithKey(htmlData);
                return finalData.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A base URL under the asset folder lets relative references in the template resolve
            // against that folder.
            mWebView.loadDataWithBaseURL("file:///android_asset/" + mPath, s, "text/html", "UTF-8", "");
            isUpdateWebView = true;
        }

    }
    @MainThread
    protected void onClickImage(String imgId, String uri){}

    public void setLoadListener(WebDetailLoadingListener loadListener){
         mListener = loadListener;
    }

    /**
     * Returns the template with each {{key}} replaced by onBindDataKey(key). When the callback
     * returns null or the key is empty, no replacement is appended, so the original {{key}} text
     * is copied through by the next append.
     */
    private StringBuffer bindDataWithKey(StringBuffer startStringBuffer){
        StringBuffer finalStringBuffer = new StringBuffer();
        Pattern p = Pattern.compile(PATTERN);
        Matcher m = p.matcher(startStringBuffer);
        while (m.find()){
            String key = m.group(1);
            if(!TextUtils.isEmpty(key)){
                String replaceData = onBindDataKey(key);
                if(replaceData!=null){
                    // quoteReplacement keeps any $ or \ in the value from being read as group
                    // references.
                    m.appendReplacement(finalStringBuffer, Matcher.quoteReplacement(replaceData));
                }
            }
        }
        m.appendTail(finalStringBuffer);
        return finalStringBuffer;
    }

    /**
     * Whole comments such as <!--IMG#3--> are passed to onBindImageKey; a null bean leaves the
     * comment unchanged in the output.
     */
    private StringBuffer bindImageWithKey(StringBuffer startStringBuffer){
        StringBuffer finalStringBuffer = new StringBuffer();
        Pattern p = Pattern.compile(IMAGE_PATTERN);
        Matcher m = p.matcher(startStringBuffer);
        while (m.find()){
            String key = m.group();
            WebImageBean webImageBean = onBindImageKey(key);
            if(webImageBean!=null){
                if(!TextUtils.isEmpty(key)){
                    String imageContent = getImageContent(webImageBean);
                    m.appendReplacement(finalStringBuffer, Matcher.quoteReplacement(imageContent));
                }
            }
        }
        m.appendTail(finalStringBuffer);
        return finalStringBuffer;
    }

    /**
     * Pixel size is given as "w*h"; a value that is empty or has no * becomes "0*0". For example,
     * "640*480" with a content width of 330 gives a rate of 0.515625 and a height of 247.
     */
    private String getImageContent(WebImageBean webImageBean){
        String itemKey = encodeAttribute(webImageBean.ref);
        String pixelString = webImageBean.pixel;
        if(TextUtils.isEmpty(pixelString) || !pixelString.contains("*")){
            pixelString = "0*0";
        }
        String[] pixelText = pixelString.split("\\*");
        int[]pixel = new int[]{Integer.valueOf(pixelText[0]), Integer.valueOf(pixelText[1])};
        int[] targetPixel = translatePixel(pixel);
        String imageContent;
        //顺带获取本地地址获取图片
        File localFile = ImageLoader.getInstance().getDiskCache().get(webImageBean.src);
        // If the cached file fails the check, the bean is queued for download and src is left
        // empty.
        if(!FileUtils.checkFile(localFile)){
            mNeedDownLoadImages.add(webImageBean);
            imageContent = String.format(Locale.ENGLISH, IMAGE_HTML_FORMAT, targetPixel[0], targetPixel[1],itemKey,"");
        }else {
            String localUri = encodeAttribute(Uri.fromFile(localFile).toString());
            imageContent = String.format(Locale.ENGLISH, IMAGE_HTML_FORMAT, targetPixel[0], targetPixel[1],itemKey,localUri);
        }
        return imageContent;
    }

    /**
     * The width is always the content width; the height keeps the source aspect ratio. A source
     * width of 0 gives a rate of 0, so the height is 0.
     */
    public int[] translatePixel(int[] pixel){
        //将图片的宽高信息，转换成所需的宽高信息
        int[] targetPixel = new int[2];
        targetPixel[0] = getWebContentWidth(BaseApplication.app);
        float rate = pixel[0]==0?0:(1.0f*targetPixel[0]/pixel[0]);
        targetPixel[1] = (int) (pixel[1]*rate);
        return targetPixel;
    }

    protected abstract WebImageBean onBindImageKey(String key);

    /**
     * 各个子类中 各自的变量替换逻辑
     * @param key 正则匹配到的变量{{}}中的key
     * @return 替换后的内容，返回null则不替换
     */
    protected abstract String onBindDataKey(String key);
    public abstract Activity getActivity();
    public abstract int getWebViewId();
    protected abstract String getAssetsPath();
    /**
     * Appends "\n" after each line read. On an IOException it returns whatever was read so far,
     * which may be empty, and the reader is closed in finally in both cases.
     */
    public StringBuffer getAssets(String path){
        BufferedReader in = null;
        StringBuffer sb = new StringBuffer();
        try {
            in = new BufferedReader(new InputStreamReader(BaseApplication.app.getAssets().open(path)));
            String mLine;
            while ((mLine = in.readLine()) != null) {
                sb.append(mLine).append("\n");
            }

        } catch (IOException e) {
            return sb;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {}
        }
        return sb;
    }

    /**
     * Screen width in px is converted to dp, then 30 is subtracted; if px2dp yields 360, the width
     * is 330.
     */
    public int getWebContentWidth(Context context){
        return ScreenUtils.px2dp(context,ScreenUtils.getScreenWidth(context))-30;
    }

    /**
     * Cancels every download handle and nulls the list so onPageFinished adds nothing afterwards;
     * the pending render task is cancelled too.
     */
    public void release(){
        if(mControllerList!=null){
            for (Controller controller : mControllerList) {
                controller.cancelController();
            }
            mControllerList.clear();
            mControllerList = null;
        }
        if(mTask!=null){
            mTask.cancel(true);
            mTask = null;
        }
    }

    class JavaScriptInterface {
        @JavascriptInterface
        public void clickOnAndroid(final String id, final String uri) {
            // Calls that arrive less than 500 ms after the last accepted one are dropped, which
            // filters out quick repeated taps.
            if(System.currentTimeMillis()-mLastClickImageTimeMills>500){
                mLastClickImageTimeMills = System.currentTimeMillis();
                // Called on the web view's bridge thread; onClickImage runs on the main thread.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        onClickImage(id,uri);
                    }
                });
            }
        }

    }
}
