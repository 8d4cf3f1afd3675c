/*
 * A UserBean extended with an int distance field.
 */
package callara.client.android.library.bean;

public class NearUserBean extends UserBean {
	public int distance;
}
