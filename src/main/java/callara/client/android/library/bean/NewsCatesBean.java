/*
 * Serializable news category identified by categoryId. Equality and hashing both use only that id,
 * so two entries with the same id but different names are equal.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class NewsCatesBean implements Serializable {
    public static final int CATEGORY_NEWS_VIDEO = 7;

    private static final long serialVersionUID = 8101513581877912923L;
	public int categoryId;
	public String categoryName;
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		NewsCatesBean that = (NewsCatesBean) o;
		if (categoryId != that.categoryId)
			return false;
		
		return true;
	}

	/**
	 * Returns the id itself, which keeps hashCode consistent with equals when entries are used in
	 * hash sets or as map keys.
	 */
	@Override
	public int hashCode() {
		return categoryId;
	}
}
