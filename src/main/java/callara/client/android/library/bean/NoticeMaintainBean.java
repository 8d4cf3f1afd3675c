/*
 * Carries a maintenance notice for one pet: its id, a type and text.
 */
package callara.client.android.library.bean;

public class NoticeMaintainBean{
	public long petId;
	public  int type;
	public String content;
}
