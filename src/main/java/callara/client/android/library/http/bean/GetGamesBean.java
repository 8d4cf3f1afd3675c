/*
 * Paged list of GameBean entries in games, with inherited paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.GameBean;

import java.util.List;

public class GetGamesBean extends BasePageBean {

	public List<GameBean> games;
}
