/*
 * Shows one city service category as a cell built from a CityCategoryBean. onBindViews finds the
 * icon and name views, onSetViews resizes them from the screen width, and onUpdateViews loads the
 * category's icon and name. onSetViews reads the icon field, so it must run after onBindViews has
 * assigned it. The stored Context serves only screen measurement.
 */
package callara.client.android.petstar.ui.services.cityshop.adapteritem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.http.bean.CityCategoryBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public class ShopCategoryItem extends AdapterItem<CityCategoryBean> {
    private Context context;

    public FrescoImageView icon;
    public TextView name;

    /**
     * The context is kept only for the screen width and dp-to-pixel conversion in onSetViews.
     */
    public ShopCategoryItem(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_service_type_list_item;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        icon = (FrescoImageView) rootView.findViewById(R.id.icon);
        name = (TextView) rootView.findViewById(R.id.name);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Square icon sized so three fit across the screen width minus 136dp
        int size = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 136.0F)) / 3;
        ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        icon.setLayoutParams(layoutParams);
        // Capping the label at the icon size keeps each cell's text no wider than its icon.
        name.setMaxWidth(size);
    }

    @Override
    public void onUpdateViews(CityCategoryBean model, int position) {
        super.onUpdateViews(model, position);
        // No empty check is made here, so model.icon always goes through getWebP320PicUrl.
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(model.icon)));
        name.setText(model.name);
    }

    @Override
    public void onClickItem(CityCategoryBean model, int position) {
        
    }

    @Override
    public void onLongClickItem(CityCategoryBean model, int position) {
        
    }
}
