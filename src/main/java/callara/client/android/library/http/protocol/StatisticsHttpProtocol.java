/*
 * Declares two form-encoded POST calls to the same /interface path. Each sends the content, time
 * and sign fields, and they differ only in the bean type that the response is read into.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StatisticsResultBean;
import callara.client.android.retrofit.http.Field;
import callara.client.android.retrofit.http.FormUrlEncoded;
import callara.client.android.retrofit.http.POST;

public interface StatisticsHttpProtocol {

    /**
     * The request here is identical to post below. Only the declared return type tells the two
     * calls apart.
     */
    @FormUrlEncoded
    @POST("/interface")
    LoginStatisticsResultBean login(@Field("content") String content, @Field("time") long time, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("/interface")
    StatisticsResultBean post(@Field("content") String content, @Field("time") long time, @Field("sign") String sign);
}
