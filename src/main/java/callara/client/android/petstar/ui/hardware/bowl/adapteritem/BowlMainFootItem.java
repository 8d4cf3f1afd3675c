/*
 * Footer row for the bowl list. Its item_layout forwards clicks through an OnNotFastClickListener
 * to onClickItem, which is empty here, so a host subclass overrides it to act on taps.
 */
package callara.client.android.petstar.ui.hardware.bowl.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class BowlMainFootItem extends AdapterFootItem {

    public BowlMainFootItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_bowl_add_pet;
    }

    @Override
    public void onBindViews(View root) {
    }

    @Override
    public void onSetViews() {
        // The listener is attached in onSetViews because onBindViews keeps no view references, and
        // root is used directly.
        root.findViewById(R.id.item_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem();
            }
        });
    }

    @Override
    public void onUpdateViews() {
    }

    /**
     * Empty hook; the footer has no effect until a subclass overrides it.
     */
    public void onClickItem() {

    }

}
