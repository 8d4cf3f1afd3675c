/*
 * Serializable ledger entry with amount, icon, note, link, time and running totals; type 1 marks a
 * total row rather than a single entry.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class TallyBean implements Serializable {

    private static final long serialVersionUID = -3708080064594600881L;

    public static final int TYPE_TOTAL = 1;

    public long tallybookId;
    public int type;
    public long money;
    public String icon;
    public int index;
    public String content;
    public String name;

    public String url;
    public long createTime;

    public long yearTotal;
    public long dayTotal;
    public boolean isDisplayYear;

    public boolean isTotal() {
        return type == TYPE_TOTAL;
    }

    /**
     * True only for a non-null, non-empty content string, as TextUtils.isEmpty decides.
     */
    public boolean hasNote() {
        return !TextUtils.isEmpty(content);
    }

    /**
     * Reads the isDisplayYear flag, which stays false unless set.
     */
    public boolean isDisplayYear() {
        return isDisplayYear;
    }
}
