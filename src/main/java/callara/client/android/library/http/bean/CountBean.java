/*
 * Carries a single long count value, kept separate from BasePageBean's int count.
 */
package callara.client.android.library.http.bean;

public class CountBean {
	public long count;
}
