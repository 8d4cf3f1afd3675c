/*
 * Wraps a UserItem that draws the user part of the row and adds a link to all users followed in
 * common. Each lifecycle step is forwarded to the inner item on the same root view, so both share
 * the row's views. Pet taps from the inner item are passed up with this row's AttentionUserBean
 * instead of the inner UserBean. Whether the link shows is left to the subclass, per position.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * Row of a user's following list: the followed user drawn as a UserItem row (avatar, name, city,
 * pets), and under the last of the users both follow, when there are many, a link to all of
 * them.
 */
public abstract class AttentionUserItem extends AdapterItem<AttentionUserBean> {

    private TextView moreCommon;

    /**
     * Draws the user part of the row; its pet taps come back as onClickPet.
     */
    private final UserItem mUserItem = new UserItem() {
        @Override
        public void onClickPet(UserBean userBean, PetBean petBean, int position) {
            // model here is the outer row's bean, set in its onUpdateViews, not the UserBean the
            // inner item reports.
            AttentionUserItem.this.onClickPet(AttentionUserItem.this.model, petBean, position);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.attention_user_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        // The inner item binds from this same root rather than from a layout of its own.
        mUserItem.onBindViews(root);
        moreCommon = (TextView) root.findViewById(R.id.more_common);
    }

    @Override
    public void onSetViews() {
        // The user row's own listeners first, so this row's click replaces its root click.
        mUserItem.onSetViews();
        super.onSetViews();
        moreCommon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickMoreCommon();
            }
        });
    }

    @Override
    public void onUpdateViews(AttentionUserBean model, int position) {
        super.onUpdateViews(model, position);
        // A bean without a user leaves the user part as it was and only updates the link.
        if (model.user != null) {
            mUserItem.onUpdateViews(model.user, position);
        }
        // Asked on every bind, since a recycled row can move to a position with a different
        // answer.
        moreCommon.setVisibility(isShowClickMoreCommon(position) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClickItem(AttentionUserBean model, int position) {
    }

    @Override
    public void onLongClickItem(AttentionUserBean model, int position) {
    }

    /**
     * position is the pet's slot; the fourth slot stands for all the user's pets.
     */
    public abstract void onClickPet(AttentionUserBean model, PetBean pet, int position);

    /**
     * Whether the row at this position shows the link; called each time the row is bound.
     */
    public abstract boolean isShowClickMoreCommon(int position);

    public abstract void onClickMoreCommon();
}
