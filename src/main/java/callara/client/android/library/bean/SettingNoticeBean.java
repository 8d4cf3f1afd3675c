/*
 * Carries an integer notice value and two URL strings, about and buy.
 */
package callara.client.android.library.bean;

public class SettingNoticeBean {
    public int notice;
    public String aboutUrl;
    public String buyUrl;
}
