/*
 * Binds one newcomer feed row: the user's avatar and name, that user's first pet when there is
 * one, and the share's thumbnail, like count, creation time and video badge. onBindViews looks up
 * the views once and wires them to two listeners, and onUpdateViews refills them for each model,
 * so binding must come before any update. Taps on the avatar, name, like text and pet block go
 * through one throttled listener that dispatches by view id. The content image instead gets a
 * single/double tap listener that calls OnSingleClickShare or OnDoubleClickShare. Both listeners
 * read model and position when the tap happens, not when the view was bound.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewComerBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.shares.SharesUtil;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.ShareLikeAnimView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * Abstract so each screen supplies the six click hooks; the class itself acts on no click, and its
 * own onClickItem and onLongClickItem are empty.
 */
public abstract class NewComerPetItem extends AdapterItem<NewComerBean> {

    public UserAvatarView userIcon;
    public FrescoImageView petIcon;
    public FrescoImageView shareContent;
    public PetstarTextView name;
    public PetstarTextView petName;
    public ImageView sexIcon;
    public TextView lastDisplayTime;
    public TextView tvShareLike;
    public ShareLikeAnimView heart;
    public View heartLeft;
    public View heartRight;
    public ImageView videoIcon;
    public LinearLayout petView;
    public ImageView centerHeartLike;
    public LinearLayout layoutUserPet;

    @Override
    public int getLayoutResId() {
        return R.layout.item_new_comer_pet;
    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        userIcon = (UserAvatarView) convertView.findViewById(R.id.user_icon);
        petIcon = (FrescoImageView) convertView.findViewById(R.id.pet_icon);
        shareContent = (FrescoImageView) convertView.findViewById(R.id.drawee_view_content);
        name = (PetstarTextView) convertView.findViewById(R.id.tv_user_name);
        petName = (PetstarTextView) convertView.findViewById(R.id.pet_name);
        sexIcon = (ImageView) convertView.findViewById(R.id.sex_icon);
        lastDisplayTime = (TextView) convertView.findViewById(R.id.tv_last_display_time);
        // Caps each name label at a quarter of the screen width, e.g. 270 px on a 1080 px screen,
        // so a long nickname or pet name cannot take more than that.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) / 4);
        petName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) / 4);
        tvShareLike = (TextView) convertView.findViewById(R.id.like_text);
        heart = (ShareLikeAnimView) convertView.findViewById(R.id.share_like_heart);
        heartLeft = convertView.findViewById(R.id.share_like_heart_left);
        heartRight = convertView.findViewById(R.id.share_like_heart_right);
        videoIcon = (ImageView) convertView.findViewById(R.id.img_video_ic);
        petView = (LinearLayout) convertView.findViewById(R.id.pet_info_layout);
        centerHeartLike = (ImageView) convertView.findViewById(R.id.like_icon);
        layoutUserPet = (LinearLayout) convertView.findViewById(R.id.layout_name_pet);

        // Aspect ratio 1 keeps the content image square whatever size the source picture has.
        shareContent.setAspectRatio(1);
        petView.setOnClickListener(mOnClickListener);
        // Clears any plain click listener on the content image before the double-click handling is
        // registered on the same view.
        shareContent.setOnClickListener(null);
        tvShareLike.setOnClickListener(mOnClickListener);
        userIcon.setOnClickListener(mOnClickListener);
        name.setOnClickListener(mOnClickListener);
        // ViewUtils separates single from double taps on the content image, and the two callbacks
        // forward to OnSingleClickShare and OnDoubleClickShare.
        ViewUtils.registerDoubleClickListener(shareContent, mOnDoubleClickListener);
    }

    @Override
    public void onUpdateViews(NewComerBean model, int position) {
        super.onUpdateViews(model, position);

        // A null user clears the avatar, name and tag, so a recycled view does not show the
        // previous row's user.
        if (model.user != null) {
            userIcon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
            name.setText(model.user.nickName);
            // Stores the UserBean as the avatar's tag, so code holding only the view can reach the
            // user of this row.
            userIcon.setTag(model.user);
        } else {
            userIcon.setImageURI(null, false, false);
            name.setText("");
            userIcon.setTag(null);
        }

        // Only the first pet in the user's list is shown. With no user, no pets or a null first
        // entry, the pet block is hidden and the name block is centred vertically instead of
        // top-aligned.
        if ((model.user != null) && (model.user.pets != null) && (!model.user.pets.isEmpty())) {
            PetBean petBean = model.user.pets.get(0);
            if (petBean != null) {
                petView.setVisibility(View.VISIBLE);
                setLayoutParams(Gravity.TOP);
                petName.setText(petBean.name);
                petIcon.setImageURI(petBean.getSmallIconUri());
                // Puts the boy sex drawable at the end of the pet name when isBoy() is true and
                // the girl drawable otherwise.
                ViewUtils.setRightDrawable(petName, petBean.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
            } else {
                petView.setVisibility(View.GONE);
                setLayoutParams(Gravity.CENTER_VERTICAL);
            }
        } else {
            petView.setVisibility(View.GONE);
            setLayoutParams(Gravity.CENTER_VERTICAL);
        }

        ShareBean shareBean = model.share;
        // The like count, time, like state, thumbnail and video badge are written only when the
        // model carries a share.
        if (shareBean != null) {
            tvShareLike.setText(SharesUtil.getLikeNum(shareBean.likeNum));
            lastDisplayTime.setText(PetTimeUtils.timeFormatForShare(shareBean.createTime));
            tvShareLike.setSelected(shareBean.isLike());
            shareContent.setImageURI(UriUtils.parseUri(shareBean.getSmallImageUrl()));
            videoIcon.setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Changes only the gravity of the name/pet block within its parent; the cast requires that
     * block's layout params to be LinearLayout params. The int argument is a Gravity constant such
     * as TOP or CENTER_VERTICAL.
     */
    private void setLayoutParams(int view) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutUserPet.getLayoutParams();
        layoutParams.gravity = view;
        layoutUserPet.setLayoutParams(layoutParams);
    }

    /**
     * Whole-row clicks and long clicks do nothing here; every action comes from the per-view
     * listeners.
     */
    @Override
    public void onClickItem(NewComerBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewComerBean model, int position) {

    }

    /**
     * Throttled listener shared by the avatar, user name, like text and pet block. It dispatches
     * by view id, and the avatar and the name both lead to onClickUser.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.user_icon || v.getId() == R.id.tv_user_name) {
                onClickUser(model, position);
            } else if (v.getId() == R.id.like_text) {
                onClickLike(model, position);
            } else if (v.getId() == R.id.drawee_view_content) {
                onClickContent(model, position);
            } else if (v.getId() == R.id.pet_info_layout) {
                onClickPet(model, position);
            }
        }
    };

    /**
     * Receives the content image's taps from ViewUtils and passes them on with the row's current
     * model and position.
     */
    private ViewUtils.OnDoubleClickListener mOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {

        @Override
        public void OnSingleClick(View v) {
            OnSingleClickShare(model, position);
        }

        @Override
        public void OnDoubleClick(View v) {
            OnDoubleClickShare(model, position);
        }
    };

    /**
     * Hooks a subclass implements; each gets the model and adapter position that were current when
     * the tap fired.
     */
    protected abstract void OnSingleClickShare(NewComerBean model, int position);

    protected abstract void OnDoubleClickShare(NewComerBean model, int position);

    protected abstract void onClickLike(NewComerBean model, int position);

    protected abstract void onClickContent(NewComerBean model, int position);

    protected abstract void onClickUser(NewComerBean model, int position);

    protected abstract void onClickPet(NewComerBean model, int position);
}
