/*
 * Draws one header row of a following list, choosing its title from the bound bean's isCommon
 * flag. It reports that it wants no click or long-click listeners, so headers stay inert and the
 * click hooks are empty.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * Sticky header of a user's following list: the users both follow come first under one title,
 * the others under another.
 */
public class AttentionUserStickyItem extends AdapterItem<AttentionUserBean> {

    private TextView title;

    @Override
    public int getLayoutResId() {
        return R.layout.attention_user_sticky_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        title = (TextView) root.findViewById(R.id.title);
    }

    @Override
    public void onUpdateViews(AttentionUserBean model, int position) {
        super.onUpdateViews(model, position);
        // A null bean, or one not marked common, gets the general title, so a header with no data
        // still reads as the list of all users.
        title.setText(PetStringUtil.getString(model != null && model.isCommon
                ? R.string.attention_user_common : R.string.attention_user_all));
    }

    @Override
    public boolean hasOnClickItemListener() {
        return false;
    }

    @Override
    public boolean hasOnLongClickItemListener() {
        return false;
    }

    @Override
    public void onClickItem(AttentionUserBean model, int position) {
    }

    @Override
    public void onLongClickItem(AttentionUserBean model, int position) {
    }
}
