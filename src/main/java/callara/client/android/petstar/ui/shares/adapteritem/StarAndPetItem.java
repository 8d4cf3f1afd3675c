/*
 * Fills one row showing a user: avatar, name and info line, a follow-state button, the user's
 * first pet and up to three share thumbnails. onBindViews looks up every view and attaches one
 * shared click listener, which dispatches by view id to abstract callbacks that subclasses
 * implement. onUpdateViews refills the row from a StarPetBean on each bind, setting every view in
 * both branches so nothing from the row's previous bean remains. refreshShareAttentionData sets
 * the follow button from the user's relation flags and is called only for a user other than the
 * logged-in one.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.StarPetBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.LongToShortView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class StarAndPetItem extends AdapterItem<StarPetBean> {
    public TextView name;
    public TextView petType;
    public UserAvatarView mUserIcon;
    public TextView mTvStarInfo;
    public LongToShortView mUserItem1View;
    public LongToShortView mUserItem2View;
    public TextView mPetNameTv;
    public FrescoImageView mPetIcon;

    public LinearLayout mInfoUserLayout;
    public View mPetLayout;

    public CornersTextView mAttentionView;
    public TextView mSpecialAttention;

    /**
     * Three thumbnail slots with their video badges; index i holds shares.get(i) and is the
     * imgPosition passed to onClickContent.
     */
    public FrescoImageView[] mShareImgs = new FrescoImageView[3];
    public ImageView[] mVideoIcons = new ImageView[3];


    /**
     * One listener for every clickable view, told apart by id: the avatar and user_item_1 both
     * lead to onClickUser, user_item_2 to onClickPet, and each thumbnail to onClickContent with
     * slot index 0, 1 or 2. An id matching no case does nothing.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            switch (view.getId()) {
                case R.id.attention:
                    onClickAttention(model, position);
                    break;
                case R.id.user_icon:
                case R.id.user_item_1:
                    onClickUser(model, position);
                    break;
                case R.id.tv_special_care:
                    onClickSpecialAttention(model);
                    break;
                case R.id.user_item_2:
                    onClickPet(model, position);
                    break;
                case R.id.drawee_view_one:
                    onClickContent(model, position, 0);
                    break;
                case R.id.drawee_view_two:
                    onClickContent(model, position, 1);
                    break;
                case R.id.drawee_view_three:
                    onClickContent(model, position, 2);
                    break;
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.item_star_pet;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);

        mInfoUserLayout = (LinearLayout) itemView.findViewById(R.id.layout_user_info);
        mTvStarInfo = (TextView) itemView.findViewById(R.id.star_info);
        name = (TextView) itemView.findViewById(R.id.user_name);
        mSpecialAttention = (TextView) itemView.findViewById(R.id.tv_special_care);
        mUserIcon = (UserAvatarView) itemView.findViewById(R.id.user_icon);
        mAttentionView = (CornersTextView) itemView.findViewById(R.id.attention);
        mPetLayout = itemView.findViewById(R.id.pet_info_layout);
        mPetIcon = (FrescoImageView) itemView.findViewById(R.id.pet_icon);
        mPetNameTv = (TextView) itemView.findViewById(R.id.pet_name);
        petType = (TextView) itemView.findViewById(R.id.pet_type);

        mUserItem1View = (LongToShortView) itemView.findViewById(R.id.user_item_1);
        // Both LongToShortView items get a 56 dp minimum width in their short form, converted to
        // pixels for this screen.
        mUserItem1View.setShortViewMinWidth(ScreenUtils.dp2px(BaseApplication.app,56));

        mUserItem2View = (LongToShortView) itemView.findViewById(R.id.user_item_2);
        mUserItem2View.setShortViewMinWidth(ScreenUtils.dp2px(BaseApplication.app,56));

        mShareImgs[0] = (FrescoImageView) itemView.findViewById(R.id.drawee_view_one);
        // An aspect ratio of 1 keeps each thumbnail square.
        mShareImgs[0].setAspectRatio(1f);
        mShareImgs[1] = (FrescoImageView) itemView.findViewById(R.id.drawee_view_two);
        mShareImgs[1].setAspectRatio(1f);
        mShareImgs[2] = (FrescoImageView) itemView.findViewById(R.id.drawee_view_three);
        mShareImgs[2].setAspectRatio(1f);
        mVideoIcons[0] = (ImageView) itemView.findViewById(R.id.img_video_ic);
        mVideoIcons[1] = (ImageView) itemView.findViewById(R.id.img_video_ic_two);
        mVideoIcons[2] = (ImageView) itemView.findViewById(R.id.img_video_ic_three);

        // Listeners are attached once here; because they read model and position at click time,
        // rebinding the row needs no new listeners.
        mShareImgs[0].setOnClickListener(mOnClickListener);
        mShareImgs[1].setOnClickListener(mOnClickListener);
        mShareImgs[2].setOnClickListener(mOnClickListener);

        mUserItem1View.setOnClickListener(mOnClickListener);
        mUserItem2View.setOnClickListener(mOnClickListener);

        mUserIcon.setOnClickListener(mOnClickListener);
        mAttentionView.setOnClickListener(mOnClickListener);
        mSpecialAttention.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(final StarPetBean starBean, int position) {
        super.onUpdateViews(starBean, position);

        //set用户信息
        if (starBean.user != null) {
            mTvStarInfo.setText(starBean.user.authExplain);
            name.setText(starBean.user.nickName);

            // The logged-in user's own row hides the follow button; any other user gets it shown
            // and set from their relation flags.
            if(starBean.user.uid ==  AccountManager.getInstance().getLoginAccount().getUid()){
                mAttentionView.setVisibility(View.GONE);
            }else{
                mAttentionView.setVisibility(View.VISIBLE);
                refreshShareAttentionData(starBean);
            }
            mUserIcon.setImageURI(starBean.user.getBigIconUri(), starBean.user.isAuthFlag(), starBean.user.isAuthFlagSpecial());
        } else {
            // With no user, text, avatar and attention button are cleared so the last model in
            // this reused row does not stay.
            mTvStarInfo.setText("");
            name.setText("");
            mAttentionView.setVisibility(View.GONE);
            mUserIcon.setImageURI(null, false, false);
        }
        Uri petIconUri = null;
        // Only the first pet is shown, and only when it is non-null with a non-zero id; in every
        // other case the pet block is hidden and the user block is centred vertically instead.
        if (starBean.user != null && starBean.user.pets != null && !starBean.user.pets.isEmpty()) {
            PetBean petBean = starBean.user.pets.get(0);
            if (petBean != null && petBean.id != 0) {
                //set宠物信息
                mPetLayout.setVisibility(View.VISIBLE);
                setRelativeCenterVerticalParams(false);
                mPetNameTv.setText(petBean.name);
                petIconUri = petBean.getSmallIconUri();
                // The sex badge sits at the right of the breed text, chosen by isBoy.
                ViewUtils.setRightDrawable(petType, petBean.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
                if (petBean.breed != null) {
                    petType.setText(petBean.breed.name);
                    petType.setTextColor(Helper.parseColor(petBean.breed.color, 0));
                    petType.setVisibility(View.VISIBLE);
                }else{
                    petType.setVisibility(View.GONE);
                }
            } else {
                mPetLayout.setVisibility(View.GONE);
                setRelativeCenterVerticalParams(true);
            }
        } else {
            mPetLayout.setVisibility(View.GONE);
            setRelativeCenterVerticalParams(true);
        }
        // petIconUri stays null when no pet is shown, so the icon is cleared rather than keeping
        // the previous bean's pet.
        mPetIcon.setImageURI(petIconUri);

        //宠物的图片
        if (starBean.shares != null && !starBean.shares.isEmpty()) {
            // Each of the three slots is filled or hidden: with two shares, slots 0 and 1 show
            // them and slot 2 becomes invisible; shares past the third are not shown.
            for (int i = 0; i < 3; i++) {
                if (i < starBean.shares.size()) {
                    setShareImg(i, starBean.shares.get(i));
                } else {
                    mVideoIcons[i].setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the empty slot's space, so filled
                    // thumbnails hold their positions.
                    mShareImgs[i].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            for (int i = 0; i < 3; i++) {
                mVideoIcons[i].setVisibility(View.GONE);
                mShareImgs[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Needs model.user to be non-null. Special and followed users get a grey button, with the
     * friend drawable and pet_text_301 when they are friends; anyone else gets the add-friend
     * drawable with pet_text_300 through setTextVi.
     */
    public void refreshShareAttentionData(StarPetBean model){
        // Hidden first, so it shows only when the followed branch below turns it on.
        mSpecialAttention.setVisibility(View.GONE);
        // isSpecial is checked before isAttentionOrFriend, so a special user takes this branch
        // whatever the other flags say.
        if (model.user.isSpecial()) {
            if (model.user.isFriend()) {
                mAttentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
            } else {
                mAttentionView.setTextGrey(PetStringUtil.getString(R.string.special_care));
            }
        } else if (model.user.isAttentionOrFriend()) {
            if (model.user.isFriend()) {
                mAttentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
            } else {
                mAttentionView.setTextGrey( PetStringUtil.getString(R.string.pet_text_346));
            }

            if(model.isNeedShowSpecialAttention){
                mSpecialAttention.setVisibility(View.VISIBLE);
                // Clearing the flag makes the button appear on one bind only; the next bind of the
                // same bean hides it again at the top of this method.
                model.isNeedShowSpecialAttention = false;
            }
        } else {
            mAttentionView.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
        }
    }

    /**
     * 设置user信息的垂直居中属性
     *
     * @param isSet true 是居中
     */
    private void setRelativeCenterVerticalParams(boolean isSet) {
        // The existing params object is changed in place; it must be a RelativeLayout.LayoutParams
        // or the cast throws.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mInfoUserLayout.getLayoutParams();
        if (isSet) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else {
            // A value of 0 removes the CENTER_VERTICAL rule, leaving the user block where its
            // other rules place it.
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        }
    }

    /**
     * Loads the share's small image, shows the video badge only for videos, makes the slot visible
     * after a possible earlier hide, and keeps the ShareBean as the view's tag.
     */
    private void setShareImg(int imgPosition, ShareBean shareBean) {
        mShareImgs[imgPosition].setImageURI(UriUtils.parseUri(shareBean.getSmallImageUrl()));
        mVideoIcons[imgPosition].setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);
        mShareImgs[imgPosition].setVisibility(View.VISIBLE);
        mShareImgs[imgPosition].setTag(shareBean);
    }

    /**
     * Empty unless a subclass overrides it, as is onLongClickItem below.
     */
    @Override
    public void onClickItem(StarPetBean model, int position) {

    }

    @Override
    public void onLongClickItem(StarPetBean model, int position) {

    }

    /**
     * 点击图片
     *
     * @param imgPosition 第一张：0 second:1 three：2
     */
    protected abstract void onClickContent(StarPetBean model, int position, int imgPosition);

    /**
     * 点击用户
     */
    protected abstract void onClickUser(StarPetBean model, int position);

    /**
     * Called for a tap on the follow button, which is shown only for users other than the
     * logged-in one.
     */
    protected abstract void onClickAttention(StarPetBean model, int position);

    /**
     * Called for a tap on user_item_2.
     */
    protected abstract void onClickPet(StarPetBean model, int position);

    /**
     * Called for a tap on the special-attention button; it gets the bean but no position.
     */
    protected abstract void onClickSpecialAttention(StarPetBean model);
}
