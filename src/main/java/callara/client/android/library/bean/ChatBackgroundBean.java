/*
 * Chat background choice in which the id also marks the kind: -1 is the default background, -2 a
 * user photo, and any other id a listed background. The factories set these ids, and makePhoto
 * keeps the photo Uri as a string in bigImage.
 */
package callara.client.android.library.bean;

import android.net.Uri;

public class ChatBackgroundBean {
	public long id;
	public String name;
	public String icon;
	public String bigImage;
	
	public boolean isDefault() {
		return id == -1;
	}
	
	public boolean isPhoto() {
		return id == -2;
	}
	
	public static ChatBackgroundBean makeDefault() {
		ChatBackgroundBean bean = new ChatBackgroundBean();
		bean.id = -1;
		return bean;
	}
	
	public static ChatBackgroundBean makeDefault(String backgroundUri) {
		ChatBackgroundBean bean = new ChatBackgroundBean();
		bean.id = -1;
		bean.icon = backgroundUri;
		return bean;
	}
	
	/**
	 * backgroundUri must not be null, because toString is called on it.
	 */
	public static ChatBackgroundBean makePhoto(Uri backgroundUri) {
		ChatBackgroundBean bean = new ChatBackgroundBean();
		bean.id = -2;
		bean.bigImage = backgroundUri.toString();
		return bean;
	}
}
