/*
 * The header of the chart list. It draws a MultiColorCircleDrawable built from the report data a
 * subclass provides, and shows the chosen period and the total amount. Tapping the date text calls
 * onDateSelect in the subclass. The owner sets the period and total through setDateText and
 * setTotalText, and can hide the bottom divider.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter_item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.MultiColorCircleDrawable;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.List;

public abstract class TallyMapHeadItem extends AdapterHeadItem {
    public View background;
    public TextView dateText;
    public TextView totalText;

    public TallyMapHeadItem(Context context, RecyclerView view) {
        super(context, view);
    }

    public TallyMapHeadItem(Context context, ListView view) {
        super(context, view);
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        background = root.findViewById(R.id.tally_map_background);
        dateText = (TextView) root.findViewById(R.id.date_text);
        totalText = (TextView) root.findViewById(R.id.total_text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Uses the plain OnClickListener (onSafeClick) rather than the not-fast variant used by
        // the other rows.
        dateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onDateSelect();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tally_map_head;
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // A new drawable is built from getData() on each update, so the circle always matches the
        // current report list.
        MultiColorCircleDrawable multiColorCircleDrawable = new MultiColorCircleDrawable(getData());
        background.setBackgroundDrawable(multiColorCircleDrawable);
    }

    /**
     * Month 0 means a whole year: the text is the year followed by R.string.pet_text_2028. Any
     * other month is padded to two digits, so month 3 gives the year, a hyphen and "03", and month
     * 11 gives "-11".
     */
    public void setDateText(int year, int month) {
        if (month == 0) {
            dateText.setText(year + BaseApplication.app.getString(R.string.pet_text_2028));
        } else {
            dateText.setText(new StringBuilder().append(year).append("-").append(month < 10 ? "0" : "").append(month).toString());
        }
    }

    /**
     * Gives "¥ " followed by getMoneyFormatString of the amount written as a decimal string.
     */
    public void setTotalText(long money) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("¥ ").append(TallyDetailFragment.getMoneyFormatString(String.valueOf(money)));
        totalText.setText(stringBuilder.toString());
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
     * bottom_line view. It needs root, so onBindViews must already have run.
     */
    public void setHeadLineVisible(int visible) {
        root.findViewById(R.id.bottom_line).setVisibility(visible);
    }

    /**
     * Called on each onUpdateViews to build the chart, so it must return the current data.
     */
    public abstract List<TallyReportBean> getData();

    public abstract void onDateSelect();
}
