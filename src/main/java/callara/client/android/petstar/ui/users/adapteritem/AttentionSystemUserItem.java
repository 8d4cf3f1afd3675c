/*
 * Fills a system-user row from the UserBean wrapped in an AttentionUserBean and routes avatar taps
 * to the subclass. Views are bound once, and the avatar listener is set once; it reads the row's
 * current model and position at tap time. onUpdateViews refreshes the texts for each bound model,
 * while row taps and long presses do nothing.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

/**
 * Row of a following list for a system (special) user: avatar, name and sign. A tap on the
 * avatar goes to onClickIcon.
 */
public abstract class AttentionSystemUserItem extends AdapterItem<AttentionUserBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView content;

    @Override
    public int getLayoutResId() {
        return R.layout.system_user_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        content = (TextView) root.findViewById(R.id.content);
        // The name may use the screen width less 140dp, room for the avatar and margins.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        icon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // A bean that carries no user reports no tap, so onClickIcon always gets a bean
                // with a user.
                if (model != null && model.user != null) {
                    onClickIcon(model, position);
                }
            }
        });
    }

    @Override
    public void onUpdateViews(AttentionUserBean model, int position) {
        super.onUpdateViews(model, position);
        UserBean user = model.user;
        // With no user the views are left untouched.
        if (user != null) {
            icon.setImageURI(user.getBigIconUri(), user.isAuthFlag(), user.isAuthFlagSpecial());
            name.setText(user.getDisplayName());
            content.setText(user.signText);
        }
    }

    @Override
    public void onClickItem(AttentionUserBean model, int position) {
    }

    @Override
    public void onLongClickItem(AttentionUserBean model, int position) {
    }

    public abstract void onClickIcon(AttentionUserBean model, int position);
}
