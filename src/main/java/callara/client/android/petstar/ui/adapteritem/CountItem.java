/*
 * A list row that shows a count text and can sit in either a RecyclerView or a ListView. A tap on
 * the text is filtered by OnNotFastClickListener and then passed to onClickItem. onClickItem does
 * nothing here, so callers override it to react.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * 文字计数Item
 */
public class CountItem extends AdapterCountItem{

    public TextView count;

    public CountItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public CountItem(Context context, ListView listView) {
        super(context, listView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_message_count_foot_list_item;
    }

    @Override
    public void onBindViews(View root) {
        // count is only assigned here, so it stays null until onBindViews has run.
        count = (TextView) root.findViewById(R.id.count_text);
        count.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onClickItem();
            }
        });
    }

    @Override
    public void onSetViews() {
    }

    @Override
    public void onUpdateViews() {
    }

    public void onClickItem(){}
}
