/*
 * Fills a contacts row from a UserBean; the constructor flag switches the relation label on or off
 * for the whole list. Views are bound once, and the avatar listener is set once; it reads the
 * current model and position at tap time. onUpdateViews redraws sign and relation for each user,
 * so recycled rows drop labels that no longer apply.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

/**
 * Row of a contacts list: avatar, name and sign, and, where asked for, whether the user is a
 * friend (both follow) or only followed. A tap on the avatar goes to onClickIcon.
 */
public abstract class MessageContactUserItem extends AdapterItem<UserBean> {

    /**
     * Fixed for the row's life; false keeps the relation label hidden whatever the user's state.
     */
    private final boolean mShowRelation;

    public UserAvatarView icon;
    public TextView name;
    public TextView sign;
    public TextView relation;

    public MessageContactUserItem(boolean showRelation) {
        mShowRelation = showRelation;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.message_contact_user_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        sign = (TextView) root.findViewById(R.id.sign);
        relation = (TextView) root.findViewById(R.id.relation);
        // The name may take the screen width less 160dp, room for the avatar and the relation
        // label.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 160));
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        icon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickIcon(model, position);
            }
        });
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(model.getBigIconUri(), model.isAuthFlag(), model.isAuthFlagSpecial());
        name.setText(model.getDisplayName());
        sign.setText(model.signText);
        // Both null and empty signs collapse the line, leaving the name on its own.
        sign.setVisibility(model.signText == null || model.signText.isEmpty() ? View.GONE : View.VISIBLE);
        // The label shows only for followed users and friends: a friend reads as friend and any
        // other followed user as followed. For everyone else the label is hidden.
        if (mShowRelation && model.isAttentionOrFriend()) {
            relation.setText(PetStringUtil.getString(model.isFriend() ? R.string.contact_relation_friend : R.string.contact_relation_attention));
            relation.setVisibility(View.VISIBLE);
        } else {
            relation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLongClickItem(UserBean model, int position) {
    }

    /**
     * Called on an avatar tap with the row's current user and position.
     */
    public abstract void onClickIcon(UserBean model, int position);
}
