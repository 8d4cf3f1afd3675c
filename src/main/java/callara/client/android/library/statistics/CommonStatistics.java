/*
 * Builds analytics event records and holds the catalogue of int event ids used as their eventId.
 * Each record carries the event id, the uid of the current login account, a millisecond timestamp
 * and an optional parameter string. The map factory turns its entries into a JSON object string
 * and then empties the caller's map. The String factory stores its text as is, and the
 * no-parameter factory passes it an empty string. Nothing here sends a record; the
 * HardwareStatistics and ServicesStatistics subclasses hand records to StatisticsController.
 */
package callara.client.android.library.statistics;

import callara.client.android.library.account.AccountManager;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CommonStatistics extends BaseStatistics {
    /**
     * Parameter key constant; none of the factories here reads it, so callers put it into the map
     * or string themselves.
     */
    public static final String NOTICE_ID = "noticeID";
    /**
     * Parameter key "type"; the Hardware and Services subclasses declare their own TYPE with the
     * same value, which hides this field but names the same key.
     */
    public static final String TYPE = "type";

    /**
     * Wall-clock creation time in milliseconds since the epoch, taken from
     * System.currentTimeMillis() when a factory runs.
     */
    public long time;
    /**
     * Uid of the login account at the moment the factory ran; later account changes do not update
     * an existing record.
     */
    public long uid;
    /**
     * Plain int with no range check, so any value is stored as given, including ones not declared
     * below.
     */
    public int eventId;
    /**
     * Parameter text: a JSON object string from the map factory, the caller's string from the
     * String factory, or "" when there are no parameters. It is null when the String factory gets
     * null or when the map conversion throws.
     */
    public String keyValues;

    /**
     * Passing "" rather than null keeps keyValues non-null for events without parameters.
     */
    public static CommonStatistics newCommonStatistics(int eventId) {
        return newCommonStatistics(eventId, "");
    }

    /**
     * 新增Statistics对象
     *
     * @param eventId   事件id
     * @param keyValues 事件参数，转成JSON字符串保存，使用后会被清空
     * @return 统计对象
     */
    public static CommonStatistics newCommonStatistics(int eventId, Map<String, Object> keyValues) {
        // Event id, uid and time are set before the JSON step, so they are already filled in even
        // if that step fails below.
        CommonStatistics commonStatistics = new CommonStatistics();
        commonStatistics.eventId = eventId;
        commonStatistics.uid = AccountManager.getInstance().getLoginAccount().getUid();
        commonStatistics.time = System.currentTimeMillis();

        // Any exception thrown while filling the JSON object is caught and ignored; keyValues then
        // keeps its default null, and the record is still returned.
        try {
            // A null map gives keyValues "", the same as the no-parameter factory, and there is
            // nothing to clear afterwards.
            if (keyValues != null) {
                Set<String> set = keyValues.keySet();
                JSONObject jsonObject = new JSONObject();
                // Each entry is copied into the JSON object and the whole object is serialised
                // once at the end. Example: a map holding type=2 gives the string {"type":2}.
                for (String key : set) {
                    Object value = keyValues.get(key);
                    jsonObject.put(key, value);
                }
                commonStatistics.keyValues = jsonObject.toString();
            } else {
                commonStatistics.keyValues = "";
            }

        } catch (Exception e) {

        } finally {
            // Runs whether or not the conversion succeeded, so the caller's map is always empty
            // afterwards. The map must be mutable: clear() on an unmodifiable map throws
            // UnsupportedOperationException, and that exception leaves this method.
            if (keyValues != null) {
                keyValues.clear();
            }
        }

        // Only exceptions thrown outside the try block, including one from clear(), reach the
        // caller; conversion failures still yield a record.
        return commonStatistics;
    }

    /**
     * Stores params verbatim with no JSON check, so the caller decides the format; a null argument
     * leaves keyValues null.
     */
    public static CommonStatistics newCommonStatistics(int eventId, String params) {
        CommonStatistics commonStatistics = new CommonStatistics();
        commonStatistics.eventId = eventId;
        commonStatistics.uid = AccountManager.getInstance().getLoginAccount().getUid();
        commonStatistics.time = System.currentTimeMillis();
        commonStatistics.keyValues = params;
        return commonStatistics;
    }

    //主页底部跳转
    public static final int OPEN_MAIN_ACTIVITY = 11044;
    //现场
    public static final int CLICK_MAIN_ACTIVITY_SHOW = 11046;
    //商城
    public static final int CLICK_MAIN_ACTIVITY_MALL = 11047;
    //服务
    public static final int CLICK_MAIN_ACTIVITY_SERVICES = 11048;
    //我的
    public static final int CLICK_MAIN_ACTIVITY_ME = 11049;

    //开始页跳转登录页
    public static final int OPEN_START_ACTIVITY = 11050;
    //点击注册
    public static final int CLICK_START_ACTIVITY_REGISTER = 11051;
    //完成注册
    public static final int CLICK_REGISTER_ACTIVITY_DONE = 11052;
    //点击发送验证码
    public static final int OPEN_VERIFICATION_CODE_ACTIVITY = 11053;
    //点击注册下一步
    public static final int CLICK_VERIFICATION_CODE_ACTIVITY_DONE = 11054;
    //弹出邀请码提示
    public static final int INVITE_CODE_WINDOW_CLOSE = 11026;
    /**
     * Declared next to INVITE_CODE_WINDOW_CLOSE (11026) under the invite-code prompt comment; the
     * values do not follow declaration order, and order in the class has no effect on them.
     */
    public static final int INVITE_CODE_WINDOW_SUCCESS = 11027;

    /**
     * Registration-flow ids continue one by one from 11055 to 11062, following 11054 above.
     */
    public static final int OPEN_SUBMIT_ACCOUNT_INFO_ACTIVITY = 11055;
    public static final int CLICK_SUBMIT_ACCOUNT_INFO_ACTIVITY_DONE = 11056;
    public static final int OPEN_ADD_PET_ACTIVITY = 11057;
    public static final int CLICK_ADD_PET_ACTIVITY_JUMP = 11058;
    public static final int CLICK_ADD_PET_ACTIVITY_DONE = 11059;
    public static final int OPEN_ADD_RECOMMEND_USER_ACTIVITY = 11060;
    public static final int CLICK_ADD_RECOMMEND_USER_ACTIVITY_JUMP = 11061;
    public static final int CLICK_ADD_RECOMMEND_USER_ACTIVITY_DONE = 11062;
    //第三方登录
    public static final int CLICK_THIRD_LOGIN = 11063;
    //第三方登录后，未注册
    public static final int THIRD_LOGIN_NO_REGISTER = 11064;


    //新闻分享
    public static final int NEWS_SHARD_IMAGE_TEXT = 10059;
    /**
     * Same news-share group as NEWS_SHARD_IMAGE_TEXT, with one id for each shared content kind.
     */
    public static final int NEWS_SHARD_HTML = 10062;
    public static final int NEWS_SHARD_VIDEO = 10063;
    //新闻收藏
    public static final int NEWS_COLLECDED = 10058;

    //首页签到
    public static final int CLICK_HOME_SIGN = 10011;
    //签到任务完成
    public static final int SIGN_TASK_DONE = 10012;
    //推送
    public static final int PET_NOTICE_TYPE = 10126;

    //发送语音消息
    public static final int MESSAGE_SEND_VOICE = 13210;
    /**
     * Same value as ME_MY_GIFTS_EXCHANGE_RESULT below and ServicesStatistics.CLICK_MALL_SERVICE,
     * so records built from any of the three carry an identical eventId.
     */
    public static final int MESSAGE_MALL_SERVICE = 3070015;
    //设置特别关心
    public static final int MESSAGE_STTING_SPECIAL_ATTENTION = 13215;
    //设置备注
    public static final int MESSAGE_STTING_NOTE = 13216;
    //设置黑名单
    public static final int MESSAGE_STTING_BLACK = 13217;

    /**
     * Paired with MESSAGE_REMOVE_ATTENTION on the next line, with consecutive values 13227 and
     * 13228.
     */
    public static final int MESSAGE_ATTENTION = 13227;
    public static final int MESSAGE_REMOVE_ATTENTION = 13228;

    public static final int MESSAGE_FORWARD = 13230;


    //启动次数
    public static final int NEWS_LAUNCH = 10127;
    //下拉刷新
    public static final int NEWS_PULL_TO_REFRESH = 37000;
    //上拉加载更多
    public static final int NEWS_LOAD_MORE = 38000;
    //查看新闻
    public static final int NEWS_DETAIL = 39000;
    //查看推荐新闻
    public static final int NEWS_CLICK_RECOMMEND = 39005;
    //新闻评论点赞
    public static final int NEWS_REVIEW_LIKE = 39007;
    //查看评论回复
    public static final int NEWS_REPTY = 39008;
    //查看评论次数
    public static final int NEWS_REVIEW_COUNT = 39009;
    //查看评论列表
    public static final int NEWS_REVIEW = 39011;

    //新闻栏目添加
    public static final int NEWS_COLUMN_ADD = 12207;
    //新闻栏目删除
    public static final int NEWS_COLUMN_DEL = 12208;
    //轮播新闻点击次数
    public static final int NEWS_BANN_CLICK = 12210;


    //帮助 搜索
    public static final int HELP_SEARCH = 10200;
    //帮助 发布按钮
    public static final int HELP_PUBLIC = 10201;
    //帮助 分类
    public static final int HELP_CLASSIFY = 10202;
    //新闻栏目点击
    public static final int NEWS_COLUMN_CLICK = 12215;

    //帮助 收藏
    public static final int HELP_COLLECT = 12203;
    //帮助 分享
    public static final int HELP_SHARE = 12204;
    //帮助 有用
    public static final int HELP_USEFUL = 12206;
    //帮助 评论
    public static final int HELP_REVIEW = 12205;
    //帮助 删除回复
    public static final int HELP_DELETE_REPLY = 12211;

    //新闻设置 通知
    public static final int NEWS_SETTING_NOTIFY = 12213;
    //新闻设置 长连接
    public static final int NEWS_SETTING_SOCKET = 12214;
    //新闻设置
    public static final int NEWS_SETTING = 12212;

    /**
     * The FACE_ ids mix eight-digit and five-digit values; ids are compared here only as plain
     * ints, so digit width has no effect in this code.
     */
    public static final int FACE_MAIN_PAGE_BANNER = 32016020;
    public static final int FACE_CENTER_SETTING = 13218;
    public static final int FACE_CENTER_DOWNLOAD = 13219;

    public static final int SYSTEM_USER_HELPER = 32016019;

    //设置
    public static final int SETTING_LOGOUT = 13150;
    //视频，图片资源节约
    public static final int VIDEO_SETTING = 13141;
    //WIFI和充电时收看视频
    public static final int VIDEO_SETTING_WIFI = 13142;
    //自动收看视频
    public static final int VIDEO_SETTING_AUTO = 13143;
    //不收看视频
    public static final int VIDEO_SETTING_FORBID = 13144;
    //设置分享二维码
    public static final int SETTING_SHARE_QRCODE = 13165;
    //用户空间发消息
    public static final int USE_SPACE_MESSAGE = 13171;
    //账号绑定
    public static final int ACCOUNT_BIND_TELEPHONE = 13128;
    /**
     * Falls under the account-binding comment above, together with ACCOUNT_BIND_QQ; WeChat binding
     * uses 13172, outside this 13128–13130 run.
     */
    public static final int ACCOUNT_BIND_WEIBO = 13129;
    public static final int ACCOUNT_BIND_QQ = 13130;
    //微信绑定
    public static final int ACCOUNT_BIND_WEICHAT = 13172;
    //宠物详情
    public static final int USER_SPACE_PET_INFO = 13104;
    //用户空间分享详情
    public static final int USER_SPACE_SHARE_DETAIL = 13101;

    /**
     * USER_SPACE_NOTE and USER_SPACE_BLACK take consecutive values 13095 and 13096, separate from
     * the 1310x user-space ids above.
     */
    public static final int USER_SPACE_NOTE = 13095;

    public static final int USER_SPACE_BLACK = 13096;

    /**
     * The three ADD_FRIEND_ ids run consecutively from 13083 to 13085.
     */
    public static final int ADD_FRIEND_SEARCH = 13083;

    public static final int ADD_FRIEND_QRCODE = 13084;

    public static final int ADD_FRIEND_NEARBY = 13085;

    public static final int USER_QRCODE_SAVE = 13193;
    //感兴趣的朋友关注某人
    public static final int INTEREST_FRIEND_ATTENTION = 13087;

    //添加宠物成功
    public static final int ADDPET_SUCCESS = 13050;
    //第三方分享
    public static final int MY_PET_CARD_SHARE = 13052;
    //修改宠物信息
    public static final int MY_PET_INFO_EDIT = 13053;
    //宠物拍照记录
    public static final int MY_PET_PHOTO_CAMERA = 13057;
    //宠物记录文字视图
    public static final int MY_PET_TEXT_RECORD = 13056;
    //事件记录
    public static final int MY_PET_EVENT_RECORD = 13059;
    //宠物视频记录
    public static final int MY_PET_VIDEO_RECORD = 13058;

    //添加宠物提醒
    public static final int MY_PET_ADD_NOTICE = 13069;
    //我的帮助详情
    public static final int MY_HELP_DETAIL = 13113;
    //商店
    public static final int MY_PET_GOLD_SHOP = 13114;
    //编辑收藏
    public static final int MY_FAVORITE_EDIT = 13115;
    //我的宠物列表
    public static final int MY_PET_LIST = 13006;
    //我的金币
    public static final int MY_PET_GOLD = 13010;
    //我的收藏
    public static final int MY_FARVORITE = 13012;
    //我的帮助
    public static final int MY_HELP = 13011;
    //我的按钮-》我的好友列表
    public static final int MY_FRIEND_LIST = 13007;
    //我的按钮-》我的消息
    public static final int MY_MESSAGE = 13008;
    //我的二维码
    public static final int ME_QRCODE = 13000;

    //添加好友
    public static final int ME_ADD_FRINED = 13001;

    /**
     * MY_SPACE sits between ME_QRCODE (13000) and ME_ADD_FRINED (13001) in value, but it is
     * declared after them.
     */
    public static final int MY_SPACE = 13002;
    //选择背景图
    public static final int MY_SPACE_CHOICE_USER_BACKGROUND = 13014;
    //编辑个人信息
    public static final int MY_SPACE_EIDT_INFO = 13016;
    //保存收货地址
    public static final int MY_SPACE_SAVE_ADDRESS = 13043;
    //收货地址
    public static final int MY_SPACE_ADDRESS = 13029;
    //想要配种
    public static final int MY_SPACE_WANT_BREED = 13039;
    //我的分享详情页
    public static final int MY_SPACE_SHARE_DETAIL = 13024;

    //我的订单
    public static final int ME_MY_ORDERS = 3070000;
    //我的礼物界面
    public static final int ME_MY_GIFTS = 3070001;
    //由礼物界面跳转到商城
    public static final int ME_MY_GIFTS_CLICK_GOTO_MALL = 3070005;
    //由礼物界面跳转到支付界面
    public static final int ME_MY_GIFTS_CLICK_GOTO_PAY = 3070006;
    //点击兑换界面兑换按钮跳转到支付界面
    public static final int ME_MY_GIFTS_CLICK_PAY = 3070007;
    //礼物兑换
    public static final int ME_MY_GIFTS_EXCHANGE = 3070008;
    //兑换结果
    public static final int ME_MY_GIFTS_EXCHANGE_RESULT = 3070015;
    //进入排行榜界面
    public static final int ME_MY_GIFTS_FANS_TOP = 3070004;
    //我的账户界面点击使用说明
    public static final int ME_MY_ACCOUNT_README = 3070009;
    //我的账户界面点击马上去领取界面跳转到任务界面
    public static final int ME_MY_ACCOUNT_GOTO_TASK = 3070010;
    //我的账户界面点击马上去充值界面跳转到支付界面
    public static final int ME_MY_ACCOUNT_GOTO_PAY = 3070011;
    //我的账户界面点击消费记录按钮跳转消费记录界面
    public static final int ME_MY_ACCOUNT_GOTO_RECORD = 3070012;
    //跳转到记账界面
    public static final int ME_MY_GOTO_TALLY = 3070013;
    //我的账户界面点击皮肤跳转到主题定制界面
    public static final int ME_MY_GOTO_THEME = 3070014;

    //记账
    public static final int TALLY_CREATE = 10091;
    /**
     * Tally sub-events, consecutive with TALLY_CREATE: 10091, 10092 and 10093.
     */
    public static final int TALLY_CATEGORY = 10092;
    public static final int TALLY_CHART = 10093;

    //现场聚会
    public static final int MOMENTS_PARTY = 30320000;
    //现场banner
    public static final int MOMENTS_BANNER = 30320001;
    //现场全部聚会
    public static final int MOMENTS_ALL_PARTY = 30320002;
    //动态详情点击帖子
    public static final int MOMENTS_DETAIL_CLICK_POST = 3021007;
    //动态详情点击置顶帖子
    public static final int MOMENTS_DETAIL_CLICK_TOP_POST = 3021006;
    //发布点击
    public static final int MOMENTS_DETAIL_PUBLISH = 3021005;
    //发布图片数量
    public static final int MOMENTS_DETAIL_PUBLISH_IMG_COUNT = 3021008;
    //回复
    public static final int MOMENTS_DETAIL_REPLY = 3021010;
    //查看更多回复
    public static final int MOMENTS_DETAIL_MORE_REPLY = 3021011;
    //评论
    public static final int MOMENTS_DETAIL_REVIEW = 3021009;
    //帖子详情点击进入动态
    public static final int MOMENTS_POST_DETAIL_CLICK_MOMENTS = 3021014;
    //热帖点击进入动态
    public static final int HOT_POST_CLICK_MOMENTS = 3021021;
    //热帖点击详情
    public static final int HOT_POST_CLICK_DETAIL = 3021022;
    //查看我的动态详情
    public static final int MY_MOMENTS_DETAIL = 3021002;
    //我的动态展开
    public static final int MY_MOMENTS_EXPAND = 3021001;
    //我的动态排序
    public static final int MY_MOMENTS_ORDER = 3021003;

    //我的主题
    public static final int ME_MY_THEME = 30462002;
    //由主题界面点击任务中心跳转到任务界面
    public static final int MY_THEME_GOTO_TASK = 30462005;
    //选择主题
    public static final int MY_THEME_CHOICE_THEME = 30462004;
    //启用主题
    public static final int MY_THEME_ENABLE = 30462003;
    //点击主题
    public static final int MY_THEME_CLICK_THEME = 3100013;

    //推荐动态详情
    public static final int RECOMMEND_MOMENTS_DETAIL = 3021015;

    //推荐动态加入
    public static final int RECOMMEND_MOMENTS_JOIN = 32003014;
    //推荐动态更多
    public static final int RECOMMEND_MOMENTS_MORE = 32003015;


    //每周聚会第三方分享
    public static final int WEEYLY_PARTY_SHARE_THIRD = 30320070;
    //每周聚会点击发起人
    public static final int WEEYLY_PARTY_CLICK_OWNER_USER = 30320071;
    //每周聚会点击联系
    public static final int WEEYLY_PARTY_CLICK_CONTACT = 30320074;
    //每周聚会评论
    public static final int WEEYLY_PARTY_REVIEW = 30320077;
    //每周聚会评论点赞
    public static final int WEEYLY_PARTY_REVIEW_LIKE = 30320076;
    //往期每周聚会
    public static final int WEEYLY_PARTY_OLD = 30320079;


    //辩论聚会点击评论
    public static final int DETATE_PARTY_CLICK_REVIEW = 32003008;

    //辩论聚会详情第三方分享
    public static final int DETATE_PARTY_DETAIL_SHARE_THIRD = 32003007;

    //辩论聚会选择立场
    public static final int DETATE_PARTY_CLICK_STAND = 3020086;
    //辩论聚会查看更多评论
    public static final int DETATE_PARTY_CLICK_MORE_REVIEW = 32003009;

    //全部动态加入
    public static final int ALL_MOMENTS_JOIN = 32003016;
    //全部动态详情
    public static final int ALL_MOMENTS_MOMENTS_DETAIL = 3021019;
    //投票聚会点击回复
    public static final int VOTE_PARTY_CLICK_REPLY = 3020103;
    //投票聚会第三方分享
    public static final int VOTE_PARTY_DETAIL_SHARE_THIRD = 32003010;
    //投票聚会选择立场
    public static final int VOTE_PARTY_CLICK_STAND = 3020098;
    /**
     * Review ids for vote parties follow VOTE_PARTY_DETAIL_SHARE_THIRD (32003010) at 32003012 and
     * 32003013.
     */
    public static final int VOTE_PARTY_CLICK_REVIEW = 32003012;
    public static final int VOTE_PARTY_CLICK_MORE_REVIEW = 32003013;
    //文本聚会评论点赞
    public static final int TEXT_PARTY_REVIEW_LIKE = 30320015;
    //文本聚会回复热门评论
    public static final int TEXT_PARTY_REPLTY_HOT_REVIEW = 30320016;
    //文本聚会回复其他评论
    public static final int TEXT_PARTY_REPLTY_OTHER_REVIEW = 30320019;
    /**
     * These party ids have no comments of their own, and their values come from several numeric
     * ranges.
     */
    public static final int ALL_PARTY_MY_PARTY = 30320004;
    public static final int ALL_PARTY_VOTE_PARTY_CLICK_STAND = 32003011;
    public static final int ALL_PARTY_DETATE_PARTY_CLICK_STAND = 30320082;
    public static final int ALL_PARTY_DETATE_PARTY_DETAIL = 30320083;
    public static final int SHARE_PARTY_DETAIL = 30320022;
    //打开动态详情页
    public static final int OPEN_MOMENTS_DETAIL_ACTIVITY = 32003003;
    //聚会详情弹出键盘
    public static final int PARTY_TEXTDATAIL_SHOW_KEYBOARD = 32003004;
    //聚会详情悬浮按钮点击
    public static final int SHARE_PARTY_DETAIL_SHOW_HOVER = 32003005;
    //聚会详情
    public static final int PARTY_DETAIL = 32003006;
    //聚会分享
    public static final int PARTY_SHARE = 12036;
    //最新聚会
    public static final int PARTY_NEW = 12037;
    //热门聚会
    public static final int PARTY_HOT = 12038;
    //聚会首页banner
    public static final int PARTY_MAIN_PAGE_BANNER = 32003002;

    //栏目新闻列表
    public static final int COLUMN_NEWS_LIST = 12209;

    //礼物排行
    public static final int GIFT_TOP = 3070002;
    //礼物排行选择
    public static final int GIFT_TOP_CHOICE = 3070003;

    //游戏banner
    public static final int GAME_MAIN_PAGE_BANNER = 32012017;
    //游戏分享
    public static final int GAME_THIRD_SHARE = 32012018;
}
