/*
 * Declares the shop and coin calls as annotated interface methods, and callers must handle the
 * ClientException each one declares. Every method is bound to ShopHttpProtocol through
 * @ProtocolClazz and takes a @ProtocolTag string first. Each further argument carries a
 * @ProtocolParam name, which keeps the request field names separate from the Java parameter names.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.http.bean.GetScoreTaskListBean;
import callara.client.android.library.http.bean.GetUserCoinHistoryListBean;
import callara.client.android.library.http.protocol.ShopHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Only the coin history call is paged. It takes a start time, sent under the name "time", and a
 * page size. The task and invite-code calls take at most one named parameter after the tag.
 */
public interface HttpShopStore {
    /**
     * 获取用户金币历史
     *
     * @param startTime 开始时间
     * @param pageSize  每页大小
     * @return GetUserCoinHistoryListBean
     */
    @ProtocolClazz(ShopHttpProtocol.class)
    GetUserCoinHistoryListBean getUserCoinHistoryList(@ProtocolTag String tag, @ProtocolParam(name = "time") long startTime, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * 获取用户任务状态列表
     *
     * @return GetScoreTaskListBean
     */
    @ProtocolClazz(ShopHttpProtocol.class)
    GetScoreTaskListBean getUserTaskStatusList(@ProtocolTag String tag) throws ClientException;

    /**
     * 获取任务信息
     *
     * @param taskType 任务类型
     */
    @ProtocolClazz(ShopHttpProtocol.class)
    ScoreTaskBean getTaskInfo(@ProtocolTag String tag, @ProtocolParam(name = "taskType") int taskType) throws ClientException;

    /**
     * 使用邀请码
     *
     * @param inviteCode 邀请码
     */
    @ProtocolClazz(ShopHttpProtocol.class)
    boolean useInviteCode(@ProtocolTag String tag, @ProtocolParam(name = "inviteCode") String inviteCode) throws ClientException;
}
