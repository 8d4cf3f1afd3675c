/*
 * Renders one system-user notice row with the sender's name, avatar and time, plus HTML content
 * and an optional thumbnail. The thumbnail appears only when the payload carries an image URL.
 * That URL is rewritten by ImageDisplayer.getWebP160PicUrl, parsed into a Uri and then loaded.
 * Avatar taps pass through a click-throttling listener to the abstract onClickIcon, while the item
 * and long-click hooks do nothing. onBindViews must run before onUpdateViews, because the view
 * fields it fills are used there.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeSystemUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class NoticeSystemItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public FrescoImageView img;

    /**
     * It compares against icon so only avatar taps reach onClickIcon, which gets the model held
     * when the tap happens.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v == icon) {
                onClickIcon(model);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_system_user;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        img = (FrescoImageView) root.findViewById(R.id.img);

        // This reserves 200dp for the rest of the row. For example, a 1080px screen at 3x density
        // caps the name at 480px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200));

        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        UserBean user = model.getUserBean();
        // Name, avatar and time are filled only when a user is attached.
        if (user != null) {
            name.setText(user.nickName);
            icon.setImageURI(user.getBigIconUri(), user.isAuthFlag(), user.isAuthFlagSpecial());
            time.setText(PetTimeUtils.timeFormat(model.getTime()));
        }
        NoticeSystemUserBean noticeSystemUserBean = model.getSystemUserNoticeBean();
        if (noticeSystemUserBean != null) {
            // TextUtils.isEmpty treats null and an empty string alike, so either one hides the
            // thumbnail.
            if (TextUtils.isEmpty(noticeSystemUserBean.imageUrl)) {
                img.setVisibility(View.GONE);
            } else {
                // The view is made visible explicitly, since an earlier update without an image
                // may have hidden it.
                img.setVisibility(View.VISIBLE);
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(noticeSystemUserBean.imageUrl)));
            }
            // The content is set whether or not an image exists, and its HTML is converted by
            // Helper.fromHtml.
            content.setText(Helper.fromHtml(noticeSystemUserBean.content));
        }
    }

    public abstract void onClickIcon(NoticeModel model);

    @Override
    public void onClickItem(NoticeModel model, int position) {

    }

    @Override
    public void onLongClickItem(NoticeModel model, int position) {

    }
}
