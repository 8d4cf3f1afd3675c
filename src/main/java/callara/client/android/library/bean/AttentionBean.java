/*
 * Serializable pairing of a user with a content string.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class AttentionBean implements Serializable {
	private static final long serialVersionUID = 6783971181485011147L;
	public UserBean user;
	public String content;
}
