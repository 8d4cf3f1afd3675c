/*
 * Defines the integer IDs for analytics events and the helpers that report them. Each sender
 * builds a CommonStatistics record, with or without a parameter map, and passes it to the
 * StatisticsController singleton. getMomentRecommendListEvent converts a recommend-list type from
 * MomentsRecomdBean into the matching "view list" event ID. Most IDs are five digits, but a few
 * use seven or eight digits, such as MOMENT_CHOICE_NAVIGATION and RECOMMEND_CHARM_SHARE. Callers
 * choose a constant and then call one of the three send methods.
 */
package callara.client.android.library.statistics;

import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.http.bean.MomentsRecomdBean;

import java.util.HashMap;
import java.util.Map;

public class ShowStatisticEvent {
    //点击动态顶部导航栏
    public static final int MOMENT_CHOICE_NAVIGATION = 3010003;
    //点击动态推荐tab
    public static final int MOMENT_RECOMMEND = 12000;
    //点击动态精选tab
    public static final int MOMENT_CHOICE = 12001;
    //点击动态关注tab
    public static final int MOMENT_ATTENTION = 12002;
    //点击推荐tab拍照
    public static final int MOMENT_TAKING_PHOTO = 12003;
    //点击动态推荐明星大热更多
    public static final int MOMENT_RECOMMEND_STAR_HOT_MORE = 12006;
    //点击动态推荐附近宠物更多
    public static final int MOMENT_RECOMMEND_NEAR_PETS_MORE = 12007;
    //点击动态推荐当日最赞更多
    public static final int MOMENT_RECOMMEND_HOT_LIKES_MORE = 12008;
    //点击动态推荐新人榜更多
    public static final int MOMENT_RECOMMEND_NEW_COMER_PETS_MORE = 12009;
    //点击动态推荐朋友赞过更多
    public static final int MOMENT_RECOMMEND_FRIENDS_LIKE_MORE = 12010;
    //查看动态推荐明星大热
    public static final int MOMENT_RECOMMEND_STAR_HOT_LIST = 12011;
    //查看动态推荐附近宠物
    public static final int MOMENT_RECOMMEND_NEAR_PETS_LIST = 12012;
    //查看动态推荐当日最赞
    public static final int MOMENT_RECOMMEND_HOT_LIKES_LIST = 12013;
    //查看动态推荐新人榜
    public static final int MOMENT_RECOMMEND_NEW_COMER_PETS_LIST = 12014;
    //查看动态推荐朋友赞过
    public static final int MOMENT_RECOMMEND_FRIENDS_LIKE_LIST = 12015;
    //点击动态精选banner
    public static final int MOMENT_CHOICE_BANNER = 12016;
    //点击动态推荐Top Banner
    public static final int SHARE_RECOMMEND_BANNER = 12017;
    //查看动态精选分享详情
    public static final int MOMENT_CHOICE_SHARE_DETAIL = 12020;
    //查看动态关注分享详情
    public static final int MOMENT_ATTENTION_SHARE_DETAIL = 12031;
    //动态订阅热门活动页面-点击参加活动按钮
    public static final int MOMENT_SUBSCIBE_HOT_ACTIVITY = 12040;
    //动态全部热门活动页面-关注动态界面
    public static final int MOMENT_ALL_HOT_ACTIVITY = 12039;
    //寻找爱宠好友-点击点赞按钮
    public static final int FIND_PET_FRIEND_LIKE = 12041;
    //寻找爱宠好友-不点击点赞按钮进入微聊页面
    public static final int FIND_PET_FRIEND_CHAT = 12043;
    //寻找爱宠好友-不点击点赞按钮进入分享详情页面
    public static final int FIND_PET_FRIEND_JUMP = 12042;
    //寻找爱宠好友-进入分享详情页面
    public static final int FIND_PET_FRIEND_SHARE_DETAIL = 12044;
    //寻找爱宠好友-进入宠友个人主页
    public static final int FIND_PET_FRIEND_PERSONAL_HOME_PAGE = 12045;
    //寻找爱宠好友-打开寻找爱宠好友的筛选页面的时间
    public static final int FIND_PET_FRIEND_FILTER = 12046;
    //寻找爱宠好友-在筛选页面按下确定按钮的瞬间
    public static final int FIND_FRIEND_FILTER = 12047;
    //附近爱宠-进入宠物主页
    public static final int NEAR_PET_PET_HOME_PAGE = 12068;
    //附近爱宠-双击分享图片
    public static final int NEAR_PET_SHARE_DOUBLE_CLICK = 12069;
    //附近爱宠-点击查看分享详情
    public static final int NEAR_PET_SHARE_DETAIL = 12070;
    //附近爱宠-点击打开附近爱宠筛选的事件
    public static final int NEAR_PET_FILTER = 12061;
    //新人榜-进入主人个人主页
    public static final int NEW_COMER_PET_PERSONAL_HOME_PAGE = 12075;
    //新人榜-进入宠物主页
    public static final int NEW_COMER_PET_PET_HOME_PAGE = 12076;
    //新人榜-双击分享图片
    public static final int NEW_COMER_PET_SHARE_DOUBLE_CLICK = 12077;
    //新人榜宠物-点击查看分享详情
    public static final int NEW_COMER_PET_SHARE_DETAIL = 12078;
    //朋友赞过-进入主人个人主页
    public static final int FRIEND_LIKE_PERSONAL_HOME_PAGE = 12080;
    //朋友赞过-进入宠物主页
    public static final int FRIEND_LIKE_PET_HOME_PAGE = 12081;
    //朋友赞过-双击分享图片
    public static final int FRIEND_LIKE_SHARE_DOUBLE_CLICK = 12082;
    //朋友赞过-点击查看分享详情
    public static final int FRIEND_LIKE_SHARE_DETAIL = 12083;
    //最佳情侣-给最佳情侣送礼
    public static final int CHOICE_GIFT = 3070016;
    //最佳情侣-送礼成功
    public static final int SEND_GIFT = 3070017;
    //最佳情侣-余额不足，送礼失败
    public static final int SEND_FAIL_BALANCE_LACK = 3070018;
    //最佳情侣-推荐页-点击新的
    public static final int RECOMMEND_NEW_SHARE = 3011030;
    //最佳情侣-推荐页-点击男女配
    public static final int RECOMMEND_BOY_FIRL_SHARE = 3011052;
    //最佳情侣-推荐页-进入魅力
    public static final int RECOMMEND_CHARM_SHARE = 32002001;
    //点击星光榜页面的人物详情页面
    public static final int STAR_HOT_PERSONAL_HOME = 12057;
    //点击星光榜页面的宠物详情页面
    public static final int STAR_HOT_PET_HOME = 12058;
    //点击星光榜页面“+关注”按钮
    public static final int STAR_HOT_ATTENTION = 12059;
    //点击星光榜页面的具体宠物照片
    public static final int STAR_HOT_SHARE_LIST = 12060;
    //点击日榜的时间
    public static final int DAY_RANK = 12072;
    //点击历史排行的时间
    public static final int HISTORY_RANK = 12073;
    //点击相机入口的时间
    public static final int SHARE_CHOICE_CAMERA = 10196;
    //点击相册入口的时间
    public static final int SHARE_CHOICE_PICTURE = 10197;
    //点击视频入口的时间
    public static final int SHARE_CHOICE_VIDEO = 10198;

