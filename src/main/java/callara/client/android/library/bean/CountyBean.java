/*
 * Serializable county with a name and an id. toString returns the name, and getPinyin returns it
 * lowercased in the default locale. Both return "" when the name is null or empty.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

public class CountyBean implements Serializable {
	private static final long serialVersionUID = -734758316992016524L;

	public String name;
	public int countyID;
	
	@Override
	public String toString() {
		return !TextUtils.isEmpty(name) ? name : "";
	}
	
	public String getPinyin() {
		return !TextUtils.isEmpty(name) ? name.toLowerCase(Locale.getDefault()) : "";
	}
}
