/*
 * Declares the tally book calls: adding, updating, deleting and paging entries, a summary report
 * for one period string, and listing, adding and deleting categories. Every method is bound to
 * TallyBookHttpProtocol via @ProtocolClazz and takes the @ProtocolTag string first. The remaining
 * arguments carry @ProtocolParam names that act as request field names. Every method declares
 * ClientException.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyCategoryListBean;
import callara.client.android.library.bean.TallyListBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.http.protocol.TallyBookHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Request names differ from Java names in places. updateTally's id is sent as "tallybookId",
 * matching delTally, while delCategory uses plain "id". addTally and updateTally send the same
 * five entry fields, and updateTally adds only the tallybookId. listTallybook takes pageSize, time
 * and pageNum in that order, and both page values are int. So a positional caller that swaps them,
 * for example passing (2, t, 20) instead of (20, t, 2), still compiles but asks for the wrong
 * page.
 */
public interface HttpTallyStore {
    /**
     * 添加记录
     */
    @ProtocolClazz(TallyBookHttpProtocol.class)
    TallyBean addTally(@ProtocolTag String tag, @ProtocolParam(name = "createTime") long createTime
            , @ProtocolParam(name = "categoryId") long categoryId
            , @ProtocolParam(name = "money") long money
            , @ProtocolParam(name = "content") String content, @ProtocolParam(name = "url") String url) throws ClientException;

    /**
     * 更新一条tally
     */
    @ProtocolClazz(TallyBookHttpProtocol.class)
    boolean updateTally(@ProtocolTag String tag, @ProtocolParam(name = "tallybookId") long id
            , @ProtocolParam(name = "createTime") long createTime
            , @ProtocolParam(name = "categoryId") long categoryId
            , @ProtocolParam(name = "money") long money
            , @ProtocolParam(name = "content") String content, @ProtocolParam(name = "url") String url) throws ClientException;

    /**
     * 删除一条tally
     */
    @ProtocolClazz(TallyBookHttpProtocol.class)
    boolean delTally(@ProtocolTag String tag, @ProtocolParam(name = "tallybookId") long tallybookId) throws ClientException;

    /**
     * 查看记账列表
     */
    @ProtocolClazz(TallyBookHttpProtocol.class)
    TallyListBean listTallybook(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time")long time, @ProtocolParam(name = "pageNum")int pageNum) throws ClientException;

    /**
     * 获取数据统计中部分
     *
     * @param date    2017-10
     */
    @ProtocolClazz(TallyBookHttpProtocol.class)
    TallyReportListBean summaryReport(@ProtocolTag String tag, @ProtocolParam(name = "date") String date) throws ClientException;

    /**
     * 账目分类列表
     */
    @ProtocolClazz(TallyBookHttpProtocol.class)
    TallyCategoryListBean categoryList(@ProtocolTag String tag) throws ClientException;
    /**
     * 添加分类
     */
    @ProtocolClazz(TallyBookHttpProtocol.class)
    TallyCategoryBean addCategory(@ProtocolTag String tag, @ProtocolParam(name = "name")String name) throws ClientException;

    /**
     * 删除分类
     */
    @ProtocolClazz(TallyBookHttpProtocol.class)
    boolean delCategory(@ProtocolTag String tag, @ProtocolParam(name = "id")long id) throws ClientException;
}
