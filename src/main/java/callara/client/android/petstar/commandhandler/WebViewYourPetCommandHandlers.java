/*
 * Runs commands that a page inside a WebView sends as redirect URLs, and sends results back to
 * that page. executeCommand gives each URL to a router built from a UriDriver and four inner
 * handler classes, grouped under the aliases sns, user, shop and pay. The annotated methods of
 * those classes receive the parsed parameters and do the work. Results go back to the page by
 * loading a "javascript:" URL on the main thread. The handlers share the outer fields: weak
 * references to the activity and WebView, a share panel builder that is reused between calls, the
 * game name and icon, and the static key of the latest payment.
 */
package callara.client.android.petstar.commandhandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.WebView;

import com.switfpass.pay.lib.PayHandler;

import callara.client.android.commandrouter.CommandHandler;
import callara.client.android.commandrouter.CommandRouter;
import callara.client.android.commandrouter.CommandRouterBuilder;
import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.driver.UriDriver;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.controller.PayController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.pay.event.PayCloseEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.code.Base64;
import callara.client.android.utils.code.MD5;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import yourpet.client.android.sign.NativeLibUtil;

public class WebViewYourPetCommandHandlers implements CommandHandlers{
    /**
     * The activity and WebView are held weakly, so this object does not keep them reachable, and
     * get() can return null once they are collected.
     */
    private WeakReference<PetstarActivity> mActivityRef;
    private WeakReference<WebView> mWebViewRef;
    private ActionShareView mActionShareView;
    private CommandRouter mCommandRouter;
    /**
     * Created on the first share and reused afterwards; every share call sets the parameters for
     * all five platforms again before build(), so values left over from an earlier share are
     * overwritten.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;
    private String mGameName;

    /**
     * Static, so it is shared by every instance: it holds the key of the most recently started
     * payment, whichever page started it.
     */
    private static long sLastPayKey;

    private String mGameIcon;

    public WebViewYourPetCommandHandlers(PetstarActivity activity, WebView webView, String gameIcon, String gameName){
        mGameIcon=gameIcon;
        mGameName=gameName;
        mActivityRef = new WeakReference<PetstarActivity>(activity);
        mWebViewRef = new WeakReference<WebView>(webView);


        // Built once per instance. The handlers are inner classes, so the methods the router calls
        // can read and write the fields of this object.
        mCommandRouter = new CommandRouterBuilder()
                .setDriver(new UriDriver())
                .addCommandHandler(new SNSUriCommandHandler())
                .addCommandHandler(new UserCommandHandler())
                .addCommandHandler(new ShopCommandHandler())
                .addCommandHandler(new PayUriCommandHandler())
                .addGeneralValueConverters()
                .build();
    }

    @Override
    public boolean executeCommand(String redirectUrl) {
        // The router gets a null context, which the handler methods receive as their first
        // argument; the return value is whatever the router reports for this URL.
        return mCommandRouter.executeCommand(null, redirectUrl);
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed only while a share view is showing. The view is then
        // dismissed and the reference dropped, so the next press returns false.
        boolean result = false;

        if (mActionShareView != null && mActionShareView.isShowing()) {
            mActionShareView.dismiss();
            mActionShareView = null;
            result = true;
        }
        return result;
    }

    /**
     * Commands under this alias share either a page-supplied link (shareNew) or the game's own
     * current page (share).
     */
    @HandlerAlias("sns")
    public  class SNSUriCommandHandler extends CommandHandler {

        @CommandAlias("share")
        public void share(Object context, @ParamAlias("content") String content) {
            shareForGame(content);
        }
        @CommandAlias("shareNew")
        public void shareNew(Object context, @ParamAlias("title") String title, @ParamAlias("content")String content, @ParamAlias("icon")String icon, @ParamAlias("url")String url, @ParamAlias("sinaIcon") String sinaIcon) {
            share(title,content,icon,url,sinaIcon);
        }


