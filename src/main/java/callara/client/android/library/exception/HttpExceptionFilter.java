/*
 * Turns the common result block of a server response into an HttpException carrying a message for
 * the user. Server error codes are declared as constants, and a static map built once at class
 * load pairs many of them with a local string resource, or with a sentinel that blanks the
 * message; codes missing from the map keep the server's own text. Callers reach the shared
 * instance through getInstance and call filter for each failed result, or getDefaultHttpException
 * when there is no result. A no-permission result for the logged-in account also posts a
 * token-expiry event.
 */
package callara.client.android.library.exception;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.events.TokenExpireEvent;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import yourpet.client.android.controller.R;

/**
 * Holds no instance state: the code table is static, so the single instance only serves as the
 * entry point for filter and getDefaultHttpException.
 */
public class HttpExceptionFilter {

    /**
     * 服务器内部错误(500)
     */
    public static final int SERVER_EXCEPTION = 500;
    /**
     * 参数无效
     */
    public static final int PARAMS_EXCEPTION = 300;
    /**
     * sso_token无效
     */
    public static final int SSO_TOKEN_INVALID = 1001;

    /**
     * sso_token过期
     */
    public static final int SSO_TOKEN_OVERDUE = 1002;

    /**
     * sso_token找不到用户
     */
    public static final int SSO_USER_INVALID = 1003;

    /**
     * 没有权限
     */
    public static final int NO_PERMISSION = 100;

    /**
     * 手机号已被注册
     */
    public static final int ACCOUNT_REGISTERED = 4100;
    /**
     * 手机号未被注册
     */
    public static final int ACCOUNT_NO_REGISTER = 4101;
    /**
     * 密码错误
     */
    public static final int ACCOUNT_PASSWORD_ERROR = 4102;
    /**
     * 账号已被冻结
     */
    public static final int ACCOUNT_UNENABLE = 4103;

    /**
     * 手机号已被注册
     */
    public static final int MOBILE_REGISTERED = 4104;
    /**
     * 手机号未被注册
     */
    public static final int MOBILE_NO_REGISTER = 4105;

    /**
     * 验证码错误
     */
    public static final int SMS_VERIFY_ERROR = 4106;

    /**
     * 账号已经绑定手机号或微信号
     */
    public static final int ACCOUNT_BINDED = 4107;

    /**
     * 手机号或微信号未绑定
     */
    public static final int ACCOUNT_NO_BIND = 4108;

    /**
     * 手机和微信至少保留一个
     */
    public static final int ACCOUNT_MUST_NOT_UNBIND = 4109;

    /**
     * Mapped below to R.string.pet_text_2400, so filter replaces the server text with that
     * resource for this code.
     */
    public static final int ACCOUNT_BINDED_LIKE = 4110;

    /**
     * 邀请码错误
     */
    public static final int USER_INVITE_CODE_NOT_EXISTS = 4111;

    /**
     * 已经使用过邀请码
     */
    public static final int USER_HAS_USED_INVITE_CODE = 4112;

    /**
     * 验证码使用次数过多
     */
    public static final int SMS_CODE_USE_TOO_MANY = 4113;

    /**
     * 手机号码错误
     */
    public static final int MOBILE_PHONE_IS_ERROR = 4114;


    /**
     * 重新登录
     */
    public static final int ACCOUNT_RELOGIN = 4117;

    /**
     * 验证码错误
     */
    public static final int ACCOUNT_VERIFYDODE_ERROR = 4119;

    /**
     * 密码错误太多次
     */
    public static final int ACCOUNT_PASSWORD_ERROR_MORE = 4120;


    /**
     * 用户关注的宠物到达上限
     */
    public static final int ATTENTION_USER_IS_MAX = 5101;
    /**
     * 黑名单里的人不能关注
     */
    public static final int BLACK_CANNOT_ATTENTION = 5102;

    /**
     * 用户没有宠物
     */
    public static final int USER_HAS_NOT_PET = 6101;

    /**
     * 没有删除分享权限
     */
    public static final int NO_DELETE_SHARE_PERMISSION = 6102;

    /**
     * 未找到分享
     */
    public static final int NOT_FIND_SHARE = 6103;

    /**
     * 没有删除评论权限
     */
    public static final int NO_DELETE_COMMENT_PERMISSION = 6104;

    /**
     * 黑名单不能评论
     */
    public static final int BLACK_CANNOT_REVIEW = 6105;


