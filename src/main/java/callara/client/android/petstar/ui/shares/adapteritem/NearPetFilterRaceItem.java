/*
 * Renders one row of a breed filter list: an icon and a breed name. Row 0 always shows the bundled
 * all_breed_icon drawable. Every other row loads a URL that ImageDisplayer.getWebP160PicUrl builds
 * from the breed's icon field.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class NearPetFilterRaceItem extends AdapterItem<PetRaceBean> {

    public FrescoImageView icon;
    public TextView name;

    @Override
    public int getLayoutResId() {
        return R.layout.wiki_choice_pet_race_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
    }

    @Override
    public void onUpdateViews(PetRaceBean model, int position) {
        super.onUpdateViews(model, position);

        // Position 0 is treated as the all-breeds entry, so its model icon is never read; its name
        // still comes from the model.
        if (position == 0) {
            icon.setImageURI(UriUtils.newWithResourceId(R.drawable.all_breed_icon));
        } else {
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
        }

        name.setText(model.name);
    }

    @Override
    public void onClickItem(PetRaceBean model, int position) {

    }

    @Override
    public void onLongClickItem(PetRaceBean model, int position) {

    }

}
