/*
 * Footer list item that inflates an empty-state layout and sets the height of its spacer view from
 * a subclass-supplied value. The spacer is looked up in onBindViews and resized in onSetViews, so
 * binding must come first or the spacer reference is still null. When the root already has
 * staggered-grid layout params, the footer is stretched across every column.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.utils.ScreenUtils;

public abstract class GiftEmptyFootItem extends AdapterFootItem {

    /**
     * Spacer view whose height alone decides how tall the empty footer is.
     */
    private View flag;

    public GiftEmptyFootItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public GiftEmptyFootItem(Context context, ListView listView) {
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
        // The cast expects StaggeredGridLayoutManager params; when the root has no params yet, the
        // full-span step is skipped.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
        if (lp != null) {
            lp.setFullSpan(true);
            root.setLayoutParams(lp);
        }
        ViewGroup.LayoutParams layoutParams = flag.getLayoutParams();
        // The subclass value goes through ScreenUtils.dp2px before it becomes the pixel height, so
        // it is given in dp.
        layoutParams.height = ScreenUtils.dp2px(flag.getContext(), getFlagHeight());
        flag.setLayoutParams(layoutParams);
    }
    
    /**
     * Spacer height in dp, read again each time onSetViews runs.
     */
    abstract public int getFlagHeight();
}
