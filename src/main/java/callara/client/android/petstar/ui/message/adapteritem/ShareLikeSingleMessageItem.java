/*
 * Renders a like-notification row for a user who liked shares, showing only the first share as one
 * thumbnail with a video badge. The avatar, nickname, optional city and time are filled as in the
 * multi-share row. Taps go to the abstract onClickIcon for the avatar and to onClickShare for the
 * thumbnail. The thumbnail's click listener is rebuilt on every update, so it captures the current
 * row's user and first share.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class ShareLikeSingleMessageItem extends AdapterItem<LikeUserBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView location;
    public FrescoImageView img;
    public ImageView videoFlag;

    /**
     * It forwards any tap without checking the view, since it is set only on the avatar.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickIcon(model);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.user_share_like_list_item_single;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        time = (TextView) root.findViewById(R.id.time);
        location = (TextView) root.findViewById(R.id.location);
        // This leaves 180dp for the rest of the row. For example, 1080px at 3x density gives the
        // name at most 540px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)
                - ScreenUtils.dp2px(BaseApplication.app, 180));
        img = (FrescoImageView) root.findViewById(R.id.img);
        videoFlag = (ImageView) root.findViewById(R.id.video_flag);
    }

    @Override
    public void onUpdateViews(LikeUserBean model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.user;
        if (userBean != null) {
            icon.setImageURI(userBean.getBigIconUri(),userBean.isAuthFlag(), userBean.isAuthFlagSpecial());
            // The avatar listener is attached on each update, and only when a user is present.
            icon.setOnClickListener(mOnClickListener);
            name.setText(userBean.nickName);

            // The city shows only with a non-empty name and a positive id; a cityId of 0 or below
            // hides it.
            if (!TextUtils.isEmpty(userBean.cityName) && userBean.cityId > 0) {
                location.setText(userBean.cityName);
                location.setVisibility(View.VISIBLE);
            } else {
                location.setVisibility(View.GONE);
            }
        }

        // The time comes from the like record's createTime, not from the user, so it is set even
        // when no user is attached.
        time.setText(PetTimeUtils.timeFormat(model.createTime));

        List<ShareBean> shareBeanList = model.shares;
        // A null or empty list leaves the thumbnail, badge and listener unchanged. Only index 0 is
        // shown, even when the list holds more.
        if(shareBeanList != null && !shareBeanList.isEmpty() ) {
            ShareBean shareBean = shareBeanList.get(0);
            img.setImageURI(UriUtils.parseUri(shareBean.getSmallImageUrl()));
            videoFlag.setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);

            // A new listener is made on each update and captures this call's model and shareBean,
            // so a tap reports the data bound in this update.
            img.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickShare(model, shareBean);
                }
            });
        }
    }

    public abstract void onClickIcon(LikeUserBean model);

    public abstract void onClickShare(LikeUserBean model, ShareBean shareBean);

    @Override
    public void onClickItem(LikeUserBean model, int position) {

    }

    @Override
    public void onLongClickItem(LikeUserBean model, int position) {

    }
}
