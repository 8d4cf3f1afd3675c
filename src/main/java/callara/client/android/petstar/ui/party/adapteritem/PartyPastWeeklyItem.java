/*
 * Shows one past weekly party entry as a cover image with a title. onBindViews looks up the two
 * views, onUpdateViews fills them from the bean, and click and long-click are left empty.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PartyPastWeeklyBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class PartyPastWeeklyItem extends AdapterItem<PartyPastWeeklyBean> {
    public FrescoImageView mIcon;
    public TextView mTitle;

    @Override
    public int getLayoutResId() {
        return R.layout.party_past_weekly_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mIcon = (FrescoImageView) root.findViewById(R.id.img);
        mTitle = (TextView) root.findViewById(R.id.title);
    }

    @Override
    public void onUpdateViews(PartyPastWeeklyBean model, int position) {
        super.onUpdateViews(model, position);
        // A null model leaves the views showing whatever the previous bind put in them.
        if (model != null) {
            String avatar = model.coverImage;
            // Only values starting with "http" are rewritten through getWebPPicUrl. Empty or other
            // values go to parseUri unchanged.
            if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
                avatar = ImageDisplayer.getWebPPicUrl(avatar);
            }
            // The fixed ratio is set on each bind, so every cover keeps the same shape.
            mIcon.setAspectRatio(2.6f);
            mIcon.setImageURI(UriUtils.parseUri(avatar));
            mTitle.setText(model.title);
        }
    }

    @Override
    public void onClickItem(PartyPastWeeklyBean model, int position) {

    }

    @Override
    public void onLongClickItem(PartyPastWeeklyBean model, int position) {

    }

}
