/*
 * Fetches a bilateral friend list with a GET whose four value arguments travel as query
 * parameters, paged by page and count. It returns a GetSinaFriendsBean rather than the FY_CLIENT
 * envelope the other interfaces use.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.bean.GetSinaFriendsBean;
import callara.client.android.retrofit.http.GET;
import callara.client.android.retrofit.http.Query;
import callara.client.android.retrofit.http.Tag;

public interface SinaHttpProtocol {
    @GET("/2/friendships/friends/bilateral.json")
    GetSinaFriendsBean getBilateral(@Tag String tag,
                                    @Query("access_token") String access_token,
                                    @Query("uid") String uid,
                                    @Query("page") int page,
                                    @Query("count") int count);
}
