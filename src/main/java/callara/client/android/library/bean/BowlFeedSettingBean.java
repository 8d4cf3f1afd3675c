/*
 * A pair of integer bounds, up and down, for a feed setting.
 */
package callara.client.android.library.bean;

public class BowlFeedSettingBean
{
	public int up;
	public int down;
}
