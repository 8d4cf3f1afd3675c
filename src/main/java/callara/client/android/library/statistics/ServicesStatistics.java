/*
 * Gives the services area the same two shortcuts as HardwareStatistics: build a CommonStatistics
 * record and pass it at once to StatisticsController.getInstance().onStatisticsEvent. The
 * no-parameter form sends keyValues "". The key/value form sends a one-entry JSON object. The rest
 * of the class is event ids for service pages, the mall, adoption, tools, city services and
 * mating. Because the class extends CommonStatistics, the inherited ids are reachable through it
 * too. CLICK_MALL_SERVICE carries 3070015, the same value as two ids inherited from
 * CommonStatistics.
 */
package callara.client.android.library.statistics;

import callara.client.android.library.controller.StatisticsController;

import java.util.HashMap;
import java.util.Map;

public class ServicesStatistics extends CommonStatistics {

    /**
     * Hides the inherited TYPE with the identical value "type", so a record keyed with either
     * constant looks the same.
     */
    public static final String TYPE = "type";

    /**
     * Sends a parameterless record immediately; there is no batching or return value at this
     * level.
     */
    public static void addStatisticEvent(int eventId){
        StatisticsController.getInstance().onStatisticsEvent(newCommonStatistics(eventId));
    }

    /**
     * The map is built per call and emptied by newCommonStatistics after conversion; with key
     * "type" and value 7 the record's keyValues is {"type":7}.
     */
    public static void addStatisticEvent(int eventId, String key, long value){
         Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        StatisticsController.getInstance().onStatisticsEvent(newCommonStatistics(eventId, params));
    }

    //点击游戏下载
    public static final int CLICK_GAME_DOWNLOAD = 3050001;

    //打开服务页面
    public static final int OPEN_SERVICES_PET_EXPERT_HELP = 12216;
    public static final int OPEN_SERVICES_PET_TOOLS = 12217;
    public static final int OPEN_SERVICES_PET_CITY_SHOP = 12220;
    /**
     * Breaks the OPEN_SERVICES_ naming but falls inside the same 12216–12226 block of service-page
     * ids.
     */
    public static final int CLICK_MALL= 12219;
    public static final int OPEN_SERVICES_PET_HARDWARE = 12221;
    public static final int OPEN_SERVICES_PET_ADOPT = 12222;
    public static final int OPEN_SERVICES_PET_MATE = 12223;
    public static final int OPEN_SERVICES_PET_GAMES = 12224;
    public static final int OPEN_SERVICES_PET_APPS = 12225;
    public static final int OPEN_SERVICES_PET_COMMONWEAL = 12226;

    //商城
    public static final int CLICK_MALL_SERVICE = 3070015;
    /**
     * Mall click ids: 14000 for search, then consecutive 14020 to 14022.
     */
    public static final int CLICK_MALL_SEARCH = 14000;
    public static final int CLICK_MALL_CENTER = 14020;
    public static final int CLICK_MALL_CATEGORY = 14021;
    public static final int CLICK_MALL_MARKET = 14022;

    //领养
    public static final int ADOPT_LIST_PUBLISH = 14023;
    /**
     * Adoption ids are declared out of numeric order (14023, 14024, 14031, 14032, 14029, 14028),
     * so their values cannot be read off their position.
     */
    public static final int ADOPT_LIST_FILLTER = 14024;
    public static final int ADOPT_CLICK_PUBLISH_BUTTON = 14031;
    public static final int ADOPT_PUBLISH_SUCCESS = 14032;
    public static final int ADOPT_PUBLISH_PERFECTINFO = 14029;
    public static final int ADOPT_DETAIL_WANT_ADOPT = 14028;

    //工具
    public static final int TOOLS_TYPE = 10090;

    //城市服务
    //搜索服务
    public static final int CITY_SERVICE_TYPE_SEACH = 10088;
    // 点击进入服务类目
    public static final int CITY_SERVICE_ENTER_CLASSIFY = 10074;
    // 点击收藏
    public static final int CITY_SERVICE_SHOP_DETAIL_COLLECT = 10066;
    // 点击分享
    public static final int CITY_SERVICE_SHOP_DETAIL_SHARE = 10067;
    //点击电话
    public static final int CITY_SERVICE_SHOP_DETAIL_TEL = 10065;
    // 点击进入地图
    public static final int CITY_SERVICE_SHOP_DETAIL_ENTER_MAP = 10068;
    // 点击路线导航
    public static final int CITY_SERVICE_SHOP_DETAIL_NAVIGATION = 10069;

    /**
     * Mating ids interleave in value with the adoption ids: 14033 to 14038, declared in a
     * different order from their values.
     */
    public static final int MATE_CLICK_PUBLISH_BUTTON = 14035;
    public static final int MATE_LIST_PUBLISH = 14033;
    public static final int MATE_PUBLISH_SUCCESS = 14036;
    //宠物配对点击进入筛选
    public static final int MATE_LIST_FILLTER = 14037;
    public static final int MATE_DETAIL_CONTACT_USER = 14038;

    /**
     * List-opening ids for adoption and mating continue the 140xx range at 14039 and 14040.
     */
    public static final int OPEN_ADOPT_LIST = 14039;
    public static final int OPEN_MATE_LIST = 14040;

}
