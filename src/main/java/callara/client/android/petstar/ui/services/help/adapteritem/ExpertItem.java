/*
 * Shows one expert as a row with an avatar, name and title. A gender icon is drawn to the right of
 * the name; handlers for click and long click are empty.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.java.UriUtils;

public class ExpertItem extends AdapterItem<ExpertBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView content;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_expert_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        content = (TextView) root.findViewById(R.id.content);
    }

    @Override 
    public void onUpdateViews(ExpertBean model, int position) {
        super.onUpdateViews(model, position);
        // The avatar is loaded from the 160 WebP variant of the expert's icon URL, passing fixed
        // false and true flags.
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)), false, true);
        name.setText(model.name);
        // The content view shows the expert's title field, not a body text.
        content.setText(model.title);
        // Any expert for whom isBoy is false gets the girl icon; there is no third case.
        if (model.isBoy()) {
            name.setCompoundDrawables(null, null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.icon_space_boy), null);
        }else {
            name.setCompoundDrawables(null, null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.icon_space_girl), null);
        }
    }

    @Override 
    public void onClickItem(ExpertBean model, int position) {
    } 

    @Override
    public void onLongClickItem(ExpertBean model, int position) {
    }
}