        /**
         * Does nothing when the url is empty or the activity is gone. Each platform gets the same
         * url, tagged through getShareFromUrl with its own SHARE_FROM constant. Weibo gets only
         * the title, the link and sinaIcon; Qzone gets " " as its first argument and no content.
         */
        private void share(String title,String content, String icon, String url,String sinaIcon) {
            if (!TextUtils.isEmpty(url)) {

                if (mActivityRef.get() != null) {
                    if (mThirdShareBuilder == null) {
                        mThirdShareBuilder = new ThirdSharePannel.Builder(mActivityRef.get());
                    }
                    mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WEIBO),sinaIcon);
                    mThirdShareBuilder.setQQParams(title,content, icon, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_QQ));
                    mThirdShareBuilder.setQzoneParams(" ", title, icon, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_QZONE));
                    mThirdShareBuilder.setWechatParams(title, content, icon, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WECHAT), 4);
                    mThirdShareBuilder.setWechatMomentsParams(title, " ", icon, WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
                    mThirdSharePannel = mThirdShareBuilder.build();
                    mThirdSharePannel.show();
                }
            }
        }

        /**
         * Uses the game name and icon given to the constructor and the WebView's current URL
         * instead of page parameters. For example, with name "Dogs" and content "hi", the Weibo
         * title becomes Dogs“hi”. The QQ title is the pet_text_1084 string formatted with the game
         * name.
         */
        private void shareForGame(String content) {
            if (mActivityRef.get() != null) {
                if (mThirdShareBuilder == null) {
                    mThirdShareBuilder = new ThirdSharePannel.Builder(mActivityRef.get());
                }
                mThirdShareBuilder.setWeiboParams(mGameName + "“"+content+"”", WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_WEIBO),mGameIcon);
                mThirdShareBuilder.setQQParams(String.format(PetStringUtil.getString(R.string.pet_text_1084),mGameName), content, mGameIcon, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_QQ));
                mThirdShareBuilder.setQzoneParams(" ", content, mGameIcon, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_QZONE));
                mThirdShareBuilder.setWechatParams(mGameName, content, mGameIcon, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_WECHAT), 4);
                mThirdShareBuilder.setWechatMomentsParams(content, " ", mGameIcon, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
                mThirdSharePannel = mThirdShareBuilder.build();
                mThirdSharePannel.show();
            }
        }
    }

    @HandlerAlias("user")
    public class UserCommandHandler extends CommandHandler {
        @CommandAlias("info")
        public void info(Object context, @ParamAlias("callback") String callback) {
            userInfo(callback);
        }


        /**
         * Takes three steps: it downloads the account's web icon to a file, then builds the JSON
         * on a background thread, then calls the page back on the main thread. For example,
         * callback "onUser" gives javascript:onUser({"name":...,"icon":...,"base64Icon":...}).
         */
        protected void userInfo(String callback){
            final Account account = AccountManager.getInstance().getLoginAccount();
            PictureController.getInstance().downloadPic(account, account.getWebIconUri().toString(), new Listener<File>() {
                @Override
                public void onNext(Controller controller, final File result) {

                    AsyncExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // If a JSONException is thrown, the callback is never made.
                            try {
                                JSONObject jsonObject = new JSONObject();
                                String name = account.getNickName();
                                String icon = account.getWebIconUri().toString();
                                jsonObject.put("name", name);
                                // "icon" is added only when the icon URI string is non-empty, and
                                // "base64Icon" only when the downloaded file also decodes to a
                                // bitmap.
                                if (!TextUtils.isEmpty(icon)) {
                                    jsonObject.put("icon", icon);

                                    Bitmap bm = null;
                                    // A failed decode or encode is swallowed here, so the page
                                    // still gets name and icon, just without base64Icon.
                                    try {
                                        bm = BitmapFactory.decodeFile(result.getAbsolutePath());
                                        if (bm != null) {
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            // The bitmap is always re-encoded as JPEG at quality
                                            // 100, whatever format the downloaded file had.
                                            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                            IOUtils.closeQuietly(baos);
                                            byte[] b = baos.toByteArray();
                                            String iconBase64 = Base64.encodeToString(b, 2);
                                            if (!TextUtils.isEmpty(iconBase64)) {
                                                jsonObject.put("base64Icon", iconBase64);
                                            }
                                        }
                                    } catch (Exception e) {
                                    } finally {
                                        // The bitmap is recycled in finally, so its pixel memory
                                        // is released whether or not encoding succeeded.
                                        if (bm != null) {
                                            bm.recycle();
                                        }
                                        System.gc();
                                    }
                                }

                                // The callback name is inserted as given and the JSON text becomes
                                // its single argument.
                                final String call = "javascript:" + callback + "(" + jsonObject.toString() + ")";

                                // loadUrl is posted to the main thread, and the WebView reference
                                // is checked again there because it may have been collected while
                                // the work ran.
                                MainThreadExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mWebViewRef.get() != null) {
                                            mWebViewRef.get().loadUrl(call);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                            }
                        }
                    });
                }
            });
        }
    }

    @HandlerAlias("shop")
    public class ShopCommandHandler extends CommandHandler {

        @CommandAlias("encrypt")
        public void encrypt(Object context, @ParamAlias("input") String input, @ParamAlias("func") String func) {
            // The result goes back as one double-quoted string argument. For example, func "cb"
            // and output "a=1" give javascript:cb("a=1").
            String output = calculateSign(input);
            if (mWebViewRef != null && mWebViewRef.get() != null) {
                final String call = "javascript:" + func + "(\"" + output + "\")";
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        mWebViewRef.get().loadUrl(call);
                    }
                });
            }
        }

        // Adds the common request params and a native sign to the query string; returns the input unchanged on failure.
        private String calculateSign(String input) {
            try {
                // One timestamp is used in both maps, so the t that is signed matches the t that
                // is sent.
                long time = System.currentTimeMillis();
                // Two maps are built. newParams keeps insertion order and becomes the output.
                // params is a TreeMap, so its keys come out sorted, which is the order used for
                // signing. Only params holds deviceId, so deviceId is signed but not sent.
                Map<String, String> newParams = new LinkedHashMap<String, String>();
                newParams.put("version", String.valueOf(320));
                newParams.put("plat", String.valueOf(1));
                newParams.put("packetId", String.valueOf(BaseApplication.app.getPackageChannelId()));
                newParams.put("sessionKey", AccountManager.getInstance().getLoginAccount().getAccountSessionKey());
                newParams.put("t", String.valueOf(time));

                Map<String, String> params = new TreeMap<String, String>();

                params.put("deviceId", String.valueOf(BaseApplication.app.getInstallationId()));
                params.put("version", String.valueOf(320));
                params.put("plat", String.valueOf(1));
                params.put("packetId", String.valueOf(BaseApplication.app.getPackageChannelId()));
                params.put("sessionKey", AccountManager.getInstance().getLoginAccount().getAccountSessionKey());
                params.put("t", String.valueOf(time));

                // Pairs are split on & and then on =. "a=1&b" gives a="1" and b="". "a=1=2" keeps
                // only "1". An input key equal to a common key replaces its value in both maps,
                // and a repeated key keeps its last value. A replaced key keeps its original
                // position in newParams.
                if (!TextUtils.isEmpty(input)) {
                    String[] paramKeyValues = input.split("&");
                    for (String keyValue : paramKeyValues) {
                        String[] keyValues = keyValue.split("=");
                        String key = keyValues[0];
                        String value;
                        if (keyValues.length >= 2) {
                            value = keyValues[1];
                        } else {
                            value = "";
                        }
                        params.put(key, value);
                        newParams.put(key, value);
                    }
                }

                // Joins the sorted pairs as k=v&…; for example keys t and deviceId give
                // "deviceId=…&…&t=…". The trailing & is then removed. The map always holds the
                // common keys, so it is never empty.
                StringBuilder stringBuilder = new StringBuilder();
                Set<String> sortKeys = params.keySet();
                for (String sortKey : sortKeys) {
                    stringBuilder.append(sortKey).append("=").append(params.get(sortKey)).append("&");
                }
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);

                String newUrl = stringBuilder.toString();

                Context context = BaseApplication.app.getApplicationContext();

                // The sorted string is encoded with the platform default charset and signed
                // natively. The signature bytes are Base64 encoded, and the MD5 of that Base64
                // text becomes the sign parameter.
                String signBase64 = Base64.encodeToString(NativeLibUtil.getInstance().sign1(
                        context, false, newUrl.getBytes(),
                        2, 1), 2);
                String signMd5 = MD5.md5(signBase64);

                newParams.put("sign", signMd5);

                // The output is URL-encoded in insertion order: the common parameters, then new
                // input keys, then sign last. Values are not signed in encoded form.
                StringBuilder encodedBuilder = new StringBuilder();
                Set<String> sortKeys2 = newParams.keySet();
                for (String sortKey : sortKeys2) {
                    String key;
                    if (sortKey == null) {
                        key = "";
                    } else {
                        key = URLEncoder.encode(sortKey);
                    }
                    encodedBuilder.append(key).append("=").append(URLEncoder.encode(newParams.get(sortKey))).append("&");
                }
                encodedBuilder.deleteCharAt(encodedBuilder.length() - 1);
                input = encodedBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return input;
        }
    }

    @HandlerAlias("pay")
    public  class PayUriCommandHandler extends CommandHandler {

        /**
         * Asks the server to prepay outTradeId. On success it stores redirectUrl in the static
         * WebUrlConfig.sPayResultUrl, which every page shares, and starts the payment with the
         * returned tokenId. type is passed to pay for two arguments.
         */
        @CommandAlias("send")
        public void send(Object context
                , @ParamAlias("type") final String type
                , @ParamAlias("outTradeId") String outTradeId
                , @ParamAlias("redirectUrl") final String redirectUrl) {

            Account account = AccountManager.getInstance().getLoginAccount();
            PayController.getInstance().prepayment(account, outTradeId, new Listener<PrepaymentBean>() {

                @Override
                public void onNext(Controller controller, PrepaymentBean result) {
                    WebUrlConfig.sPayResultUrl = redirectUrl;
                    // The nanoTime key is written to sLastPayKey before pay is called, so the
                    // static already holds this attempt's key when the payment begins.
                    long payKey = System.nanoTime();
                    sLastPayKey = payKey;
                    PayHandler.getInstance().pay(mActivityRef.get(), payKey, result.tokenId, type, type, "YOUR_WECHAT_APP_ID");
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // A prepayment failure only shows the error detail as a toast; the page gets
                    // no callback.
                    ToastUtils.show(mActivityRef.get(),error.getDetail());
                }
            });
        }

        @CommandAlias("close")
        public void close(Object context) {
            // Only posts a PayCloseEvent on the common event bus; what closes is up to its
            // subscribers.
            EventBusUtil.getInstance().getCommonEventBus().post(new PayCloseEvent());
        }
    }
}
