/*
 * Fills a notice row for a friend-join event from a NoticeModel and passes avatar taps to the
 * subclass through onClickIcon. The user bean supplies the nickname, avatar and time. After that,
 * the add-friend bean, when present, clears the name and supplies the content text, so the order
 * of the two blocks decides what the row shows. The avatar listener is attached once and reads the
 * currently bound model when clicked.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeAddFriendBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

/**
 * Abstract so that each subclass decides what an avatar tap does through onClickIcon.
 */
public abstract class NoticeFriendJoinItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public FrescoImageView img;
    public TextView content;

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_friend_join_youchong;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        img = (FrescoImageView) root.findViewById(R.id.img);

        // The name is capped at the screen width minus 200dp converted to pixels, leaving room for
        // the other views in the row.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200.0F));

        // The listener is attached once. It reads the inherited model field when tapped, so it
        // reports whichever notice is currently bound.
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);

        UserBean user = model.getUserBean();
        // Without a user bean, the name, avatar and time keep their previous values on a reused
        // row.
        if (user != null) {
            name.setText(user.nickName);
            icon.setImageURI(user.getBigIconUri(), user.isAuthFlag(), user.isAuthFlagSpecial());
            time.setText(PetTimeUtils.timeFormat(model.getTime()));
        }

        // This runs after the user block, so when an add-friend bean exists it replaces the
        // nickname with "" and shows the bean's content. Without the bean, content is not written.
        NoticeAddFriendBean noticeAddFriendBean = model.getAddFriendNoticeBean();
        if (noticeAddFriendBean != null) {
            name.setText("");
            content.setText(noticeAddFriendBean.content);
        }
    }

    /**
     * Row taps and long presses do nothing; only the avatar reacts.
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
            // Only the avatar is matched, so the listener ignores any other view it might be
            // attached to.
            if (v == icon) {
                onClickIcon(model);
            }
        }
    };

    public abstract void onClickIcon(NoticeModel model);
}
