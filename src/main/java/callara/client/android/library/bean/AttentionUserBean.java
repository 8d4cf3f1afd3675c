package callara.client.android.library.bean;

/**
 * Followed-user entry. Identity is the uid of the nested user only.
 */
public class AttentionUserBean {
	
	public boolean isCommon;
	public long createTime;
	public UserBean user;
	
	/**
	 * Entries with a null user are never equal, not even to themselves. hashCode uses the same
	 * uid, so hash-based collections honour this equality.
	 */
	public boolean equals(Object object) {
		if(object instanceof AttentionUserBean && 
				((AttentionUserBean) object).user != null && user != null) {
			return ((AttentionUserBean) object).user.uid == user.uid;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		return user == null ? 0 : user.hashCode();
	}

}
