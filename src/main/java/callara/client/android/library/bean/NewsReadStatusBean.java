/*
 * Records that a news item was read, together with a time stamp.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class NewsReadStatusBean implements Serializable {
    private static final long serialVersionUID = -4841217954321562061L;
    public long newsId;
    public long timeStamp;

    public NewsReadStatusBean() {
    }

    public NewsReadStatusBean(long newsId) {
        this.newsId = newsId;
    }

    /**
     * Two records are equal when newsId matches, whatever their timeStamp, so a set keeps one
     * record per news item.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsReadStatusBean that = (NewsReadStatusBean) o;

        return newsId == that.newsId;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of newsId together, so equal records always hash alike.
        return (int) (newsId ^ (newsId >>> 32));
    }
}
