/*
 * One page of sticker packs plus banner ads, with paging from BasePageBean.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

public class FaceCenterListBean extends BasePageBean {
	public List<AdBean> banner;
	public List<FaceBean> maps;
}