    /**
     * 宠物不存在
     */
    public static final int PET_NOT_EXIST = 6200;

    /**
     * 宠物信息更新失败
     */
    public static final int PET_INFO_UPDATE_ERROR = 6201;

    /**
     * 当前无权限更新该宠物信息
     */
    public static final int NO_UPDATE_PET_INFO_PERMISSION = 6202;
    /**
     * 宠物食物不存在
     */
    public static final int PET_FOOD_NO_EXIST = 6203;

    /**
     * 宠物超过数量限制
     */
    public static final int PET_EXCEED_LIMITS = 6204;

    /**
     * 此宠物不存在
     */
    public static final int PET_DELETED = 6205;


    /**
     * 用户不存在
     */
    public static final int USER_NOT_EXIST = 6300;

    /**
     * 更新用户信息错误
     */
    public static final int USER_INFO_UPDATE_ERROR = 6301;

    /**
     * 无权获取用户信息
     */
    public static final int NO_GET_PET_INFO_PERMISSION = 6302;

    /**
     * 用户的认证审核中
     */
    public static final int USER_AUTH_IS_PENDING = 6303;

    /**
     * 帮助不存在
     */
    public static final int HELP_NOT_EXISTS = 6400;
    /**
     * 回复不存在
     */
    public static final int HELP_REVIEW_NOT_EXISTS = 6401;
    /**
     * 没有权限删除帮助
     */
    public static final int HELP_HAS_NO_RIGHT_DELETE = 6402;

    /**
     * 没有权限删除回复
     */
    public static final int HELP_HAS_NO_RIGHT_DELETE_REVIEW = 6403;
    /**
     * 删除帮助失败
     */
    public static final int HELP_DELETE_FAILED = 6404;
    /**
     *没有权限删除评论回复
     */
    public static final int HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY = 6405;
    /**
     * 评论回复的评论不存在
     */
    public static final int HELP_REVIEW_REPLY_NOT_EXISTS = 6406;
    /**
     * 删除评论失败
     */
    public static final int HELP_REVIEW_DELETE_FAILED = 6407;
    /**
     * 删除评论回复失败
     */
    public static final int HELP_REPLY_DELETE_FAILED = 6408;

    /**
     * Mapped below to INVALIDE_ID, so filter returns an empty message for this code instead of the
     * server's text.
     */
    public static final int HELP_ALREADY_REVIEW_BY_OTHER_EXPERT = 6409;

    /**
     * 商品不存在
     */
    public static final int STORE_GOODS_NOT_EXISTS = 6500;

    /**
     * 商品数量不足
     */
    public static final int STORE_GOODS_COUNT_NOT_ENOUGH = 6501;

    /**
     * 用户金币数量不足
     */
    public static final int STORE_USER_COIN_COUNT_NOT_ENOUGH = 6502;


    /**
     * Mapped below to R.string.pet_text_2420; the server's message is replaced by that local
     * string.
     */
    public static final int STORE_SERVER_IS_BUSY = 6503;

    /**
     * 兑换失败
     */
    public static final int STORE_EXCHANGE_FAILED = 6504;

    /**
     * 兑换数量超过限制
     */
    public static final int STORE_EXCHANGE_COUNT_EXCEED_LIMIT = 6505;

    /**
     * 此商品兑换次数已达上限
     */
    public static final int STORE_HISTORY_EXCHANGE_COUNT_EXCEED_LIMIT = 6506;

    /**
     * 宠物没有配置体重标准
     */
    public static final int NO_PET_WEIGHT_STANDARD = 6600;
    /**
     * 无法将公斤转换为岁数
     */
    public static final int NO_PET_AGE_CONVERT_DATA = 6601;


    /**
     * Sentinel stored in mExceptionMaps in place of a string resource id; filter checks for it
     * before any lookup and turns it into an empty message, so it must not be used as a real
     * resource id.
     */
    private static final int INVALIDE_ID = -1;

    /**
     * Private so the only instance is the one created in SingletonHolder.
     */
    private HttpExceptionFilter() {
    }


    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE when getInstance first touches
     * this class, and class initialization guarantees it is created once even with concurrent
     * callers.
     */
    private static class SingletonHolder {
        public static final HttpExceptionFilter INSTANCE = new HttpExceptionFilter();
    }

