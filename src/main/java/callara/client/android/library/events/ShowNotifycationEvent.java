/*
 * Holds the three strings of a notification, ticker, title and text, in the constructor's argument
 * order.
 */
package callara.client.android.library.events;

/**
 * 显示通知
 */
public class ShowNotifycationEvent {
    public String ticker;
    public String contentTitle;
    public String contentText;

    public ShowNotifycationEvent(String ticker, String contentTitle, String contentText) {
        this.ticker = ticker;
        this.contentTitle = contentTitle;
        this.contentText = contentText;
    }
}
