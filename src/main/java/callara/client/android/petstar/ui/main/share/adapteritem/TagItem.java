/*
 * Renders one tag chip. Skin background and text colors are applied once when the views are bound.
 * Each update sets the tag name and a leading spacer that is visible only in the first position.
 */
package callara.client.android.petstar.ui.main.share.adapteritem;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.TagBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public class TagItem extends AdapterItem<TagBean> {

    protected TextView tvTag;
    protected View headPaddingView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_tag;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        tvTag = (TextView) view.findViewById(R.id.tv_tag);
        headPaddingView = view.findViewById(R.id.head_padding_view);
        // Each skin resource replaces the layout's default only when the skin supplies it; a null
        // result keeps the layout's own look.
        Drawable drawable = SkinManager.getInstance().getDrawableByName("skin_selector_bg_tag");
        if (drawable != null) {
            tvTag.setBackgroundDrawable(drawable);
        }
        ColorStateList colorStateList = SkinManager.getInstance().getColorStateList("skin_sel_tag");
        if (colorStateList != null) {
            tvTag.setTextColor(colorStateList);
        }
    }

    @Override
    public void onUpdateViews(TagBean tagBean, int position) {
        super.onUpdateViews(tagBean, position);
        // Only position 0 shows the spacer. Every other row hides it with GONE, so it takes no
        // space, and a recycled row is reset either way.
        if (position == 0) {
            headPaddingView.setVisibility(View.VISIBLE);
        } else {
            headPaddingView.setVisibility(View.GONE);
        }
        tvTag.setText(tagBean.tagName);
    }

    @Override
    public void onClickItem(TagBean tagBean, int position) {

    }

    @Override
    public void onLongClickItem(TagBean tagBean, int position) {

    }
}
