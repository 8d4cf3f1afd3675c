/*
 * Forwards analytics events to two sinks: a CommonStatistics event also goes straight to the
 * MobclickAgent SDK against the top activity, and every non-null event is then handled on the
 * AsyncQueueExecutorWithHttp executor. On that executor, login and crash events call the
 * activation/startup endpoint through login() to obtain or refresh the statistics id and the
 * server's list of disabled event ids. Crash events are first appended to the buffered list kept
 * by SystemPreferencesStore. The buffer is then uploaded through HttpStatisticsStore once it is
 * large enough or the event forces it. The buffer is cleared only after a successful post, so it
 * is sent again on a later triggering event.
 */
package callara.client.android.library.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StatisticsBean;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.BaseStatistics;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.CrashStatistics;
import callara.client.android.library.statistics.LoginStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.store.remote.core.HttpStatisticsStore;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithHttp;

import java.util.ArrayList;
import java.util.List;

/**
 * Reached only through getInstance(), so the disabled-id list and the HTTP store it holds are
 * shared by all callers and by all queued uploads.
 */
public class StatisticsController extends BaseControllers {
    
    /**
     * Upload threshold for ordinary events: 4 buffered entries stay where they are, while 5 or
     * more trigger an upload. Login and crash events ignore this threshold.
     */
    public static final int MAX_BUFFER_STATISTICS_COUNT = 5;
    
    /**
     * Event ids marked as disabled by the last successful login() response. The list is replaced
     * as a whole on each login and is used to drop matching buffered entries before upload. It
     * stays empty until a login succeeds, so nothing is filtered before then.
     */
    private List<Integer> mDisabledStatistics = new ArrayList<Integer>();
    
