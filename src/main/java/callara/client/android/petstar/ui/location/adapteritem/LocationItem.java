/*
 * Renders one POIBean row of a location list. onBindViews looks up the title, address and
 * choice-flag views from location_list_item, and onUpdateViews then fills them for each position.
 * A subclass supplies the selected position through getChoicePosition, which is read again on
 * every update.
 */
package callara.client.android.petstar.ui.location.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.POIBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public abstract class LocationItem extends AdapterItem<POIBean> {

    public TextView title;
    public TextView address;
    public View choiceFlag;

    @Override
    public int getLayoutResId() {
        return R.layout.location_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        title = (TextView) root.findViewById(R.id.title);
        address = (TextView) root.findViewById(R.id.address);
        choiceFlag = root.findViewById(R.id.choice_flag);
    }

    @Override
    public void onUpdateViews(POIBean model, int position) {
        super.onUpdateViews(model, position);
        // The first entry shows only its name, without an address line
        if (position == 0) {
            title.setText(model.name);
            address.setVisibility(View.GONE);
        } else {
            title.setText(model.name);
            address.setText(model.address);
            // Visibility is set back to VISIBLE, so a view last bound at position 0 shows its
            // address again.
            address.setVisibility(View.VISIBLE);
        }

        // Exactly the row equal to getChoicePosition() shows the flag, and every other row hides
        // it, so a rebound view never keeps an old marker.
        if (position == getChoicePosition()) {
            choiceFlag.setVisibility(View.VISIBLE);
        } else {
            choiceFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Clicks and long clicks do nothing here; a subclass may override them.
     */
    @Override
    public void onClickItem(POIBean model, int position) {
    }

    @Override
    public void onLongClickItem(POIBean model, int position) {
    }

    public abstract int getChoicePosition();
}
