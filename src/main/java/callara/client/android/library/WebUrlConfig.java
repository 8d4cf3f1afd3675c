/*
 * Builds the URLs of the app's web pages. It picks a web server base, composes page paths and
 * query strings for sharing, task, shop and info pages, and passes the fixed page URLs and each
 * builder's result through addCommonParams. That method tags qualifying http(s) URLs with version
 * and platform parameters. For the app's own hosts it can also add the logged-in account's session
 * key. isAppServerHost decides which hosts count as the app's own by comparing against WEB_SERVER
 * and the store and shop hosts.
 */
package callara.client.android.library;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class WebUrlConfig {
    private static final String WEB_SERVER_TEST = "http://www.web-test.example";
    private static final String WEB_SERVER_RELEASE = "https://www.web-release.example";

    /**
     * Resolved once when the class loads, and a null or empty BaseApplication.HOST_WEB falls back
     * to the release server. It must stay declared above the constants that read it, since static
     * fields initialize in textual order; isAppServerHost also reads it.
     */
    public static final String WEB_SERVER = TextUtils.isEmpty(BaseApplication.HOST_WEB) ? WEB_SERVER_RELEASE : BaseApplication.HOST_WEB;

    /**
     * Not passed through addCommonParams. Its last path segment "wap" has no dot, so that method
     * would return it unchanged anyway.
     */
    public static final String ABOUT_WEB = WEB_SERVER + "/wap/";

    /**
     * Built once at class load with isAppendSessionKey false, so these links never carry a session
     * key; e.g. WEB_SERVER + "/app/info/agreement.html" becomes
     * ".../agreement.html?petVer=320&petPlat=1". Because the host matches WEB_SERVER, the account
     * session key is still looked up during class initialization.
     */
    public static final String USER_PROTOCOL_URL = addCommonParams(WEB_SERVER + "/app/info/agreement.html", false);
    public static final String TIPS_URL = addCommonParams(WEB_SERVER + "/app/info/skill.html", false);
    /**
     * The query is already present, so the common parameters are joined with "&" after
     * petCallback.
     */
    public static final String COMMONWEAL_URL = addCommonParams(WebUrlConfig.WEB_SERVER + "/app/commonweal/index.html?petTitle=%E5%88%86%E4%BA%AB&petCallback=petHtmlShare", false);
    public static final String AUTHCONDITION_URL = addCommonParams(WebUrlConfig.WEB_SERVER + "/app/info/user-authen.html", false);
    public static final String AUTHENTICATION_URL = addCommonParams(WebUrlConfig.WEB_SERVER + "/app/info/authen.html", false);
    public static String COIN_SHOP_HELPER = addCommonParams(WebUrlConfig.WEB_SERVER + "/app/task/rule-2.html", false);
    public static final String ADOPT_USER_PROTOCOL_URL=addCommonParams(WEB_SERVER + "/app/info/adoption.html", false);

    public static final String GAME_DET_PROTOCOL_URL=addCommonParams(WEB_SERVER+"/app/info/agreement.html#t5", false);

    public static final String SHOP_MERCHANTS_SETTLED_URL = addCommonParams(WEB_SERVER + "/app/business/index.html", false);
    public static final String GIFT_PROTOCOL_URL = addCommonParams(WEB_SERVER + "/app/info/gift3_1.html", false);

    public static final String HARDWARE_DISABLE_URL = addCommonParams(WEB_SERVER + "/app/device/download.html", false);


    /**
     * Share-channel codes for the from argument. Most builders below write that argument into the
     * petShareFrom parameter.
     */
    public static int SHARE_FROM_WEIBO = 2;
    public static int SHARE_FROM_QQ = 3;
    public static int SHARE_FROM_WECHAT = 4;
    public static int SHARE_FROM_WECHAT_MONENTS = 5;
    public static int SHARE_FROM_QZONE = 6;
    public static int SHARE_FROM_MOBILE = 7;

    public static String sPayResultUrl;

    /**
     * Shorthand that asks for the session key, and every builder method in this class goes through
     * this form.
     */
    public static String addCommonParams(String url) {
        return addCommonParams(url, true);
    }

    // Appends version and platform params to http urls that point at a file or have no path,
    // and the session key param when the url points at one of the app's own servers
    @SuppressWarnings("deprecation")
    public static String addCommonParams(String url, boolean isAppendSessionKey) {
        // A null url yields an empty string, never null.
        if (url == null) {
            return "";
        }

        Uri uri = UriUtils.parseUri(url);
        // Unparseable input, scheme-less strings and non-http schemes come back untouched.
        // startsWith lets both http and https through.
        if (uri == null || uri.getScheme() == null || !uri.getScheme().startsWith("http")) {
            return url;
        }
        // Only dotted last segments like "skill.html" or "goods.do" go on to be tagged. A segment
        // without a dot, such as "wap" in "/wap/", returns the url as is. So does a missing
        // segment, as for the root path "/".
        String lastPath = uri.getLastPathSegment();
        if (!(lastPath == null || lastPath.contains("."))) {
            return url;
        }

        // Collects the existing query keys so each common parameter is appended only when the url
        // lacks it. A url that already has petVer=300 keeps that value and gets no second petVer.
        Map<String, String> oldParams = new LinkedHashMap<String, String>();
        Set<String> keys = uri.getQueryParameterNames();
        if (keys != null && !keys.isEmpty()) {
            for (String key : keys) {
                String value = uri.getQueryParameter(key);
                if (value == null) {
                    value = "";
                } else {
                    value = URLEncoder.encode(value);
                }
                oldParams.put(key, value);
            }
        }

        // The session key is read only for the app's own hosts, so other hosts never receive it.
        // It is read regardless of isAppendSessionKey, which is checked only when appending.
        String sessionKey = isAppServerHost(uri.getHost())
                ? AccountManager.getInstance().getLoginAccount().getAccountSessionKey()
                : null;

        StringBuilder sb = new StringBuilder(url);
        // When the original url already has a query, each added parameter starts with "&".
        if (url.contains("?")) {
            if (!oldParams.containsKey("petVer")) {
                sb.append("&").append("petVer").append("=").append(String.valueOf(320));
            }
            if (!oldParams.containsKey("petPlat")) {
                sb.append("&").append("petPlat").append("=").append(String.valueOf(1));
            }
            // The session key is appended as stored, without encoding. It is added only when
            // requested, non-empty, and not already in the url.
            if (isAppendSessionKey && !TextUtils.isEmpty(sessionKey) && !oldParams.containsKey("sessionKey")) {
                sb.append("&").append("sessionKey").append("=").append(sessionKey);
            }
        } else {
            // Without a query, the first parameter added opens it with "?", and later ones find
            // that mark in the builder and use "&". For example, ".../download.html" becomes
            // ".../download.html?petVer=320&petPlat=1".
            if (!oldParams.containsKey("petVer")) {
                if (sb.toString().contains("?")) {
                    sb.append("&").append("petVer").append("=").append(String.valueOf(320));
                } else {
                    sb.append("?").append("petVer").append("=").append(String.valueOf(320));
                }
            }
            if (!oldParams.containsKey("petPlat")) {
                if (sb.toString().contains("?")) {
                    sb.append("&").append("petPlat").append("=").append(String.valueOf(1));
                } else {
                    sb.append("?").append("petPlat").append("=").append(String.valueOf(1));
                }
            }
            if (isAppendSessionKey && !TextUtils.isEmpty(sessionKey) && !oldParams.containsKey("sessionKey")) {
                if (sb.toString().contains("?")) {
                    sb.append("&").append("sessionKey").append("=").append(sessionKey);
                } else {
                    sb.append("?").append("sessionKey").append("=").append(sessionKey);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Compares the host case-insensitively with the host part of each configured server, so scheme
     * and port are ignored. A null or empty host, a null server entry or an unparseable server
     * never matches.
     */
    private static boolean isAppServerHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // HOST_STORE and HOST_SHOP may be null and are skipped by the loop. WEB_SERVER cannot be
        // null, given its fallback.
        String[] servers = {WEB_SERVER, BaseApplication.HOST_STORE, BaseApplication.HOST_SHOP};
        for (String server : servers) {
            if (server == null) {
                continue;
            }
            Uri serverUri = UriUtils.parseUri(server);
            if (serverUri != null && host.equalsIgnoreCase(serverUri.getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Values are appended as given, with no encoding, unlike the keyword in getMallSearchWebUrl.
     */
    public static String getLikeUrl(String levelIcon, String nickName, String likeCount) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_SERVER).append("/app/info/my-medal.html?icon=").append(levelIcon)
                .append("&nickName=").append(nickName)
                .append("&likeCount=").append(likeCount);

        return addCommonParams(sb.toString());
    }

    public static String getLevelUrl(String levelIcon, String nickName, long activiteDays, long todayActive, boolean authFlag) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_SERVER).append("/app/info/my-level.html?icon=").append(levelIcon)
                .append("&nickName=").append(nickName)
                .append("&activeDays=").append(activiteDays)
                .append("&todayActive=").append(todayActive);
        // authFlag is sent only when true, as 1; false leaves the parameter out.
        if (authFlag) {
            sb.append("&authFlag=1");
        }
        return addCommonParams(sb.toString());
    }

    public static String getCoinShopDetailUrl(long goodsId, long coinCount, boolean isFromExchangeRecord, int from) {
        StringBuilder sb = new StringBuilder();
        // Built on the store host rather than WEB_SERVER. That host is in the isAppServerHost
        // list, so the session key can still be added.
        sb.append(BaseApplication.HOST_STORE).append("/store/goods.do?id=").append(goodsId).append("&coinCount=").append(coinCount);
        if (isFromExchangeRecord) {
            sb.append("&isFromExchangeRecord=").append(1);
        }
        // A from value of zero or below leaves petShareFrom out, unlike the share builders that
        // always write it.
        if (from > 0) {
            sb.append("&petShareFrom=").append(from);
        }
        return addCommonParams(sb.toString());
    }

    public static String getCoinShopTaskDetailUrl(long id, int finishTaskCount, int maxTaskCount, long gold) {
        StringBuilder sb = new StringBuilder();
        // The task id becomes part of the file name; e.g. id 7 gives "/app/task/task-7.html",
        // whose dotted segment lets addCommonParams tag it.
        sb.append(WEB_SERVER).append("/app/task/task-")
                .append(id)
                .append(".html?finishTaskCount=")
                .append(finishTaskCount)
                .append("&maxTaskCount=")
                .append(maxTaskCount)
                .append("&gold=")
                .append(gold);
        return addCommonParams(sb.toString());
    }

    public static String getSignTaskDetailUrl(long id, int finishTaskCount, int stepCount) {
        StringBuilder sb = new StringBuilder();
        // Same task page family as getCoinShopTaskDetailUrl, but sends stepCount instead of
        // maxTaskCount and gold.
        sb.append(WEB_SERVER).append("/app/task/task-")
                .append(id)
                .append(".html?finishTaskCount=")
                .append(finishTaskCount)
                .append("&stepCount=")
                .append(stepCount);
        return addCommonParams(sb.toString());
    }

    public static String getShareQrcodeUrl(long uid, String code, int from) {
        StringBuilder sb = new StringBuilder();
        // The "qrcode.do" segment contains a dot, so these share links also receive petVer and
        // petPlat. They also get the session key, since the host is WEB_SERVER.
        sb.append(WEB_SERVER).append("/download/qrcode.do?uid=").append(uid)
                .append("&code=").append(code).append("&petShareFrom=").append(from);
        return addCommonParams(sb.toString());
    }

    public static String getGameUrl(String gameUrl, String name, String icon) {
        // A null gameUrl returns an empty string. Any other url gets "?name=" appended directly
        // after it.
        if (gameUrl == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(gameUrl).append("?name=").append(name).append("&icon=").append(icon);
        return addCommonParams(sb.toString());
    }

    public static String getShareWebUrl(long shareId, long uid, int from) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_SERVER).append("/share/shareDetail.do?shareId=").append(shareId)
                .append("&uid=").append(uid).append("&petShareFrom=").append(from);
        return addCommonParams(sb.toString());
    }

    public static String getPetCardWebUrl(long uid, String code, long petId, int from) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_SERVER).append("/person/pet.do?uid=").append(uid)
                .append("&code=").append(code)
                .append("&petId=").append(petId)
                .append("&petShareFrom=").append(from);
        return addCommonParams(sb.toString());
    }

    public static String getCityShopWebUrl(long businessId, int from) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_SERVER).append("/cityserver/business.do?businessId=").append(businessId)
                .append("&petShareFrom=").append(from);
        return addCommonParams(sb.toString());
    }

    public static String getHealthRankWebUrl(long uid, long rankDate, String code, long petId, int from) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_SERVER).append("/device/healthRank.do?uid=").append(uid)
                .append("&rankDate=").append(rankDate)
                .append("&code=").append(code)
                .append("&petId=").append(petId)
                .append("&petShareFrom=").append(from);
        return addCommonParams(sb.toString());
    }

    public static String getExpertHelpWebUrl(long helpId, long uid, int from) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_SERVER).append("/share/helpDetail.do?helpId=").append(helpId)
                .append("&uid=").append(uid).append("&petShareFrom=").append(from);
        return addCommonParams(sb.toString());
    }

    public static String getMomentsPostWebUrl(long postId, long uid, int from) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_SERVER).append("/share/circlePost.do?postId=").append(postId)
                .append("&uid=").append(uid).append("&petShareFrom=").append(from);
        return addCommonParams(sb.toString());
    }

    /**
     * The root path "/" has no last segment, so addCommonParams still tags it. Because
     * "?petShareFrom" is already present, its parameters follow with "&".
     */
    public static String getSiteIndexUrl(int from) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_SERVER).append("/?petShareFrom=").append(from);
        return addCommonParams(sb.toString());
    }

    /**
     * Adds petShareFrom to an arbitrary url, choosing "&" or "?" by whether a question mark is
     * already present. getNewsWebUrl builds the same string.
     */
    public static String getShareFromUrl(String url, int from) {
        if (url == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (url.contains("?")) {
            sb.append(url).append("&petShareFrom=").append(from);
        } else {
            sb.append(url).append("?petShareFrom=").append(from);
        }
        return addCommonParams(sb.toString());
    }

    public static String getPartyWebUrl(long activityId, int from) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_SERVER).append("/share/activity.do?activityId=").append(activityId)
                .append("&petShareFrom=").append(from);
        return addCommonParams(sb.toString());
    }

    public static String getPetNoticeUrl(long raceId, int petNoticeType) {
        StringBuilder sb = new StringBuilder();
        // Encodes both numbers as path levels; e.g. raceId 12 and type 3 give
        // "/app/remind/12/3.html".
        sb.append(WEB_SERVER).append("/app/remind/").append(raceId).append("/").append(petNoticeType).append(".html");
        return addCommonParams(sb.toString());
    }

    public static String getMallWebUrl(String url, long uid) {
        if (url == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // uid joins an existing query with "&" or starts one with "?".
        if (url.contains("?")) {
            sb.append(url).append("&uid=").append(uid);
        } else {
            sb.append(url).append("?uid=").append(uid);
        }
        return addCommonParams(sb.toString());
    }

    public static String getMallSearchWebUrl(String url, long uid, String keyWord) {
        if (url == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The keyword is percent-encoded with Uri.encode and placed before uid. When StringUtils
        // reports it empty, only uid is added.
        if (url.contains("?")) {
            if (!StringUtils.isEmpty(keyWord))
                sb.append(url).append("&keyword=").append(Uri.encode(keyWord)).append("&uid=").append(uid);
            else
                sb.append(url).append("&uid=").append(uid);
        } else {
            if (!StringUtils.isEmpty(keyWord))
                sb.append(url).append("?keyword=").append(Uri.encode(keyWord)).append("&uid=").append(uid);
            else
                sb.append(url).append("?uid=").append(uid);
        }
        return addCommonParams(sb.toString());
    }

    public static String getNewsWebUrl(String url, int from) {
        if (url == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (url.contains("?")) {
            sb.append(url).append("&petShareFrom=").append(from);
        } else {
            sb.append(url).append("?petShareFrom=").append(from);
        }
        return addCommonParams(sb.toString());
    }

    public static String getAdoptWebUrl(long uid, long adoptId, int from) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_SERVER).append("/share/adoptDetail.do?adoptId=").append(adoptId)
                .append("&uid=").append(uid).append("&petShareFrom=").append(from);
        return addCommonParams(sb.toString());
    }

    public static String getMateWebUrl(long uid, long mateId, int from) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_SERVER).append("/share/mateDetail.do?mateId=").append(mateId)
                .append("&uid=").append(uid).append("&petShareFrom=").append(from);
        return addCommonParams(sb.toString());
    }

    public static String getStapleFoodWebUrl() {
        StringBuilder sb = new StringBuilder();
        // The shop host is one of the hosts isAppServerHost accepts. The dotted "petfood.do"
        // segment means this page gets the common parameters and session key.
        sb.append(BaseApplication.HOST_SHOP)
                .append("/item/petfood.do");
        return addCommonParams(sb.toString());
    }

    public static String getOrderListWebUrl() {
        StringBuilder sb = new StringBuilder();
        // The fromType=1 query is already present, so the common parameters follow with "&".
        sb.append(BaseApplication.HOST_SHOP)
                .append("/order/list.do?fromType=1");
        return addCommonParams(sb.toString());
    }

    /**
     * 3.0 规格
     */
    public static String getPartyWebUrl_3_0(long activityId, int from) {
        StringBuilder sb = new StringBuilder();
        // Same parameters as getPartyWebUrl, but aimed at the separate activity_3_0 page.
        sb.append(WEB_SERVER).append("/share/activity_3_0.do?activityId=").append(activityId)
                .append("&petShareFrom=").append(from);
        return addCommonParams(sb.toString());
    }

    public static String getGameShareUrl(long gameResultId, int from) {
        StringBuilder sb = new StringBuilder();
        // The result id is sent under the parameter name gameId.
        sb.append(WEB_SERVER).append("/share/game.do?gameId=").append(gameResultId).append("&petShareFrom=").append(from);
        return addCommonParams(sb.toString());
    }

    public static String getAccountAppealWebUrl(long uid, String code) {
        StringBuilder sb = new StringBuilder();
        // Carries no petShareFrom, only uid and code plus the common parameters.
        sb.append(WEB_SERVER).append("/appeal/index.do?uid=").append(uid).append("&code=").append(code);
        return addCommonParams(sb.toString());
    }
}
