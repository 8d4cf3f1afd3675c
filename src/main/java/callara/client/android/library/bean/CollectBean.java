/*
 * Saved item whose target is held as an untyped object, with a type code beside it. Each getter
 * converts targetObject into one bean class in two steps through GsonUtils.parseIfNull: first to a
 * JSON string, then from that string into the requested class. The caller chooses the getter that
 * matches type.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.support.GsonUtils;

public class CollectBean {
	public long id;
	public long createTime;
	public int type;
	public Object targetObject;
	public UserBean user;

	/**
	 * For example, for an expert help target the JSON string is read back as an ExpertHelpBean.
	 */
	public ExpertHelpBean getExpertHelpBean() {
		String json = GsonUtils.getInstance().parseIfNull(targetObject);
		return GsonUtils.getInstance().parseIfNull(ExpertHelpBean.class, json);
	}

	public MomentsPostBean getMomentPostBean() {
		String json = GsonUtils.getInstance().parseIfNull(targetObject);
		return GsonUtils.getInstance().parseIfNull(MomentsPostBean.class, json);
	}
	
	public NewsInfoBean getNewsInfoBean() {
		String json = GsonUtils.getInstance().parseIfNull(targetObject);
		return GsonUtils.getInstance().parseIfNull(NewsInfoBean.class, json);
	}
	
	public BusinessInfoBean getBusinessInfoBean() {
		String json = GsonUtils.getInstance().parseIfNull(targetObject);
		return GsonUtils.getInstance().parseIfNull(BusinessInfoBean.class, json);
	}
	
	public AdoptDetailBean getAdoptDetailBean() {
		String json = GsonUtils.getInstance().parseIfNull(targetObject);
		return GsonUtils.getInstance().parseIfNull(AdoptDetailBean.class, json);
	}

	public MateDetailBean getMateDetailBean() {
		String json = GsonUtils.getInstance().parseIfNull(targetObject);
		return GsonUtils.getInstance().parseIfNull(MateDetailBean.class, json);
	}

}
