/*
 * A grid cell for choosing a tally category. It shows the category name and icon. When the
 * abstract isSelect() returns true, a highlight background goes behind the icon; otherwise the
 * background is cleared. The subclass decides the selection, and it is read again on each update.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter_item;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class TallyTypeItem extends AdapterItem<TallyCategoryBean> {
    private TextView name;
    private FrescoImageView icon;
    private View iconBg;

    @Override
    public int getLayoutResId() {
        return R.layout.tally_category_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        name = (TextView) root.findViewById(R.id.name);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        iconBg = root.findViewById(R.id.icon_bg);
    }

    @Override
    public void onUpdateViews(TallyCategoryBean model, int position) {
        super.onUpdateViews(model, position);
        name.setText(model.name);
        // A null background on unselected cells removes a highlight left from an earlier bind of a
        // reused cell.
        Drawable drawable = null;
        if (isSelect()) {
            drawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.event_center);
        }
        iconBg.setBackgroundDrawable(drawable);
        // An empty icon string leaves the previous image in place.
        if (!TextUtils.isEmpty(model.icon)) {
            icon.setImageURI(UriUtils.parseUri(model.icon));
        }
    }

    @Override
    public void onClickItem(TallyCategoryBean model, int position) {
    }

    @Override
    public void onLongClickItem(TallyCategoryBean model, int position) {
    }

    /**
     * Asked during onUpdateViews, so the adapter has to be refreshed after the selection changes
     * for the highlight to move.
     */
    protected abstract boolean isSelect();
}
