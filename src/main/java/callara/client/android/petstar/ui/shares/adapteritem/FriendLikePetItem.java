/*
 * Binds one feed row showing a share a friend liked: the owner's avatar and nickname, the owner's
 * first pet, and the share's thumbnail, like count, friend name and friend count. onBindViews
 * looks up the views once and attaches the listeners. onUpdateViews refills the views for each
 * model and moves the name block between top and centre gravity, depending on whether a pet is
 * shown. Taps, and single or double taps on the thumbnail, are passed to abstract callbacks that a
 * subclass implements, along with the model and position the item holds when the tap happens.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.FriendLikePetBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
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

public abstract class FriendLikePetItem extends AdapterItem<FriendLikePetBean> {

    public UserAvatarView userIcon;

    public FrescoImageView petIcon;

    public PetstarTextView petName;
    public ImageView videoIcon;
    public FrescoImageView shareContent;
    public PetstarTextView name;
    public ImageView sexIcon;
    public TextView tvLikeFriendNum;
    public PetstarTextView tvFriendName;
    public TextView tvShareLike;
    public ShareLikeAnimView heart;
    public View heartLeft;
    public View heartRight;
    public LinearLayout petView;
    public ImageView centerHeartLike;
    public LinearLayout layoutUserPet;


    @Override
    public int getLayoutResId() {
        return R.layout.item_friends_like_pets;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        userIcon = (UserAvatarView) root.findViewById(R.id.user_icon);
        petIcon = (FrescoImageView) root.findViewById(R.id.pet_icon);
        shareContent = (FrescoImageView) root.findViewById(R.id.drawee_view_content);
        petName = (PetstarTextView) root.findViewById(R.id.pet_name);
        name = (PetstarTextView) root.findViewById(R.id.tv_user_name);
        sexIcon = (ImageView) root.findViewById(R.id.sex_icon);
        tvFriendName = (PetstarTextView) root.findViewById(R.id.tv_friend_name);
        tvLikeFriendNum = (TextView) root.findViewById(R.id.tv_like_friend_num);

        // Caps the owner and pet names at a quarter of the screen width, e.g. 270 px on a 1080 px
        // wide screen.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) / 4);
        petName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) / 4);

        tvShareLike = (TextView) root.findViewById(R.id.like_text);
        heart = (ShareLikeAnimView) root.findViewById(R.id.share_like_heart);

        heartLeft = root.findViewById(R.id.share_like_heart_left);
        heartRight = root.findViewById(R.id.share_like_heart_right);
        videoIcon = (ImageView) root.findViewById(R.id.img_video_ic);
        petView = (LinearLayout) root.findViewById(R.id.pet_info_layout);
        centerHeartLike = (ImageView) root.findViewById(R.id.like_icon);

        layoutUserPet = (LinearLayout) root.findViewById(R.id.layout_name_pet);


        // A ratio of 1.0 makes the thumbnail square, so its height follows its width.
        shareContent.setAspectRatio(1.0f);
        petView.setOnClickListener(mOnClickListener);
        // The thumbnail gets no plain click listener; its taps go to the single/double-tap
        // detector registered at the end of this method.
        shareContent.setOnClickListener(null);

        tvShareLike.setOnClickListener(mOnClickListener);
        userIcon.setOnClickListener(mOnClickListener);
        name.setOnClickListener(mOnClickListener);
        // Single and double taps on the thumbnail reach different callbacks through
        // mOnDoubleClickListener.
        ViewUtils.registerDoubleClickListener(shareContent, mOnDoubleClickListener);
    }

    @Override
    public void onUpdateViews(FriendLikePetBean model, int position) {
        super.onUpdateViews(model, position);


        // With no user the owner and pet views are cleared, so a recycled row does not show the
        // previous owner.
        if (model.user != null) {
            userIcon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
            name.setText(model.user.nickName);
            name.setTag(model.user);

            // The pet block shows only when the owner has at least one pet and the first pet is
            // non-null with a non-zero id; every other case hides it.
            if (model.user.pets != null && !model.user.pets.isEmpty()) {
                PetBean pets = model.user.pets.get(0);
                if (pets != null && pets.id != 0) {
                    petView.setVisibility(View.VISIBLE);
                    // With the pet block visible, the name block is pinned to the top; when it is
                    // hidden, the name block is centred vertically.
                    setLayoutParams(Gravity.TOP);
                    petName.setText(pets.name);
                    petIcon.setImageURI(pets.getBigIconUri());
                    // Boy pets get the boy sex drawable at the right of the name; every other pet
                    // gets the girl drawable.
                    ViewUtils.setRightDrawable(petName,pets.isBoy()?R.drawable.space_pet_sex_boy:R.drawable.space_pet_sex_girl);
                } else {
                    petView.setVisibility(View.GONE);
                    setLayoutParams(Gravity.CENTER_VERTICAL);
                }
            } else {
                petView.setVisibility(View.GONE);
                setLayoutParams(Gravity.CENTER_VERTICAL);
            }
        } else {
            userIcon.setImageURI(null, false, false);
            name.setText("");
            name.setTag(null);
            petView.setVisibility(View.GONE);
            setLayoutParams(Gravity.CENTER_VERTICAL);
        }

        ShareBean share = model.share;

        if (share != null) {
            // SharesUtil formats the like count, and the selected state of the like text follows
            // share.isLike().
            tvShareLike.setText(SharesUtil.getLikeNum(share.likeNum));
            tvShareLike.setSelected(share.isLike());
            tvFriendName.setText(share.friendName);
            // The friend count is formatted by SharesUtil.getFriendsLikeNum before it is shown.
            tvLikeFriendNum.setText(SharesUtil.getFriendsLikeNum(share.friendNum));
            shareContent.setImageURI(UriUtils.parseUri(share.getSmallImageUrl()));
            // GONE rather than INVISIBLE, so a non-video share leaves no gap where the icon sits.
            videoIcon.setVisibility(share.isVideo() ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Sets the gravity of the name block within its parent. The current params are cast to
     * LinearLayout.LayoutParams, so the block must sit directly in a LinearLayout. They are edited
     * in place and then set back, which makes the view lay out again.
     */
    private void setLayoutParams(int param) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutUserPet.getLayoutParams();
        layoutParams.gravity = param;
        layoutUserPet.setLayoutParams(layoutParams);
    }

    @Override
    public void onClickItem(FriendLikePetBean model, int position) {

    }

    @Override
    public void onLongClickItem(FriendLikePetBean model, int position) {

    }

    /**
     * Screen-specific handlers; each receives the bound model and its adapter position.
     */
    protected abstract void onClickLike(FriendLikePetBean model, int position);

    protected abstract void onClickContent(FriendLikePetBean model, int position);

    protected abstract void onClickPet(FriendLikePetBean model, int position);

    protected abstract void onClickUser(FriendLikePetBean model, int position);

    protected abstract void OnSingleClickShare(FriendLikePetBean model, int position);

    protected abstract void OnDoubleClickShare(FriendLikePetBean model, int position);

    /**
     * Routes throttled clicks by view id. The avatar and the nickname both go to onClickUser, the
     * like text to onClickLike, and the pet block to onClickPet. model and position are read at
     * click time, so they belong to the row's latest bind.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.user_icon
                    || v.getId() == R.id.tv_user_name) {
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
     * Forwards a single tap on the thumbnail to OnSingleClickShare and a double tap to
     * OnDoubleClickShare.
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

}
