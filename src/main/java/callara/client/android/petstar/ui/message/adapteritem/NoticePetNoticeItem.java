/*
 * Renders one maintenance-notice row in a notice list by filling the sender's name, avatar and
 * formatted time, plus HTML content, from each NoticeModel. onBindViews looks the views up once,
 * and onUpdateViews then fills them, so onBindViews must run first. Avatar taps pass through a
 * click-throttling listener to the abstract onClickIcon, so each concrete subclass decides what an
 * avatar tap does.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeMaintainBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

public abstract class NoticePetNoticeItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public FrescoImageView img;

    /**
     * It forwards a tap only when the tapped view is the avatar. It reads the inherited model
     * field at click time, so the row's current data is passed.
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
        return R.layout.notice_list_item_pet_notice;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        img = (FrescoImageView) root.findViewById(R.id.img);

        // This caps the nickname at the screen width minus 200dp, which leaves room for the rest
        // of the row. For example, a 1080px screen at 3x density gives 1080 - 600 = 480px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200));

        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        UserBean user = model.getUserBean();
        // Name, avatar and time are set only when a user is attached; if there is no user, these
        // views are left unchanged.
        if (user != null) {
            name.setText(user.nickName);
            icon.setImageURI(user.getBigIconUri(), user.isAuthFlag(), user.isAuthFlagSpecial());
            time.setText(PetTimeUtils.timeFormat(model.getTime()));
        }
        NoticeMaintainBean noticeMaintainBean = model.getMaintainNoticeBean();
        if (noticeMaintainBean != null) {
            // This notice kind shows no picture, so the image view is hidden whenever the
            // maintenance payload is present.
            img.setVisibility(View.GONE);
            content.setText(Helper.fromHtml(noticeMaintainBean.content));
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