    /**
     * Uses the holder idiom: INSTANCE is created when SingletonHolder is first initialized, and
     * JVM class initialization guarantees that this happens once.
     */
    public static StatisticsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final StatisticsController INSTANCE = new StatisticsController();
    }

    private HttpStatisticsStore mHttpStatisticsStore;

    /**
     * The constructor is private, so getInstance() is the only way to get a controller.
     */
    private StatisticsController() {
        mHttpStatisticsStore = new HttpStatisticsStore();
    }

    /**
     * A null event is ignored entirely, and the method returns at once in every case because the
     * server work is queued.
     */
    public void onStatisticsEvent(final BaseStatistics event) {
        if (event != null) {
            if(event instanceof CommonStatistics){
                // Without a top activity the MobclickAgent forwarding is skipped, but the queued
                // work below still runs for this event.
                Activity activity = ActivitiesHelper.getInstance().getTopActivity();
                if(activity != null){
                    CommonStatistics commonStatistics = (CommonStatistics)event;
                    // A null or empty keyValues selects the overload that sends only the event id.
                    if(TextUtils.isEmpty(commonStatistics.keyValues)){
                        MobclickAgent.onEvent(activity, String.valueOf(commonStatistics.eventId));
                    }else{
                        MobclickAgent.onEvent(activity, String.valueOf(commonStatistics.eventId), commonStatistics.keyValues);
                    }
                }
            }
            // All id handling, buffering and network calls run off the caller's thread on the
            // shared HTTP executor.
            AsyncQueueExecutorWithHttp.getInstance().execute(new Runnable() {
                
                @Override
                public void run() {
                    LogUtils.d("statistics", "收到事件");
                    try {
                        StatisticsListBean statistics = null;
                        //处理事件
                        boolean isAllUpload = false;
                        if (event instanceof LoginStatistics) {
                            //处理系统刚刚启动事件
                            isAllUpload = true;
                            LogUtils.d("statistics", "启动事件");
                            long id = BaseApplication.app.getStatisticsId();
                            // A stored id of 0 means there is no id yet, so the ycid from the
                            // response is persisted. Otherwise login() acts as the startup call
                            // and the stored id is kept.
                            if (id == 0) {
                                LogUtils.d("statistics", "没有YCID,调用激活接口");
                                LoginStatisticsResultBean resultBean = login();
                                // If login fails, return before the upload step, leaving the
                                // buffer untouched for a later event.
                                if (resultBean == null) {
                                    return;
                                } else {
                                    id = resultBean.ycid;
                                }
                                // Clear before addAll so the list mirrors exactly the latest
                                // server response, rather than accumulating ids across logins.
                                mDisabledStatistics.clear();
                                mDisabledStatistics.addAll(resultBean.disabled);
                                SystemPreferencesStore.getInstance().saveStatisticsId(BaseApplication.app, id);
                                LogUtils.d("statistics", "激活成功:" + id);
                            } else {
                                LogUtils.d("statistics", "有YCID,调用启动接口:" + id);
                                LoginStatisticsResultBean result = login();
                                if (result == null) {
                                    return;
                                }
                                mDisabledStatistics.clear();
                                mDisabledStatistics.addAll(result.disabled);
                                LogUtils.d("statistics", "启动成功: " + id);
                            }
                        } else if(event instanceof CrashStatistics) {
                            isAllUpload = true;
                            LogUtils.d("statistics", "错误事件");
                            CrashStatistics statistic = (CrashStatistics)event;
                            // The crash is converted into the buffered record format, stamped with
                            // the app-wide statistics id, channel id and installation id.
                            StatisticsBean statisticsBean = new StatisticsBean();
                            statisticsBean.ycid = BaseApplication.app.getStatisticsId();
                            statisticsBean.uid = statistic.uid;
                            statisticsBean.plat = 1;
                            statisticsBean.packetId = BaseApplication.app.getPackageChannelId();
                            statisticsBean.appVersion = 320;
                            statisticsBean.time = statistic.time;
                            statisticsBean.openUuid = BaseApplication.app.getInstallationId();
                            statisticsBean.describ = statistic.describ;
                            statisticsBean.trace = statistic.trace;
                            statisticsBean.title = statistic.title;
                            // Load, create if missing, append, then save. This persists the crash
                            // before any network call, so it survives a failed login or upload.
                            statistics = SystemPreferencesStore.getInstance().getStatistics(BaseApplication.app);
                            if(statistics == null){
                                statistics = new StatisticsListBean();
                            }
                            if(statistics.datas == null){
                                statistics.datas = new ArrayList<StatisticsBean>(1);
                            }
                            LogUtils.d("statistics", "保存错误事件到文件");
                            statistics.datas.add(statisticsBean);
                            SystemPreferencesStore.getInstance().saveStatistics(BaseApplication.app, statistics);
                            
                            // Activation happens here only when no id is stored yet. A crash with
                            // an existing id skips login, so filtering uses whatever disabled list
                            // the last login left.
                            long id = BaseApplication.app.getStatisticsId();
                            if (id == 0) {
                                LogUtils.d("statistics", "没有YCID,调用激活接口:"+id);
                                LoginStatisticsResultBean resultBean = login();
                                if (resultBean == null) {
                                    return;
                                } else {
                                    id = resultBean.ycid;
                                }
                                mDisabledStatistics.clear();
                                mDisabledStatistics.addAll(resultBean.disabled);
                                SystemPreferencesStore.getInstance().saveStatisticsId(BaseApplication.app, id);
                            }
                        }
                        
                        // The buffer is re-read from storage because the crash path just saved it
                        // and the other paths have not loaded it.
                        statistics = SystemPreferencesStore.getInstance().getStatistics(BaseApplication.app);
                        // Stop when nothing is stored, or when an ordinary event finds fewer than
                        // MAX_BUFFER_STATISTICS_COUNT entries. For example, a CommonStatistics
                        // with 3 buffered entries returns here, while a LoginStatistics with 1
                        // entry continues to the upload.
                        if (statistics == null || statistics.datas == null || (!isAllUpload && statistics.datas.size() < MAX_BUFFER_STATISTICS_COUNT)) {
                            //不需要上传
                            LogUtils.d("statistics", "缓存文件中没有事件");
                            return;
                        } else {
                            LogUtils.d("statistics", "上传缓存文件中的所有事件");
                            // A single entry is sent with postSingle, while two or more are
                            // filtered and sent as one batch with postMultil.
                            if(statistics.datas.size() == 1){
                                StatisticsBean statisticsBean = statistics.datas.get(0);
                                // If the only entry is disabled, the method returns without
                                // clearing, so that entry stays in the buffer.
                                if (!mDisabledStatistics.contains(statisticsBean.eventId)) {
                                    LogUtils.d("statistics", "经过过滤后,只有一个事件上传");
                                    if(mHttpStatisticsStore.postSingle(statisticsBean)){
                                        LogUtils.d("statistics", "事件上传完成");
                                        //上传成功,清空缓存文件列表
                                        SystemPreferencesStore.getInstance().clearStatistics(BaseApplication.app);
                                    }else{
                                        LogUtils.d("statistics", "事件上传失败");
                                    }
                                } else {
                                    LogUtils.d("statistics", "经过过滤后,缓存文件中没有事件");
                                    return;
                                }
                            } else {
                                // Disabled entries are left out of the request, yet a successful
                                // post clears the whole buffer, including those entries. If every
                                // entry is filtered out, nothing is sent and the buffer is kept.
                                List<StatisticsBean> newDatas = new ArrayList<StatisticsBean>(10);
                                for (StatisticsBean statisticsBean:statistics.datas) {
                                    if (!mDisabledStatistics.contains(statisticsBean.eventId)) {
                                        newDatas.add(statisticsBean);
                                    }
                                }
                                if (!newDatas.isEmpty()) {
                                    StatisticsListBean statisticsBeans = new StatisticsListBean();
                                    statisticsBeans.datas = newDatas;
                                    LogUtils.d("statistics", "经过过滤后,有"+newDatas.size()+"个事件上传");
                                    if(mHttpStatisticsStore.postMultil(statisticsBeans)){
                                        LogUtils.d("statistics", "事件上传完成");
                                        //上传成功,清空缓存文件列表
                                        SystemPreferencesStore.getInstance().clearStatistics(BaseApplication.app);
                                    } else {
                                        LogUtils.d("statistics", "事件上传失败");
                                    }
                                } else {
                                    LogUtils.d("statistics", "经过过滤后,缓存文件中没有事件");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception ends this run after printing the trace, and the buffer
                        // stays as it was last saved.
                        e.printStackTrace();
                    }
                    
                }
            });
        }
    }

    /**
     * 调用激活/启动接口,失败时返回null
     */
    private LoginStatisticsResultBean login() {
        // Collects device, OS, screen, network, SIM, channel, installation, account and
        // last-location data and sends it with the current id (0 when none is stored) to
        // HttpStatisticsStore.login. Only a response with status 200 is returned; any other
        // status, a null response or any exception yields null.
        try {
            long ycId = BaseApplication.app.getStatisticsId();
            String mac = DeviceUtils.getMac(BaseApplication.app);
            int plat = 1;
            String osVersion = AndroidUtils.getPlatformVersion();
            String language = DeviceUtils.getLanguage(BaseApplication.app);
            String deviceName = DeviceUtils.getDeviceModel();
            String dpi = ScreenUtils.getScreenSize(BaseApplication.app);
            String net = String.valueOf(NetworkUtils.getNetworkType(BaseApplication.app));
            int packetId = BaseApplication.app.getPackageChannelId();
            int appVersion = 320;
            String openUuid = BaseApplication.app.getInstallationId();
            String imsi = DeviceUtils.getIMSI(BaseApplication.app);
            String carrier = NetworkUtils.getSimOperatorInfo(BaseApplication.app);
            long uid = AccountManager.getInstance().getLoginAccount().getUid();
            // cityId stays 0 when no last location has been recorded.
            long cityId = 0;
            ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
            if(clientLocation!=null){
                cityId = ClientLocationStore.getInstance().getLastClientLocation().cityId;
            }
            LoginStatisticsResultBean statisticsAPIResultBean = mHttpStatisticsStore.login(
                    ycId, mac, plat, osVersion, language, deviceName, dpi, net, packetId, appVersion,
                    openUuid, imsi, carrier,uid,cityId);
            if(statisticsAPIResultBean!=null && statisticsAPIResultBean.status == 200){
                return statisticsAPIResultBean;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
