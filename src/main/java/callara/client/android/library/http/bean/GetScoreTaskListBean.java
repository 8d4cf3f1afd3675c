/*
 * Holds a response pairing a coin shop URL with a list of score tasks.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ScoreTaskBean;

import java.util.List;

public class GetScoreTaskListBean {

    public String coinShopUrl;
    public List<ScoreTaskBean> tasks;
}
