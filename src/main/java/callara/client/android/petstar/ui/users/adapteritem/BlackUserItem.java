/*
 * Fills a black-list row from a UserBean. Views are bound once per row, and onUpdateViews sets
 * avatar, name, gender mark and city for each user bound. The class does not handle taps or long
 * presses itself.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

/**
 * Row of the black list: avatar, name with a gender mark and city. The screen decides what a tap
 * and a long press do.
 */
public abstract class BlackUserItem extends AdapterItem<UserBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView location;

    @Override
    public int getLayoutResId() {
        return R.layout.black_user_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        location = (TextView) root.findViewById(R.id.location);
        // The name may take the screen width less 140dp, room for the avatar and margins.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(model.getBigIconUri(), model.isAuthFlag(), model.isAuthFlagSpecial());
        name.setText(model.getDisplayName());
        // Any user for whom isBoy is false gets the girl mark.
        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        // The city line is hidden unless the city has both a name and a positive id, so a name
        // with id 0 is not shown.
        if (!TextUtils.isEmpty(model.cityName) && model.cityId > 0) {
            location.setText(model.cityName);
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }
    }
}
