/*
 * Footer row that only supplies the no-pet layout and binds nothing itself; MyPetListFragment uses
 * it only in choose mode with an empty list, attaching the add-pet click in an overriding
 * onBindViews.
 */
package callara.client.android.petstar.ui.pet.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;

public class EmptyPetItem extends AdapterFootItem {

    public EmptyPetItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.pet_list_item_no_pet;
    }

    @Override
    public void onBindViews(View view) {

    }

    @Override
    public void onSetViews() {

    }

    @Override
    public void onUpdateViews() {

    }

}
