/*
 * Serializable wrapper around one NewsInfoBean; serializing it succeeds only if NewsInfoBean is
 * serializable too.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsInfoBean;

import java.io.Serializable;

public class GetNewsInfoBean implements Serializable{

	private static final long serialVersionUID = -242694931203812106L;

	public NewsInfoBean news;
}
