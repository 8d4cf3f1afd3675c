/*
 * Shows one cell of a category grid with a square icon and a fixed-height name. Sizes are set once
 * in onSetViews from the screen width; contents are set per model in onUpdateViews. Models with
 * type -1 are drawn from bundled resources instead of their own icon and name.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public class HelpCategoryItem extends AdapterItem<HelpCategoryBean> {

    public FrescoImageView icon;

    public TextView categoryName;

    @Override
    public int getLayoutResId() {
        return R.layout.help_list_head_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        categoryName = (TextView) root.findViewById(R.id.category_name);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Four cells share the screen width minus 125 dp. Example: a 1080 px screen at density 3
        // gives 125 dp = 375 px, so (1080 - 375) / 4 = 176 px. The icon is 176 by 176 and the name
        // 176 wide by 30 dp tall.
        int categoryViewWidth = (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 125)) / 4;
        icon.setLayoutParams(new LinearLayout.LayoutParams(categoryViewWidth, categoryViewWidth));
        categoryName.setLayoutParams(new LinearLayout.LayoutParams(categoryViewWidth, ScreenUtils.dp2px(BaseApplication.app, 30)));
    }

    @Override
    public void onUpdateViews(HelpCategoryBean model, int position) {
        super.onUpdateViews(model, position);
        // A type of -1 shows a local drawable and a fixed string resource and ignores the model's
        // icon and name.
        if (model.type == -1) {
            icon.setImageDrawable(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_category_more_img));
            categoryName.setText(PetStringUtil.getString(R.string.pet_text_99));
        } else {
            // Ordinary categories load the larger 320 WebP variant of their icon.
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(model.icon)));
            categoryName.setText(model.name);
        }
    }

    @Override
    public void onClickItem(HelpCategoryBean model, int position) {
    }

    @Override
    public void onLongClickItem(HelpCategoryBean model, int position) {
    }
}
