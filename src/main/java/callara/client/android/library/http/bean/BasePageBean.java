/*
 * Paging base class: each subclass inherits a long time and an int count.
 */
package callara.client.android.library.http.bean;

public class BasePageBean {
	public long time;

    public int count;
}