    public static HttpExceptionFilter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Server error code to string resource id, or INVALIDE_ID for a blank message; filled once in
     * the static block below and only read afterwards. A code with no key makes filter keep the
     * server's message, as for ACCOUNT_RELOGIN, PARAMS_EXCEPTION, ACCOUNT_PASSWORD_ERROR_MORE,
     * PET_DELETED and USER_AUTH_IS_PENDING.
     */
    private static final Map<Integer, Integer> mExceptionMaps = new ConcurrentHashMap<>();

    static {
        // Several codes share one text: NOT_FIND_SHARE, HELP_NOT_EXISTS and
        // HELP_REVIEW_REPLY_NOT_EXISTS all map to R.string.pet_text_2407, so editing that resource
        // changes all three messages.
        mExceptionMaps.put(NO_PERMISSION, INVALIDE_ID);
        mExceptionMaps.put(SERVER_EXCEPTION, INVALIDE_ID);
        mExceptionMaps.put(ACCOUNT_REGISTERED, R.string.pet_text_2390);
        mExceptionMaps.put(ACCOUNT_NO_REGISTER, R.string.pet_text_2391);
        mExceptionMaps.put(ACCOUNT_PASSWORD_ERROR, R.string.pet_text_2392);
        mExceptionMaps.put(ACCOUNT_VERIFYDODE_ERROR, R.string.input_verifycode_error);
        mExceptionMaps.put(ACCOUNT_UNENABLE, R.string.pet_text_2393);
        mExceptionMaps.put(MOBILE_REGISTERED, R.string.pet_text_2394);
        mExceptionMaps.put(MOBILE_NO_REGISTER, R.string.pet_text_2395);
        mExceptionMaps.put(SMS_VERIFY_ERROR, R.string.pet_text_2396);
        mExceptionMaps.put(ACCOUNT_BINDED, R.string.pet_text_2397);
        mExceptionMaps.put(ACCOUNT_NO_BIND, R.string.pet_text_2398);
        mExceptionMaps.put(ACCOUNT_MUST_NOT_UNBIND, R.string.pet_text_2399);
        mExceptionMaps.put(ACCOUNT_BINDED_LIKE, R.string.pet_text_2400);
        mExceptionMaps.put(USER_INVITE_CODE_NOT_EXISTS, R.string.pet_text_2401);
        mExceptionMaps.put(USER_HAS_USED_INVITE_CODE, R.string.pet_text_2402);
        mExceptionMaps.put(SMS_CODE_USE_TOO_MANY, R.string.pet_text_2403);
        mExceptionMaps.put(MOBILE_PHONE_IS_ERROR, R.string.pet_text_526);

        mExceptionMaps.put(ATTENTION_USER_IS_MAX, R.string.pet_text_2404);
        mExceptionMaps.put(USER_HAS_NOT_PET, R.string.pet_text_2405);
        mExceptionMaps.put(NO_DELETE_SHARE_PERMISSION, R.string.pet_text_2406);
        mExceptionMaps.put(NOT_FIND_SHARE, R.string.pet_text_2407);
        mExceptionMaps.put(NO_DELETE_COMMENT_PERMISSION, R.string.pet_text_2408);

        mExceptionMaps.put(PET_NOT_EXIST, R.string.pet_text_2409);
        mExceptionMaps.put(PET_INFO_UPDATE_ERROR, R.string.pet_text_2410);
        mExceptionMaps.put(NO_UPDATE_PET_INFO_PERMISSION, INVALIDE_ID);
        mExceptionMaps.put(PET_FOOD_NO_EXIST, R.string.pet_text_2411);
        mExceptionMaps.put(PET_EXCEED_LIMITS, R.string.pet_text_2412);
        mExceptionMaps.put(USER_NOT_EXIST, R.string.pet_text_2413);
        mExceptionMaps.put(USER_INFO_UPDATE_ERROR, R.string.pet_text_2410);
        mExceptionMaps.put(NO_GET_PET_INFO_PERMISSION, INVALIDE_ID);

        mExceptionMaps.put(HELP_NOT_EXISTS, R.string.pet_text_2407);
        mExceptionMaps.put(HELP_REVIEW_NOT_EXISTS, R.string.pet_text_2414);
        mExceptionMaps.put(HELP_HAS_NO_RIGHT_DELETE, R.string.pet_text_2415);
        mExceptionMaps.put(HELP_HAS_NO_RIGHT_DELETE_REVIEW, R.string.pet_text_2416);
        mExceptionMaps.put(HELP_DELETE_FAILED, R.string.pet_text_1256);
        mExceptionMaps.put(HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY, R.string.pet_text_2416);
        mExceptionMaps.put(HELP_REVIEW_REPLY_NOT_EXISTS, R.string.pet_text_2407);
        mExceptionMaps.put(HELP_REVIEW_DELETE_FAILED, R.string.pet_text_1256);
        mExceptionMaps.put(HELP_REPLY_DELETE_FAILED, R.string.pet_text_1256);
        mExceptionMaps.put(HELP_ALREADY_REVIEW_BY_OTHER_EXPERT, INVALIDE_ID);

        mExceptionMaps.put(STORE_GOODS_NOT_EXISTS, R.string.pet_text_2417);
        mExceptionMaps.put(STORE_GOODS_COUNT_NOT_ENOUGH, R.string.pet_text_2418);
        mExceptionMaps.put(STORE_USER_COIN_COUNT_NOT_ENOUGH, R.string.pet_text_2419);
        mExceptionMaps.put(STORE_SERVER_IS_BUSY, R.string.pet_text_2420);
        mExceptionMaps.put(STORE_EXCHANGE_FAILED, R.string.pet_text_2421);
        mExceptionMaps.put(STORE_EXCHANGE_COUNT_EXCEED_LIMIT, R.string.pet_text_2422);
        mExceptionMaps.put(STORE_HISTORY_EXCHANGE_COUNT_EXCEED_LIMIT, R.string.pet_text_2422);

        mExceptionMaps.put(NO_PET_WEIGHT_STANDARD, R.string.pet_text_2423);
        mExceptionMaps.put(NO_PET_AGE_CONVERT_DATA, R.string.pet_text_2424);

        mExceptionMaps.put(BLACK_CANNOT_ATTENTION, R.string.pet_text_2425);
        mExceptionMaps.put(BLACK_CANNOT_REVIEW, R.string.pet_text_2426);

        // These three token codes only change the message; unlike NO_PERMISSION, filter posts no
        // TokenExpireEvent for them.
        mExceptionMaps.put(SSO_TOKEN_INVALID, R.string.pet_text_2427);
        mExceptionMaps.put(SSO_TOKEN_OVERDUE, R.string.pet_text_2428);
        mExceptionMaps.put(SSO_USER_INVALID, R.string.pet_text_1083);
    }

