/*
 * Renders a like-notification row for one user who liked several shares. The row shows the avatar,
 * nickname, optional city, time, a count line and a horizontal strip of share thumbnails.
 * onBindViews sets up the strip's RecyclerView once, with a horizontal LinearLayoutManager, a
 * divider decoration and no item animator. onUpdateViews then attaches a fresh
 * ImageRecyclerAdapter built from the current share list. Two abstract callbacks let subclasses
 * act: onClickIcon handles avatar taps, and onClickShare handles thumbnail taps and receives both
 * the liking user and the tapped share.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class ShareLikeMultiMessageItem extends AdapterItem<LikeUserBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView location;
    public RecyclerView twoWayView;
    public TextView likeContent;

    /**
     * It does not check which view was tapped; it is attached only to the avatar, in
     * onUpdateViews.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickIcon(model);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.user_share_like_list_item_multi;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        time = (TextView) root.findViewById(R.id.time);
        location = (TextView) root.findViewById(R.id.location);
        // This leaves 180dp of the screen width for the rest of the row. For example, 1080px at 3x
        // density leaves 1080 - 540 = 540px for the name.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)
                - ScreenUtils.dp2px(BaseApplication.app, 180));
        likeContent = (TextView) root.findViewById(R.id.like_content);
        twoWayView = (RecyclerView) root.findViewById(R.id.shares_recycler_view);
        // The layout is horizontal and not reversed, so thumbnails run from the start edge in list
        // order.
        twoWayView.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false));
        twoWayView.addItemDecoration(new ListDividerDecoration(root.getContext(), 0, R.drawable.item_decoration_h_8));
        // With a null animator, item changes in the strip are not animated.
        twoWayView.setItemAnimator(null);
    }

    @Override
    public void onUpdateViews(LikeUserBean model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.user;
        if (userBean != null) {
            icon.setImageURI(userBean.getBigIconUri(), userBean.isAuthFlag(), userBean.isAuthFlagSpecial());
            // The avatar listener is attached here, and only when a user is present, rather than
            // once in onBindViews.
            icon.setOnClickListener(mOnClickListener);
            name.setText(userBean.nickName);

            // The city shows only when its name is non-empty and its id is positive. For example,
            // a cityId of 0 hides it even when a name is present.
            if (!TextUtils.isEmpty(userBean.cityName) && userBean.cityId > 0) {
                location.setText(userBean.cityName);
                location.setVisibility(View.VISIBLE);
            } else {
                location.setVisibility(View.GONE);
            }
        }

        time.setText(PetTimeUtils.timeFormat(model.createTime));

        // A null share list leaves the strip and the count untouched. An empty list attaches an
        // empty adapter and passes 0 to the count format.
        List<ShareBean> shareBeans = model.shares;
        if (shareBeans != null) {
            twoWayView.setAdapter(new ImageRecyclerAdapter(shareBeans));
            // The share count is formatted into the string resource's placeholder; for example,
            // three shares pass 3.
            likeContent.setText(String.format(PetStringUtil.getString(R.string.pet_text_974), shareBeans.size()));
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

    /**
     * Adapter for the thumbnail strip. Each row is an anonymous AdapterItem holding the share
     * image and a video badge.
     */
    private class ImageRecyclerAdapter extends CommonRcvAdapter<ShareBean> {

        protected ImageRecyclerAdapter(List<ShareBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ShareBean> onCreateItem(int viewType) {
            return new AdapterItem<ShareBean>() {
                public FrescoImageView img;
                public ImageView videoFlag;

                @Override
                public int getLayoutResId() {
                    return R.layout.user_share_likes_list_item_share_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    videoFlag = (ImageView) root.findViewById(R.id.video_flag);
                    // The listener is created once per inner item view. At click time it reads
                    // both the outer row's current user and the inner item's current share.
                    img.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            // outer model is the liking user, inner model is the clicked share
                            onClickShare(ShareLikeMultiMessageItem.this.model, model);
                        }
                    });
                }

                @Override
                public void onUpdateViews(ShareBean model, int position) {
                    super.onUpdateViews(model, position);
                    // The small image URL is parsed into a Uri before it is handed to the Fresco
                    // view.
                    img.setImageURI(UriUtils.parseUri(model.getSmallImageUrl()));
                    // The badge is set both ways on each update, so a reused view never keeps a
                    // badge from an earlier video share.
                    videoFlag.setVisibility(model.isVideo() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onClickItem(ShareBean model, int position) {

                }

                @Override
                public void onLongClickItem(ShareBean model, int position) {

                }
            };
        }
    }
}
