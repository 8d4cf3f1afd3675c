/*
 * Feeding guidance: a normal range as text and an average consumption.
 */
package callara.client.android.library.bean;

public class BowlFeedGuideBean
{
	public String normalRange;
	public int averageConsumption;
}
