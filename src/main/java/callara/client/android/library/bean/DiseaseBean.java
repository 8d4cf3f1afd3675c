/*
 * Disease entry that can be sorted by pinyin through IPinyinSort.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.support.PinyinUtils;

public class DiseaseBean implements PinyinUtils.IPinyinSort {
	public long id;
	public String name;
	public String letter;
	public String introduceUrl;
	
	@Override
	public String getLetter() {
		// Computes the letter from name on first use and stores it for later calls.
		if (TextUtils.isEmpty(letter)) {
			letter = PinyinUtils.getPinyin(name);
		}
		return letter;
	}
}
