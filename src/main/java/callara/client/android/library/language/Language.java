/*
 * Holds language codes as string constants: zh, the lowercase hyphenated zh-tw, and en.
 */
package callara.client.android.library.language;

public class Language {

	public static final String LANGUAGE_ZH = "zh";
	public static final String LANGUAGE_ZH_TW = "zh-tw";
	public static final String LANGUAGE_ENGLISH = "en";
}
