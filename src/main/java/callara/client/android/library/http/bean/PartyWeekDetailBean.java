/*
 * Holds one weekly party's detail: title, content, icon, banner, body and an HTML URL, plus
 * images, users and a single related activity.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyWeekDetailOtherBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.WebImageBean;

import java.util.List;

public class PartyWeekDetailBean {

    public long id;
    public String title;
    public String content;
    public String icon;
    public String banner;
    public String body;
    public String htmlUrl;
    public List<WebImageBean> images;
    public List<UserBean> users;
    public PartyWeekDetailOtherBean relativeActivity;
}
