/*
 * Fills a search-result row and marks the subclass's keyword inside the user's name. Views are
 * bound once, and the avatar listener is set once; it reads the current model at tap time.
 * onUpdateViews asks getKeyword on every bind, so a changed query shows on every row drawn
 * afterwards.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

/**
 * Row of a user search result: avatar, name with the searched words marked, and sign. A tap on
 * the avatar goes to onClickIcon.
 */
public abstract class SearchUserItem extends AdapterItem<UserBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView content;

    @Override
    public int getLayoutResId() {
        return R.layout.search_user_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        content = (TextView) root.findViewById(R.id.content);
        // The name width is capped at screen width less 140dp, room for the avatar and margins.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        icon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickIcon(model);
            }
        });
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(model.getBigIconUri(), model.isAuthFlag(), model.isAuthFlagSpecial());
        String displayName = model.getDisplayName();
        // When no match span comes back (null), the plain name is shown, so a name without the
        // keyword is still drawn.
        SpannableString matched = StringUtils.getMatchSpannableString(displayName, getKeyword());
        if (matched != null) {
            name.setText(matched);
        } else {
            name.setText(displayName);
        }
        // Any user for whom isBoy is false gets the girl mark; the mark sits right of the name.
        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        content.setText(model.signText);
    }

    @Override
    public void onClickItem(UserBean model, int position) {
    }

    @Override
    public void onLongClickItem(UserBean model, int position) {
    }

    /**
     * The words searched for, marked in the name.
     */
    public abstract String getKeyword();

    /**
     * Called on an avatar tap with the user the row currently shows.
     */
    public abstract void onClickIcon(UserBean model);
}
