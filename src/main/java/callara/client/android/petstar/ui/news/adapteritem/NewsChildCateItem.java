/*
 * Renders one sub-category tag chip from a NewsCatesBean, showing its categoryName. Skin resources
 * are applied once when the views are bound, and the click hooks are left empty.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public class NewsChildCateItem extends AdapterItem<NewsCatesBean> {

    protected TextView tvTag;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_sub_tag;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        tvTag = (TextView) root.findViewById(R.id.tv_tag);
        // The skin lookups can return null, and in that case the background and text colour from
        // the item_news_sub_tag layout stay in place. A colour state list lets the text colour
        // follow the chip's view state.
        Drawable drawable = SkinManager.getInstance().getDrawableByName("skin_selector_news_sub_tag");
        if (drawable != null) {
            tvTag.setBackgroundDrawable(drawable);
        }
        ColorStateList colorStateList = SkinManager.getInstance().getColorStateList("skin_sel_tag");
        if (colorStateList != null) {
            tvTag.setTextColor(colorStateList);
        }
    }

    @Override
    public void onUpdateViews(NewsCatesBean model, int position) {
        super.onUpdateViews(model, position);
        // Only the text changes on each bind. The skin styling set in onBindViews carries over to
        // reused rows.
        tvTag.setText(model.categoryName);
    }

    @Override
    public void onClickItem(NewsCatesBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsCatesBean model, int position) {

    }
}
