/*
 * Serializable comment on a share, with author, optional at-user and a local flag. Two reviews are
 * equal when their id and content both match, null content matching null; the other fields play no
 * part.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class ShareReviewBean implements Serializable {

    private static final long serialVersionUID = 7502646221597358744L;

    public long id;
    public UserBean user;
    public int type;
    public String content;
    public UserBean atUser;
    public long createTime;
    public boolean isLocal;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShareReviewBean bean = (ShareReviewBean) o;

        if (id != bean.id) return false;
        if (content != null ? !content.equals(bean.content) : bean.content != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, then mixes in the
        // content hash with factor 31, using the same two fields as equals.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }
}
