/*
 * Holds the details of one party: text, start and end times, icon, items, images and banners, plus
 * two int flags read through the helper methods.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.WebImageBean;

import java.util.List;

public class PartyDetailBean {

    public long id;
    public String title;
    public String content;
    public long endTime;
    public long startTime;
    public String icon;
    public String body;
    public List<PartyDetailItemBean> items;
    public int status;//1活动结束 0活动进行中
    public int supported;//1 已支持 0 未支持
    public List<WebImageBean> images;
    public List<AdBean> banners;

    /**
     * 活动是否结束
     */
    public boolean isPartyEnd() {
        // Only the value 1 counts as ended; 0 and any other value read as still running.
        return status == 1;
    }

    public boolean isSupported() {
        // Any positive value counts as supported, unlike isPartyEnd, which checks for exactly 1;
        // zero and negatives read as unsupported.
        return supported > 0;
    }
}
