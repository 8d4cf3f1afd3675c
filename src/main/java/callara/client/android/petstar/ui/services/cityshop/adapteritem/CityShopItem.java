/*
 * Shows one shop as a list row built from a BusinessBean. onBindViews looks up the icon, name,
 * type and distance views in the row layout, and onUpdateViews fills them from the model. Click
 * and long-click handlers do nothing.
 */
package callara.client.android.petstar.ui.services.cityshop.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.BusinessBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.java.UriUtils;

public class CityShopItem extends AdapterItem<BusinessBean> {
    public FrescoImageView icon;
    public TextView name;
    public TextView type;
    public TextView distance;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_shop_list_item;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        icon = (FrescoImageView) rootView.findViewById(R.id.icon);
        name = (TextView) rootView.findViewById(R.id.name);
        type = (TextView) rootView.findViewById(R.id.type);
        distance = (TextView) rootView.findViewById(R.id.distance);
    }

    @Override
    public void onUpdateViews(BusinessBean model, int position) {
        super.onUpdateViews(model, position);
        
        // TextUtils.isEmpty is true for both null and "", so a shop with no icon path gets the
        // local fallback drawable instead of a request for an empty URL.
        if (!TextUtils.isEmpty(model.icon)) {
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.icon)));
        } else {
            icon.setImageResource(R.drawable.ic_shop_fail_default);
        }

        name.setText(model.name);
        type.setText(model.categoryDesc);
        // The raw distance value is formatted by LocationUtils.covertSelfDistance before display.
        distance.setText(LocationUtils.covertSelfDistance(model.distance));
    }

    /**
     * Taps and long presses on a shop row are ignored, since both handlers have empty bodies.
     */
    @Override
    public void onClickItem(BusinessBean model, int position) {
        
    }

    @Override
    public void onLongClickItem(BusinessBean model, int position) {
        
    }
}
