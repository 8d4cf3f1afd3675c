/*
 * Fills a system-user row straight from a UserBean: views are bound once, and each bind sets
 * avatar, name and sign. Row taps and long presses are ignored. It shares its layout with
 * AttentionSystemUserItem, which draws the same row from a wrapped bean.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.utils.ScreenUtils;

/**
 * List row for a system (special) user such as the app's helper: avatar, name and its sign, no
 * pets or city.
 */
public abstract class SystemUserItem extends AdapterItem<UserBean> {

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
        // The name may take the screen width less 140dp.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(model.getBigIconUri(), model.isAuthFlag(), model.isAuthFlagSpecial());
        name.setText(model.getDisplayName());
        // A null sign leaves the line empty.
        content.setText(model.signText);
    }

    @Override
    public void onClickItem(UserBean model, int position) {
    }

    @Override
    public void onLongClickItem(UserBean model, int position) {
    }
}
