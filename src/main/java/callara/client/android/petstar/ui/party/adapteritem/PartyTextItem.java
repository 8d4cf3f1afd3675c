/*
 * Renders a party list card as a vertical stack of text rows, one TextItemView per non-null entry
 * in the model's activities list, and hands a tapped row's entry to the abstract
 * onClickItem(PartyMainDetailBean). The whole-card click and long-click overrides are empty, so
 * taps act only through the rows.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.view.View;
import android.widget.LinearLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.party.view.TextItemView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;

import java.util.List;

public abstract class PartyTextItem extends AdapterItem<PartyListBean> {
    private LinearLayout rootLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.party_text_card_layout;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
    }

    @Override
    public void onUpdateViews(PartyListBean model, int position) {
        super.onUpdateViews(model, position);
        bindData(model.activities);
    }

    private void bindData(List<PartyMainDetailBean> data) {
        // Rows are cleared first because the card is reused; without this each bind would add to
        // the old rows, and a null or empty list leaves the card empty.
        rootLayout.removeAllViews();
        if (data == null || data.isEmpty()) {
            return;
        }
        int size = data.size();
        for (int i = 0; i < size; i++) {
            final PartyMainDetailBean bean = data.get(i);
            if (bean != null) {
                // isFirst comes from the list index, so if the first entry is null no row is built
                // with isFirst set.
                boolean isFirst = i == 0;
                boolean isLast = size == 1;
                TextItemView textItemView = new TextItemView(BaseApplication.app, bean, isFirst, isLast);
                textItemView.setOnClickListener(new OnNotFastCommonClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        onClickItem(bean);
                    }
                });
                rootLayout.addView(textItemView);
            }
        }
    }

    @Override
    public void onClickItem(PartyListBean model, int position) {

    }

    @Override
    public void onLongClickItem(PartyListBean model, int position) {

    }

    public abstract void onClickItem(PartyMainDetailBean model);
}
