/*
 * Serializable wrapper around a list of AttentionBean entries.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class AttentionsBean implements Serializable {
	private static final long serialVersionUID = 663856530673471301L;
	
	public List<AttentionBean> attentions;
}
