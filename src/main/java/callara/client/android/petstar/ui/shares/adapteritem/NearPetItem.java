/*
 * Renders one row of a nearby-pets feed: the pet's avatar, name, sex icon and coloured breed
 * badge, the distance, and the pet's share with its thumbnail, like count and video flag.
 * onBindViews finds the views once. onUpdateViews refills them and sets every tag and listener
 * again on each bind. Taps on the top block and the like text go through a throttled listener, and
 * taps on the thumbnail through a single/double-tap detector. Each path calls an abstract callback
 * with the item's model and position.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NearPetShareBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.shares.SharesUtil;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.uilibrary.widget.ShareLikeAnimView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class NearPetItem extends AdapterItem<NearPetShareBean> {

    public ImageView mSexIcon;
    public TextView mTvShareLike;
    public ShareLikeAnimView mHeartView;
    public View mHeartLeftView;
    public View mHeartRightView;
    public View mTopLayout;
    public ImageView mVideoIcon;
    public ImageView mCenterHeartLikeView;

    public RoundLetterView mBreedTextView;
    public FrescoImageView icon;
    public FrescoImageView shareContent;
    public PetstarTextView name;
    public TextView mDistanceTv;

    @Override
    public int getLayoutResId() {
        return R.layout.near_pet_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        mBreedTextView = (RoundLetterView) root.findViewById(R.id.type);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        shareContent = (FrescoImageView) root.findViewById(R.id.drawee_view_content);
        name = (PetstarTextView) root.findViewById(R.id.name);
        mSexIcon = (ImageView) root.findViewById(R.id.sex_icon);
        mDistanceTv = (TextView) root.findViewById(R.id.distance);
        // Caps the pet name at a quarter of the screen width, e.g. 270 px on a 1080 px wide
        // screen.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)/4);
        mTvShareLike = (TextView) root.findViewById(R.id.like_text);
        mHeartView = (ShareLikeAnimView)root.findViewById(R.id.share_like_heart);
        mHeartLeftView = root.findViewById(R.id.share_like_heart_left);
        mHeartRightView = root.findViewById(R.id.share_like_heart_right);
        mVideoIcon = (ImageView) root.findViewById(R.id.img_video_ic);
        mCenterHeartLikeView = (ImageView) root.findViewById(R.id.like_icon);
        mTopLayout = root.findViewById(R.id.top_layout);
    }

    @Override
    public void onUpdateViews(NearPetShareBean model, int position) {
        super.onUpdateViews(model, position);

        PetBean data = model.pet;
        // When pet is null, the avatar, name, sex and breed views are left unchanged. The breed
        // badge is likewise left unchanged when breed is null.
        if(data != null) {
            icon.setImageURI(data.getBigIconUri());
            name.setText(data.name);
            // The sex is shown as a background resource: boy pets get the boy drawable, all others
            // the girl drawable.
            if(data.isBoy()) {
                mSexIcon.setBackgroundResource(R.drawable.space_pet_sex_boy);
            } else {
                mSexIcon.setBackgroundResource(R.drawable.space_pet_sex_girl);
            }
            if(data.breed != null){
                mBreedTextView.setTitleText(data.breed.name);
                // Badge background and title get the same colour, parsed by Helper.parseColor from
                // the breed's colour string with R.color.vi passed as the second argument.
                mBreedTextView.setBackgroundColor(Helper.parseColor(data.breed.color,ContextCompat.getColor(BaseApplication.app, R.color.vi)));
                mBreedTextView.setTitleColor(Helper.parseColor(data.breed.color,ContextCompat.getColor(BaseApplication.app, R.color.vi)));
            }
        }

        ShareBean share = model.share;
        // The like text, thumbnail and video icon are written only when a share is present.
        if(share != null) {
            mTvShareLike.setText(SharesUtil.getLikeNum(share.likeNum));
            mTvShareLike.setSelected(share.isLike());
            shareContent.setImageURI(UriUtils.parseUri(share.getSmallImageUrl()));
            mVideoIcon.setVisibility(share.isVideo() ? View.VISIBLE : View.GONE);
        }

        // Tags are set even when pet or share is null, so the tags always match the current model.
        mTopLayout.setTag(data);
        mTopLayout.setOnClickListener(mOnClickListener);
        shareContent.setAspectRatio(1.0f);
        // LocationUtils.covertSelfDistance turns the raw distance into the displayed text.
        mDistanceTv.setText(LocationUtils.covertSelfDistance(model.distance));

        mTvShareLike.setTag(share);
        mTvShareLike.setOnClickListener(mOnClickListener);
        shareContent.setTag(share);
        // The plain click listener is cleared, and the thumbnail's taps are handed to the
        // single/double-tap detector registered on the next line.
        shareContent.setOnClickListener(null);

        ViewUtils.registerDoubleClickListener(shareContent, mOnDoubleClickListener);
    }

    @Override
    public void onClickItem(NearPetShareBean model, int position) {

    }

    @Override
    public void onLongClickItem(NearPetShareBean model, int position) {

    }

    /**
     * Screen-specific handlers; each receives the bound model and its adapter position.
     */
    protected abstract void onClickPet(NearPetShareBean model, int position);

    protected abstract void onClickLike(NearPetShareBean model, int position);

    protected abstract void onClickContent(NearPetShareBean model, int position);

    protected abstract void OnSingleClickShare(NearPetShareBean model, int position);

    protected abstract void OnDoubleClickShare(NearPetShareBean model, int position);

    /**
     * Dispatches throttled clicks by view id: the top block goes to onClickPet and the like text
     * to onClickLike. model and position are read at click time, so they belong to the row's
     * latest bind.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            if(v.getId() == R.id.top_layout) {
                onClickPet(model, position);
            } else if(v.getId() == R.id.like_text) {
                onClickLike(model, position);
            } else if (v.getId() == R.id.drawee_view_content) {
                onClickContent(model, position);
            }
        }
    };

    /**
     * Passes a single tap on the thumbnail to OnSingleClickShare and a double tap to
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