    /**
     * Builds the exception for one failed result without throwing it. The result is dereferenced
     * at once, so it must be non-null; account is read only when the code is NO_PERMISSION, and
     * then its uid is compared with the logged-in account's.
     */
    public HttpException filter(Account account, FYPB.COMMON_RESULT fyCommonResult) {
        int statusCode = fyCommonResult.getErrCode();
        String message = fyCommonResult.getErrMsg();
        // Three outcomes follow: no key keeps errMsg (4117 passes the server text through),
        // INVALIDE_ID blanks it (500 gives an empty string), and any other value is resolved to
        // text (4102 gives the text of R.string.pet_text_2392).
        Integer localResId = mExceptionMaps.get(statusCode);
        if (localResId != null) {
            // localResId is unboxed here, so this is a value comparison against the int sentinel.
            if (localResId == INVALIDE_ID) {
                message = "";
            } else {
                message = PetStringUtil.getString(localResId);
            }
        }
        // The status code is kept as the server sent it, so callers can still branch on the raw
        // code even when the message was replaced or blanked.
        HttpException httpException = new HttpException(statusCode, message);

        //token过期
        if (statusCode == NO_PERMISSION) {
            // The event fires only when the failed request was made for the account currently
            // logged in; a no-permission result for any other account just returns the exception.
            Account currentAccount = AccountManager.getInstance().getLoginAccount();
            if (currentAccount.getUid() == account.getUid()) {
                EventBusUtil.getInstance().getCommonEventBus().post(new TokenExpireEvent(account));
            }
        }
        // Returned, not thrown: the caller decides whether to throw it or pass it on.
        return httpException;
    }

    /**
     * Fallback for when there is no server result to filter: status 0, which matches none of the
     * codes above, and the text of R.string.load_fail; a new instance is made on every call.
     */
    public HttpException getDefaultHttpException() {
        return new HttpException(0, PetStringUtil.getString(R.string.load_fail));
    }
}
