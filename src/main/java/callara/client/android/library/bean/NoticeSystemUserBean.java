/*
 * Carries a system notice's text, image and a redirect target with its open type.
 */
package callara.client.android.library.bean;

public class NoticeSystemUserBean {
	public String content;
	public int openType;
	public String redirectUrl;
	public String imageUrl;
}
