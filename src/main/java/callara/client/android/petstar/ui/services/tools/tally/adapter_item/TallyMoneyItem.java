/*
 * A timeline row for one tally record. It shows the record name next to a date label and a dot.
 * The label can be a year marker, "today" with a highlighted dot, "yesterday", or a month-and-day
 * format. The dot background is set back to gray on each bind, because the today branch swaps it
 * and row views are reused.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter_item;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

public class TallyMoneyItem extends AdapterItem<TallyBean> {
    private TextView tallyText;
    private View date;
    private TextView tallyDate;

    @Override
    public int getLayoutResId() {
        return R.layout.tally_money_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        tallyText = (TextView) root.findViewById(R.id.text);
        date = root.findViewById(R.id.date_icon);
        tallyDate = (TextView) root.findViewById(R.id.date_text);
    }

    @Override
    public void onUpdateViews(TallyBean model, int position) {
        super.onUpdateViews(model, position);
        // The default dot is set first on every bind; only the today branch replaces it below.
        date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray));
        // A year-marker record shows the year, a line break, then timeFormat7. This check comes
        // first, so it wins even when the record is from today.
        if (model.isDisplayYear()) {
            StringBuilder sb = new StringBuilder();

            sb.append(TimeUtils.getYear(model.createTime))
                    .append("\n")
                    .append(PetTimeUtils.timeFormat7(model.createTime));

            tallyDate.setText(sb.toString());
            tallyDate.setTextColor(0xff999999);
        } else if (DateUtils.isSameDay(DateUtils.now().getTime(), model.createTime)) {
            tallyDate.setText(PetStringUtil.getString(R.string.pet_text_624));
            tallyDate.setTextColor(0xff507daf);
            date.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_point_gray_blue));
        } else if (DateUtils.isYesToday(model.createTime)) {
            tallyDate.setText(PetStringUtil.getString(R.string.yesterday));
            tallyDate.setTextColor(0xff999999);
        } else {
            StringBuilder sb = new StringBuilder();

            sb.append(TimeUtils.getMonth(model.createTime))
                    .append("-")
                    .append(TimeUtils.getDay(model.createTime));

            // The label comes from PetTimeUtils.timeFormat7, the same format used under the year
            // in the year-marker branch.
            tallyDate.setText(PetTimeUtils.timeFormat7(model.createTime));
            tallyDate.setTextColor(0xff999999);
        }
        tallyText.setText(model.name);
    }

    @Override
    public void onClickItem(TallyBean model, int position) {
    }

    @Override
    public void onLongClickItem(TallyBean model, int position) {
    }
}
