/*
 * Carries a banner, title, text and a button whose target is a redirect URL with an open type.
 */
package callara.client.android.library.bean;

public class PartyWeekDetailOtherBean {
    public String banner;
    public String btnName;
    public String content;
    public String redirectUrl;
    public int openType;
    public String title;
}
