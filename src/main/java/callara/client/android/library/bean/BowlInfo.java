/*
 * Serializable bowl device that is identified only by its string id. Equality and hash both use
 * just the id, so a change of name or status keeps the same identity in sets and maps.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class BowlInfo implements Serializable {
	private static final long serialVersionUID = -7715747328494415461L;
	public final static int ONLINE_STATUS_BIND = 2;
	public final static int ONLINE_STATUS_UNBIND = 3;
	public String id;
	public String name;
	public int onlineStatus;
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		BowlInfo bowlInfo = (BowlInfo) o;
		// id must be non-null, both here and in hashCode.
		return id.equals(bowlInfo.id);
	}
	
	@Override
	public int hashCode(){
		return id.hashCode();
	}
}
