/*
 * Draws one post row in a circle's post list. onBindViews finds the views and three fixed
 * thumbnail slots, and onSetViews attaches one shared user listener. onUpdateViews fills the row
 * from each bound post. getCategoryType from the subclass decides whether the essence badge shows
 * and which timestamp is used. Image taps collect every image URL of the post and hand them, with
 * the tapped index, to onClickImage.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.moments.MomentsDetailActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * Row for a post in a circle's post list: author, content, up to three thumbnails, review count
 * and time. In the newest view the time is the publish time, otherwise the last reply time.
 */
public abstract class MomentsPostItem extends AdapterItem<MomentsPostBean> {

    private UserAvatarView icon;
    private TextView name;
    private TextView content;
    private ImageView essence;
    private TextView reviewNum;
    private TextView time;
    private View imgsLayout;
    /**
     * Three slots, matched to img1 to img3 in the layout, so at most three thumbnails are ever
     * drawn.
     */
    private FrescoImageView[] imgs = new FrescoImageView[3];

    @Override
    public int getLayoutResId() {
        return R.layout.moments_post_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        content = (TextView) root.findViewById(R.id.content);
        essence = (ImageView) root.findViewById(R.id.isEssence);
        reviewNum = (TextView) root.findViewById(R.id.reviewNum);
        time = (TextView) root.findViewById(R.id.time);
        imgsLayout = root.findViewById(R.id.imgs_layout);
        imgs[0] = (FrescoImageView) root.findViewById(R.id.img1);
        imgs[1] = (FrescoImageView) root.findViewById(R.id.img2);
        imgs[2] = (FrescoImageView) root.findViewById(R.id.img3);
        // Caps the nickname at the screen width less 180dp, for example 1080 - 540 = 540px at
        // density 3.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The listener is created once per item and reads the bound model only when clicked, so it
        // follows whatever post the row currently shows.
        icon.setOnClickListener(mUserOnClickListener);
        name.setOnClickListener(mUserOnClickListener);
    }

    @Override
    public void onUpdateViews(final MomentsPostBean model, int position) {
        super.onUpdateViews(model, position);
        if (model.user != null) {
            icon.setImageURI(model.user.getSmallIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
            name.setText(model.user.nickName);
        }
        content.setText(Helper.fromHtml(model.content));
        reviewNum.setText(String.valueOf(model.reviewCount));
        // The essence badge says nothing in the essence view, where every post has it.
        essence.setVisibility(model.isEssence() && getCategoryType() != MomentsDetailActivity.TYPE_ESSENCE
                ? View.VISIBLE : View.GONE);
        // The newest view always shows the publish time. The other views show the last reply time,
        // and fall back to the publish time when replyTime is zero or negative, meaning no reply.
        if (getCategoryType() == MomentsDetailActivity.TYPE_NEW || model.replyTime <= 0) {
            time.setText(PetTimeUtils.timeFormat(model.createTime));
        } else {
            time.setText(PetTimeUtils.timeFormat(model.replyTime));
        }

        if (model.hasImage()) {
            imgsLayout.setVisibility(View.VISIBLE);
            // Only the first three entries get slots. A post with five images still passes all
            // five URLs to the viewer when a slot is tapped.
            for (int i = 0; i < imgs.length; i++) {
                if (i < model.imageUrls.size() && model.imageUrls.get(i) != null) {
                    final int index = i;
                    ImageUrlBean url = model.imageUrls.get(i);
                    imgs[i].setVisibility(View.VISIBLE);
                    // Thumbnails are always square, whatever the image's own shape.
                    imgs[i].setAspectRatio(1.0f);
                    imgs[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(url.image)));
                    imgs[i].setOnClickListener(new OnNotFastCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            // Every image goes to the viewer, with null entries kept as empty
                            // strings so the index matches.
                            String[] imageUrls = new String[model.imageUrls.size()];
                            for (int j = 0; j < imageUrls.length; j++) {
                                ImageUrlBean bean = model.imageUrls.get(j);
                                imageUrls[j] = bean == null ? "" : ImageDisplayer.getWebPPicUrl(bean.image);
                            }
                            onClickImage(model, imageUrls, index);
                        }
                    });
                } else {
                    // Keeps the empty slot's width so the shown thumbnails stay the same size.
                    imgs[i].setVisibility(View.INVISIBLE);
                    // Drops the handler left by an earlier bind, which still holds that earlier
                    // post.
                    imgs[i].setOnClickListener(null);
                }
            }
        } else {
            imgsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clicks do nothing unless a post with a user is bound. The model and position read here are
     * those of the latest bind.
     */
    private OnNotFastClickListener mUserOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (model != null && model.user != null) {
                onClickUserInfo(model, position);
            }
        }
    };

    /**
     * A long press on the row has no action.
     */
    @Override
    public void onLongClickItem(MomentsPostBean model, int position) {

    }

    public abstract void onClickUserInfo(MomentsPostBean model, int position);

    /**
     * One of MomentsDetailActivity's TYPE_ALL, TYPE_ESSENCE and TYPE_NEW.
     */
    public abstract int getCategoryType();

    /**
     * imageUrls holds every image of the post at full WebP URL, with "" for null entries. position
     * is the tapped slot's index in that array.
     */
    public abstract void onClickImage(MomentsPostBean model, String[] imageUrls, int position);
}
