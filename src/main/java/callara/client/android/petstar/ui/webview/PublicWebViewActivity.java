/*
 * Hosts a WebView screen that shows a remote page, a game, a breed wiki page, a disease wiki page
 * or an inline HTML string, chosen by an integer open type carried in the launching Intent. Each
 * static launcher writes the type and its extras. onSafeCreate reads them back and closes the
 * screen when a required value is missing. onLoadWebView then loads the page, fetching the breed
 * page URL from the server first. While the screen lives it listens on the common event bus, so an
 * address picked elsewhere or a payment result is fed back into the page. The title bar's share
 * button builds a third-party share panel from the same fields.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.PetIntroduceBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.library.utils.PetStringUtil;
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
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublicWebViewActivity extends WebViewActivity {
    /**
     * Intent extra keys shared by the launchers and onSafeCreate; they must match on both sides or
     * the extras read back as null or 0.
     */
    private static final String OPEN_TYPE = "open_type";
    private static final String URL = "url";
    private static final String HTML = "html";
    private static final String TITLE = "default_title";
    private static final String GAME_ICON = "game_icon";
    private static final String GAME_INTRODUCE = "game_introduce";
    private static final String BREED_ID = "breed_id";

    /**
     * Open type: 1 URL page, 2 game, 3 breed wiki, 4 disease wiki, 6 inline HTML; any other value
     * makes onSafeCreate finish the screen.
     */
    private int mOpenType;
    private String mDefaultTitleString;
    private String mUrlString;
    private String mGameIconString;
    private String mHtmlString;
    private String mGameIntroduce;
    private long mBreedId;
    /**
     * Filled in onLoadWebView and returned to the parent class through onGetCommandHandlers.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<>();

    /**
     * Plain page launcher (type 1); a null activity makes every launcher here a silent no-op.
     */
    public static void launch(Activity activity, String url, String defaultTitle) {
        if (activity != null) {
            FileLogUtils.wtf("WEBVIEW--->", "PublicWebViewActivity launch--->" + defaultTitle + " \nurl--->" + url);
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class)
                    .putExtra(OPEN_TYPE, 1)
                    .putExtra(TITLE, defaultTitle)
                    .putExtra(URL, url)
            );
        }
    }

    public static void launchHtml(Activity activity, String html, String defaultTitle) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class)
                    .putExtra(OPEN_TYPE, 6)
                    .putExtra(TITLE, defaultTitle)
                    .putExtra(HTML, html)
            );
        }
    }

    public static void launchGame(Activity activity, String gameUrl, String icon, String gameName, String gameIntroduce) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class)
                    .putExtra(OPEN_TYPE, 2)
                    .putExtra(URL, gameUrl)
                    .putExtra(GAME_ICON, icon)
                    .putExtra(TITLE, gameName)
                    .putExtra(GAME_INTRODUCE, gameIntroduce)
            );
        }
    }

    /**
     * Breed wiki launch carries only the id; the page URL is fetched later in loadPetIntroduce.
     */
    public static void launchBreedWiki(Activity activity, long breedId, String breedName) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class)
                    .putExtra(OPEN_TYPE, 3)
                    .putExtra(BREED_ID, breedId)
                    .putExtra(TITLE, breedName)
            );
        }
    }

    public static void launchDiseaseWiki(Activity activity, String diseaseUrl, String diseaseName) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class)
                    .putExtra(OPEN_TYPE, 4)
                    .putExtra(URL, diseaseUrl)
                    .putExtra(TITLE, diseaseName)
            );
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing open type reads as 0 and falls to the default branch, which closes the screen.
        mOpenType = intent.getIntExtra(OPEN_TYPE, 0);
        switch (mOpenType) {
            case 1:
            case 4: {
                mDefaultTitleString = intent.getStringExtra(TITLE);
                mUrlString = intent.getStringExtra(URL);
                // Types 1 and 4 share one branch because both need only a title and a non-empty
                // URL.
                if (TextUtils.isEmpty(mUrlString)) {
                    finish();
                    return;
                }
                break;
            }
            case 2: {
                mDefaultTitleString = intent.getStringExtra(TITLE);
                mGameIconString = intent.getStringExtra(GAME_ICON);
                mGameIntroduce = intent.getStringExtra(GAME_INTRODUCE);
                mUrlString = intent.getStringExtra(URL);
                if (TextUtils.isEmpty(mUrlString)) {
                    finish();
                    return;
                }
                break;
            }
            case 3: {
                mDefaultTitleString = intent.getStringExtra(TITLE);
                mBreedId = intent.getLongExtra(BREED_ID, 0);
                // Breed ids of 0 or below, including a missing extra, count as invalid.
                if (mBreedId <= 0) {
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
            default:
                finish();
                return;
        }
        // Reached only when the extras passed validation; every failing branch returns before the
        // share module is registered.
        registerModule(ThirdShareModule.class);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Paired with the unregister in onSafeRelease, so the event handlers below only run while
        // this screen is alive.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(mDefaultTitleString);
        // Only game, breed wiki and disease wiki pages get a share button; URL and HTML pages show
        // just the title.
        if (mOpenType == 2 || mOpenType == 3 || mOpenType == 4) {
            titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    share();
                }
            });
        }
    }

    @Override
    public void onInitView() {

    }

    @Override
    public boolean isInterceptUrlTitle() {
        // Inline HTML has no page URL, so it opts out and the others take the parent's answer.
        if (mOpenType == 6) {
            return false;
        } else {
            return super.isInterceptUrlTitle();
        }
    }

    @Override
    public void onLoadWebView(WebView webview, final LoadingView loadingView) {
        // Both command handler sets are built here because the WebViewYourPet one needs the live
        // WebView; the game icon is null outside type 2.
        mCommandHandlersList.add(new YourPetCommandHandlers(this));
        mCommandHandlersList.add(new WebViewYourPetCommandHandlers(this, webview, mGameIconString, mDefaultTitleString));
        // Type 3 has no URL yet and must fetch it; type 6 loads the stored string instead of a
        // URL.
        switch (mOpenType) {
            case 1:
            case 2:
            case 4: {
                loadUrl(mUrlString);
                break;
            }
            case 3: {
                loadPetIntroduce(loadingView);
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
        // True only for plain URL pages (type 1).
        return mOpenType == 1;
    }

    /**
     * Asks the server for the breed page of mBreedId, driving the loading view through its start,
     * success and failure states.
     */
    private void loadPetIntroduce(final LoadingView loadingView) {
        ServicesController.getInstance().getPetIntroduce(getLoginAccount(), mBreedId, new Listener<PetIntroduceBean>() {
            @Override
            public void onStart(Controller controller) {
                loadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, PetIntroduceBean result) {
                loadingView.setLoading(false);
                // Stored so that share() links to the same page that was loaded.
                mUrlString = result.introduceUrl;
                loadUrl(mUrlString);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                loadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_fail));
                loadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
                        // Tapping the failure view reruns the whole request with the same loading
                        // view, so a user can retry as often as needed.
                        loadPetIntroduce(loadingView);
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChoiceAddressFromExchangeOrderEvent event) {
        // Builds a javascript: URL that calls addrCb(id, area+address, mobile, name) in the page,
        // each argument a quoted, escaped string; area and address are joined with no separator.
        DeliveryAddressBean bean = event.bean;
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:addrCb(").append(toJsString(String.valueOf(bean.id))).append(",").append(toJsString(bean.area + bean.address));
        builder.append(",").append(toJsString(String.valueOf(bean.mobile))).append(",").append(toJsString(String.valueOf(bean.name))).append(")");
        loadUrl(builder.toString());

    }

    /**
     * Wraps a value in double quotes so it can be placed inside a JavaScript call as a string
     * literal.
     */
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
        // Success appends "0" to the pay result URL and failure appends "1", so the page tells the
        // two outcomes apart by that suffix.
        loadUrl(WebUrlConfig.sPayResultUrl + "0");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayFailEvent event) {
        loadUrl(WebUrlConfig.sPayResultUrl + "1");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayCloseEvent event) {
        // Closing payment closes this whole screen.
        finish();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Releases the share panel only if share() ever built one.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Picks the share texts by open type. The title bar only offers sharing for types 2, 3 and 4,
     * so the empty defaults stay only for other types.
     */
    private void share() {
        String content = "";
        String title = "";
        String subject = "";
        String shareImageUrl = "";
        if (mOpenType == 2) {
            content = mDefaultTitleString;
            subject = mDefaultTitleString;
            // A game with no introduction uses its name as the title, so name "Snake" with an
            // empty introduction gives title "Snake" and subject "Snake,Snake".
            if (TextUtils.isEmpty(mGameIntroduce)) {
                title = mDefaultTitleString;
            } else {
                title = mGameIntroduce;
            }
            subject += "," + title;

            shareImageUrl = mGameIconString;
        } else if (mOpenType == 3) {
            content = String.format(PetStringUtil.getString(R.string.third_share_pet_breed_wiki), mDefaultTitleString);
            title = PetStringUtil.getString(R.string.third_share_from_pet_breed_wiki);
            subject = String.format(PetStringUtil.getString(R.string.third_share_I_share_pet_breed_wiki), content);
            shareImageUrl = "";
        } else if (mOpenType == 4) {
            content = String.format(PetStringUtil.getString(R.string.third_share_pet_disease_wiki), mDefaultTitleString);
            title = PetStringUtil.getString(R.string.third_share_from_pet_disease_wiki);
            subject = String.format(PetStringUtil.getString(R.string.third_share_I_share_pet_disease_wiki), content);
            shareImageUrl = "";
        }

        // The builder is created once and reused, and each call overwrites all of its platform
        // parameters.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Every platform links to mUrlString tagged with its own share-from marker through
        // WebUrlConfig.getShareFromUrl.
        mThirdShareBuilder.setWeiboParams(
                subject,
                WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_WEIBO),
                shareImageUrl
        );
        mThirdShareBuilder.setQQParams(
                content,
                title,
                shareImageUrl,
                WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_QQ)
        );
        mThirdShareBuilder.setQzoneParams(
                " ",
                content,
                shareImageUrl,
                WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_QZONE)
        );
        mThirdShareBuilder.setWechatParams(
                content,
                title,
                shareImageUrl,
                WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_WECHAT),
                4
        );
        mThirdShareBuilder.setWechatMomentsParams(
                content,
                " ",
                shareImageUrl,
                WebUrlConfig.getShareFromUrl(mUrlString, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4
        );
        // A new panel is built on each share and replaces the field, so onSafeRelease releases
        // only the latest panel.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }
}
