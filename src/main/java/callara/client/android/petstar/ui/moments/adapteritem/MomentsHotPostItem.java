/*
 * Draws one hot post in a list: its text, up to three image thumbnails, the author's avatar and
 * nickname, the circle it belongs to, and an optional "hot" separator. Binding fills the views
 * from a MomentsPostBean. Image, author and circle taps go to abstract hooks for a subclass to
 * handle. The author and circle listeners are fields created once per item, and they read the
 * item's current model when tapped.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class MomentsHotPostItem extends AdapterItem<MomentsPostBean> {

    private TextView title;
    private RelativeLayout hotFlag;
    private PetstarTextView nickName;
    private PetstarTextView circleName;
    /**
     * Exactly three thumbnail slots exist, matching the three image views in the layout; posts
     * with more images still show only three.
     */
    private FrescoImageView[] imgs = new FrescoImageView[3];
    private UserAvatarView userIcon;
    @Override
    public int getLayoutResId() {
        return R.layout.moment_hot_post_item_view;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        title = (TextView) view.findViewById(R.id.title);
        nickName = (PetstarTextView) view.findViewById(R.id.nickname);
        circleName = (PetstarTextView) view.findViewById(R.id.circle_name);
        hotFlag = (RelativeLayout) view.findViewById(R.id.hot_flag);
        imgs[0] = (FrescoImageView) view.findViewById(R.id.img1);
        imgs[1] = (FrescoImageView) view.findViewById(R.id.img2);
        imgs[2] = (FrescoImageView) view.findViewById(R.id.img3);
        userIcon = (UserAvatarView) view.findViewById(R.id.user_icon);
    }

    @Override
    public void onUpdateViews(final MomentsPostBean model, int position) {
        super.onUpdateViews(model, position);
        if (model != null) {
            title.setText(model.content);
            // Slot i is shown only if the post has an image at that index. With two URLs, img1 and
            // img2 are visible and img3 is GONE. With none, or a null list, all three are hidden.
            for (int i = 0; i < 3; i++) {
                if (model.imageUrls != null && i < model.imageUrls.size()) {
                    final int index = i;
                    ImageUrlBean url = model.imageUrls.get(index);
                    imgs[index].setVisibility(View.VISIBLE);
                    imgs[index].setAspectRatio(1.0f);
                    // A null entry still makes its slot visible, but with no image URI.
                    imgs[index].setImageURI(url == null ? null : UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(url.image)));
                    imgs[index].setOnClickListener(new OnNotFastCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            // The array covers every image of the post, not just the three slots.
                            // With five images, tapping the second thumbnail passes a five-entry
                            // array and index 1. Null entries become empty strings so later
                            // positions stay aligned.
                            String[] imagesUrl = new String[model.imageUrls.size()];
                            for (int i = 0; i < imagesUrl.length; i++) {
                                if (model.imageUrls.get(i) == null) {
                                    imagesUrl[i] = "";
                                } else {
                                    imagesUrl[i] = ImageDisplayer.getWebPPicUrl(model.imageUrls.get(i).image);
                                }
                            }
                            onClickImage(model, imagesUrl, index);
                        }
                    });
                } else {
                    imgs[i].setVisibility(View.GONE);
                }
            }
            if (model.user != null) {
                // Without a user, the avatar and nickname keep earlier content and listeners.
                userIcon.setImageURI(model.user.getSmallIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
                nickName.setText(model.user.nickName);
                // The same listener object serves both avatar and nickname, so either tap reports
                // the same user.
                userIcon.setOnClickListener(mIconOnClickListener);
                nickName.setOnClickListener(mIconOnClickListener);
            }
            if (model.circle != null) {
                circleName.setText(model.circle.circleName);
                circleName.setOnClickListener(mMomentsOnClickListener);
            }
            // The subclass decides per bind whether this row carries the hot separator.
            hotFlag.setVisibility(isShowSeparationHotLine() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * model and position are read when the tap happens, not when this listener is created, so the
     * tap reports whatever the item was last bound to.
     */
    private OnNotFastClickListener mIconOnClickListener= new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickUserInfo(model, position);
        }
    };

    private OnNotFastClickListener mMomentsOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // The circle is checked again at tap time because the model may have changed since the
            // listener was attached.
            if (model.circle != null) {
                onClickMoments(model, model.circle);
            }
        }
    };

    @Override
    public void onClickItem(MomentsPostBean model, int position) {

    }

    @Override
    public void onLongClickItem(MomentsPostBean model, int position) {

    }

    public abstract void onClickImage(MomentsPostBean model, String[] imagesUrl, int position);
    public abstract void onClickUserInfo(MomentsPostBean mode, int position);
    public abstract void onClickMoments(MomentsPostBean model, MomentsBean momentsBean);
    public abstract boolean isShowSeparationHotLine();
}
