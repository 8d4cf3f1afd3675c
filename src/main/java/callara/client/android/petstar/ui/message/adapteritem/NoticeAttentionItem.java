/*
 * Fills a notice row about another user from a NoticeModel and passes avatar taps to the subclass
 * through onClickIcon. onBindViews caps the name width and attaches one listener to the avatar.
 * onUpdateViews writes the views only when the notice carries a user bean; otherwise the row keeps
 * whatever it last showed.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

/**
 * Abstract so that each subclass decides what an avatar tap does through onClickIcon.
 */
public abstract class NoticeAttentionItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public TextView location;

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_attention;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        location = (TextView) root.findViewById(R.id.location);

        // The name is capped at the screen width minus 200dp in pixels. For example, a 1080-pixel
        // screen where 200dp is 600 px gives a 480-pixel cap.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200.0F));

        // The listener is attached once. It reads the inherited model field when clicked, so it
        // reports whichever notice is currently bound.
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);

        // With no user bean, none of the views are written, so a reused row would keep the
        // previous notice's values.
        UserBean user = model.getUserBean();
        if (user != null) {
            name.setText(user.nickName);
            icon.setImageURI(user.getBigIconUri(), user.isAuthFlag(), user.isAuthFlagSpecial());
            time.setText(PetTimeUtils.timeFormat(model.getTime()));
            content.setText(PetStringUtil.getString(R.string.pet_text_816));

            // The city is shown only when it has a non-empty name and a positive id; either
            // missing hides it.
            if (!TextUtils.isEmpty(user.cityName) && user.cityId > 0) {
                location.setText(user.cityName);
                location.setVisibility(View.VISIBLE);
            } else {
                location.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row taps do nothing here; only the avatar reacts.
     */
    @Override
    public void onClickItem(NoticeModel model, int position) {
    }

    @Override
    public void onLongClickItem(NoticeModel model, int position) {

    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Only the avatar is checked, so clicks on any other view that shares this listener
            // are ignored.
            if (v == icon) {
                onClickIcon(model);
            }
        }
    };

    public abstract void onClickIcon(NoticeModel model);
}
