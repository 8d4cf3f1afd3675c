/*
 * Holder for a single content string.
 */
package callara.client.android.library.bean;

public class ContentBean
{
	/**
	 * 内容
	 */
	public String content;
}
