/*
 * Builds a list or recycler footer whose only adjustable part is a spacer view; subclasses give
 * the spacer's height in dp through getFlagHeight. onBindViews finds the spacer, and onSetViews,
 * which needs it already bound, resizes it.
 */
package callara.client.android.petstar.ui.setting.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.utils.ScreenUtils;

public abstract class EmptyFootItem extends AdapterFootItem {

    private View flag;

    public EmptyFootItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public EmptyFootItem(Context context, ListView listView) {
        super(context, listView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.gift_empty_foot_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        flag = root.findViewById(R.id.flag);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        ViewGroup.LayoutParams layoutParams = flag.getLayoutParams();
        // The value from getFlagHeight is treated as dp and converted to pixels. Only the height
        // in the spacer's existing layout params changes; its other params are kept.
        layoutParams.height = ScreenUtils.dp2px(flag.getContext(), getFlagHeight());
        flag.setLayoutParams(layoutParams);
    }

    public abstract int getFlagHeight();
}
