/*
 * A row in the chart list showing one category report: its icon, its name and its amount formatted
 * as yuan from a whole number of cents. The percent view is looked up, but nothing in the shown
 * code sets it.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter_item;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class TallyMapItem extends AdapterItem<TallyReportBean> {
    FrescoImageView icon;
    TextView name;
    TextView percent;
    TextView money;

    @Override
    public int getLayoutResId() {
        return R.layout.tally_map_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.tally_title);
        percent = (TextView) root.findViewById(R.id.tally_percent);
        money = (TextView) root.findViewById(R.id.tally_money);
    }

    @Override
    public void onUpdateViews(TallyReportBean model, int position) {
        super.onUpdateViews(model, position);
        // When the icon is empty the image view is left as it was.
        if (!TextUtils.isEmpty(model.icon)) {
            icon.setImageURI(UriUtils.parseUri(model.icon));
        }
        name.setText(model.name);
        long m = model.money;
        // the amount is in cents: pad to at least three digits, then insert the decimal point
        StringBuilder money1 = new StringBuilder().append("¥ ").append(m < 10 ? "00" : m < 100 ? "0" : "").append(m);
        String s = money1.toString();
        money1 = new StringBuilder();
        // With at least three digits after the prefix, n - 2 always falls after the "¥ " prefix.
        // For m = 5 the string is "¥ 005" and the result is "¥ 0.05". For m = 1234 it is "¥ 1234",
        // which becomes "¥ 12.34".
        int n = s.length();
        money1.append(s.substring(0, n - 2)).append(".").append(s.substring(n - 2, n));
        money.setText(money1.toString());
    }

    @Override
    public void onClickItem(TallyReportBean model, int position) {
    }

    @Override
    public void onLongClickItem(TallyReportBean model, int position) {
    }
}
