/*
 * Footer row that only supplies the pet_add_list_item layout and leaves every binding hook empty,
 * so its click behaviour comes from a subclass, as MyPetListFragment does by overriding
 * onBindViews.
 */
package callara.client.android.petstar.ui.pet.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;

public class AddPetItem extends AdapterFootItem {

    public AddPetItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.pet_add_list_item;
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
