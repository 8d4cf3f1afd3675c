/*
 * Declares the tally book endpoints under /feedtreasury/tallybook. Each method sends a
 * FYPB.FY_CLIENT message as the request body along with a String passed through @Tag, and gets a
 * FYPB.FY_CLIENT back. The operation is chosen only by the path.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Request and response share one message type, so nothing in these signatures checks which fields
 * a given path reads or fills. The caller must populate and read the FY_CLIENT to match the
 * endpoint it calls.
 */
public interface TallyBookHttpProtocol {
    /**
     * 个人记账本列表
     */
    @POST("/feedtreasury/tallybook/list")
    FYPB.FY_CLIENT listTallybook(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 添加记账本分类
     */
    @POST("/feedtreasury/tallybook/addCategory")
    FYPB.FY_CLIENT addCategory(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 记账本分类列表
     */
    @POST("/feedtreasury/tallybook/categoryList")
    FYPB.FY_CLIENT categoryList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 记账本总账汇总
     */
    @POST("/feedtreasury/tallybook/summaryReport")
    FYPB.FY_CLIENT summaryReport(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 添加记账信息
     */
    @POST("/feedtreasury/tallybook/add")
    FYPB.FY_CLIENT addTally(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 更新记账信息
     */
    @POST("/feedtreasury/tallybook/update")
    FYPB.FY_CLIENT updateTally(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 删除记账信息
     */
    @POST("/feedtreasury/tallybook/del")
    FYPB.FY_CLIENT delTally(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 删除记账本分类
     */
    @POST("/feedtreasury/tallybook/delCategory")
    FYPB.FY_CLIENT delCategory(@Tag String tag, @Body FYPB.FY_CLIENT request);
}