    public static final int SHARE_DETAIL_DELETE_SHARE = 12096;

    public static final int SHARE_DETAIL_DELETE_REVIEW = 12097;

    public static final int MOMENT_SHARE_DETAIL_REVIEW = 12094;

    public static final int MOMENT_SHARE_DETAIL_SHARE = 12095;

    public static final int MOMENT_SHARE_DETAIL_ATTITENTION = 12087;

    public static final int MOMENT_SHARE_DETAIL_MORE_LIKE_LIST = 12089;

    public static final String TYPE = "type";

    //按推荐列表类型取对应的查看统计事件
    public static int getMomentRecommendListEvent(int type) {
        // 0 is returned for any type not matched below. No constant in this class equals 0, so
        // callers can test the result against 0 before sending.
        int statId = 0;
        // The case labels must be compile-time constants on MomentsRecomdBean. For example,
        // TYPE_STAR_AND_PETS gives MOMENT_RECOMMEND_STAR_HOT_LIST (12011), and TYPE_NEAR_PETS
        // gives 12012.
        switch (type) {
            case MomentsRecomdBean.TYPE_STAR_AND_PETS:
                statId = ShowStatisticEvent.MOMENT_RECOMMEND_STAR_HOT_LIST;
                break;
            case MomentsRecomdBean.TYPE_HOT_LIKE_PETS:
                statId = ShowStatisticEvent.MOMENT_RECOMMEND_HOT_LIKES_LIST;
                break;
            case MomentsRecomdBean.TYPE_NEW_COMER_PETS:
                statId = ShowStatisticEvent.MOMENT_RECOMMEND_NEW_COMER_PETS_LIST;
                break;
            case MomentsRecomdBean.TYPE_FRIENDS_LIKE_PETS:
                statId = ShowStatisticEvent.MOMENT_RECOMMEND_FRIENDS_LIKE_LIST;
                break;
            case MomentsRecomdBean.TYPE_NEAR_PETS:
                statId = ShowStatisticEvent.MOMENT_RECOMMEND_NEAR_PETS_LIST;
                break;
            // Unknown types fall through to here and keep statId at 0.
            default:
                break;
        }
        return statId;
    }

    /**
     * Sends one event with a single key/value pair. A new map is built on each call, and the int
     * value is autoboxed to Integer. For example, (12000, TYPE, 1) gives the params {"type": 1}.
     */
    public static void sendStatisticEvent(int eventId, String key, int value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        // Reporting is handed to the controller singleton, so this method does not record anything
        // itself.
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(eventId, params));
    }

    /**
     * Sends an event with only its ID and no parameter map, using the single-argument
     * newCommonStatistics overload.
     */
    public static void sendStaticEvent(int id) {
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(id));
    }
    /**
     * Always reports FIND_FRIEND_FILTER (12047) with the five filter values under fixed keys.
     * breedId is stored as a Long and the other four values as Integer, so consumers see mixed
     * boxed types.
     */
    public static void sendFindFriendsStatisticEvent(int cityId,int petGender,int gender,long breedId,int raceId){
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", cityId);
        params.put("petGender", petGender);
        params.put("gender", gender);
        params.put("breedId", breedId);
        params.put("raceId", raceId);
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.FIND_FRIEND_FILTER,params));
    }
}
