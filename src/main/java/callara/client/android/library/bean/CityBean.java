/*
 * Serializable city with its id and a list of counties. toString gives the name, or "" when the
 * name is null or empty.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Locale;

public class CityBean implements Serializable {

	private static final long serialVersionUID = -3616126086005748623L;
	
	public String name;
	public int cityID;
	public LinkedList<CountyBean> counties;
	
	@Override
	public String toString() {
		return !TextUtils.isEmpty(name) ? name : "";
	}
	
	/**
	 * Returns the name lowercased in the default locale, not a pinyin conversion.
	 */
	public String getPinyin() {
		return !TextUtils.isEmpty(name) ? name.toLowerCase(Locale.getDefault()) : "";
	}
}
