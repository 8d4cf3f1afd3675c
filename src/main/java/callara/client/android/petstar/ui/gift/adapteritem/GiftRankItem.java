/*
 * Binds one GiftRankBean into a row of the ranking list shown below GiftRankHeadItem. onBindViews
 * caches the row views and onUpdateViews fills them in. The rank number comes from the adapter
 * position, and isCharm chooses whether the charm or pride value is shown and which icon follows
 * it.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftRankBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.ViewUtils;

public abstract class GiftRankItem  extends AdapterItem<GiftRankBean> {

    PetstarTextView nameView;
    UserAvatarView userIconView;
    TextView rankView;
    TextView valueView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_rank_layout;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        nameView = (PetstarTextView) itemView.findViewById(R.id.name);
        userIconView = (UserAvatarView) itemView.findViewById(R.id.user_icon);
        rankView = (TextView) itemView.findViewById(R.id.rank);
        valueView = (TextView) itemView.findViewById(R.id.value);
    }

    @Override
    public void onUpdateViews(GiftRankBean model, int position) {
        super.onUpdateViews(model, position);
        // the first three ranks are shown in the header, list starts at rank 4
        rankView.setText(String.valueOf(position + 4));
        // model.user is dereferenced without a check; the header skips entries with no user, but
        // every row here needs one.
        userIconView.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
        nameView.setText(model.user.getDisplayName());
        updateValue(valueView, model);
        // The trailing icon follows the same isCharm switch as the value text, so the two always
        // match.
        ViewUtils.setRightDrawable(valueView, ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_icon : R.drawable.gift_pride_icon));
    }

    private void updateValue(TextView valueView, GiftRankBean bean) {
        // Shows charmValue in charm mode and prideValue otherwise.
        valueView.setText(String.valueOf(isCharm() ? bean.charmValue : bean.prideValue));
    }

    @Override
    public void onLongClickItem(GiftRankBean model, int position) {

    }

    /**
     * True shows charm values and icons; false shows pride.
     */
    public abstract boolean isCharm();
}
