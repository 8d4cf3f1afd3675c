/*
 * Holds a province with its linked list of cities.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Locale;

public class ProvinceBean implements Serializable{
	private static final long serialVersionUID = -2145877052423425525L;

	public int provinceID;
	public String provinceName;

	public LinkedList<CityBean> citys;

	@Override
	public String toString() {
		// Returns "" for a null or empty name, so display never shows "null".
		return !TextUtils.isEmpty(provinceName) ? provinceName : "";
	}

	public String getPinyin() {
		// Lowercases the name with the default locale; the result is the name itself, not a pinyin
		// transcription.
		return !TextUtils.isEmpty(provinceName) ? provinceName.toLowerCase(Locale.getDefault()) : "";
	}
}
