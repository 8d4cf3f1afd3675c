/*
 * Shows one help category as a row with a remote icon, its name and its description. A check-mark
 * background appears when the category's type equals the value the subclass returns from
 * getChooseType. Views are looked up in onBindViews and filled in onUpdateViews.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class ExpertHelpTypeItem extends AdapterItem<HelpCategoryBean> {

    public FrescoImageView typeIcon;
    public ImageView icon;
    public TextView name;
    public TextView description;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_help_public_type_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        typeIcon = (FrescoImageView) root.findViewById(R.id.icon);
        icon = (ImageView) root.findViewById(R.id.type_choose_icon);
        name = (TextView) root.findViewById(R.id.type_name);
        description = (TextView) root.findViewById(R.id.description);
    }

    @Override 
    public void onUpdateViews(HelpCategoryBean model, int position) {
        super.onUpdateViews(model, position);
        // Both branches set the background; resource 0 removes it, so a reused row does not keep a
        // stale check mark.
        if (model.type == getChooseType()) {
            icon.setBackgroundResource(R.drawable.space_gender_check_light);
        }else {
            icon.setBackgroundResource(0);
        }
        name.setText(model.name);
        // The icon is loaded through the 160 WebP URL variant of the model's icon.
        typeIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
        description.setText(model.content);
    }

    @Override 
    public void onClickItem(HelpCategoryBean model, int position) {
    } 

    @Override
    public void onLongClickItem(HelpCategoryBean model, int position) {
    }

    /**
     * The type currently selected; exactly one int is compared against each row's type.
     */
    public abstract int getChooseType();
}
