/*
 * Carries one int privacy value for chat privacy settings.
 */
package callara.client.android.library.http.bean;

public class ChatPrivacyBean {
	public int privacy;
}
