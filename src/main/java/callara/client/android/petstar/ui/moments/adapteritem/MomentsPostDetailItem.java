/*
 * Builds the header of a circle post's review list. onBindViews looks the views up once,
 * onSetViews wires the click and long-click listeners to abstract hooks, and onUpdateViews fills
 * everything from the post that getMomentsPostBean returns. That order matters because the
 * listeners and the update both use the fields that onBindViews sets. Each update reads the post
 * again. It hides the whole header when the post or its author is missing, and rebuilds the image
 * column from scratch.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * Header of a circle post's review list: author, time, content, every image at full width, the
 * circle it belongs to (when asked for) and the review count. Subclasses supply the post and
 * handle the clicks.
 */
public abstract class MomentsPostDetailItem extends WithLoadingViewHeadItem {

    /**
     * Found in onBindViews and only valid after it runs. onSetViews and onUpdateViews dereference
     * them without checks.
     */
    private View rootLayout;
    private UserAvatarView iconView;
    private TextView nameView;
    private TextView locationView;
    private TextView timeView;
    private TextView contentView;
    private LinearLayout imagesLayout;
    private View circleLayout;
    private FrescoImageView circleIconView;
    private TextView circleNameView;
    private TextView reviewNumView;

    public MomentsPostDetailItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.moments_post_detail_head;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        rootLayout = root.findViewById(R.id.root_layout);
        iconView = (UserAvatarView) root.findViewById(R.id.icon);
        nameView = (TextView) root.findViewById(R.id.name);
        locationView = (TextView) root.findViewById(R.id.location);
        timeView = (TextView) root.findViewById(R.id.time);
        contentView = (TextView) root.findViewById(R.id.content);
        imagesLayout = (LinearLayout) root.findViewById(R.id.images_layout);
        circleLayout = root.findViewById(R.id.circle_layout);
        circleIconView = (FrescoImageView) root.findViewById(R.id.circle_icon);
        circleNameView = (TextView) root.findViewById(R.id.circle_name);
        reviewNumView = (TextView) root.findViewById(R.id.reviewNum);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Caps the nickname at the screen width less 140dp, so a long name wraps or clips instead
        // of pushing the rest of the line. On a 1080px screen at density 3 that is 1080 - 420 =
        // 660px.
        nameView.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        // A single handler serves both the avatar and the name, so both lead to onClickUser.
        OnNotFastClickListener userListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickUser();
            }
        };
        iconView.setOnClickListener(userListener);
        nameView.setOnClickListener(userListener);
        circleLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickCircle();
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickContent();
                // Returning true consumes the long press, so Android does not also deliver a
                // normal click to the content view.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // This may be null while the post is still loading, and the update then just hides the
        // content.
        MomentsPostBean postBean = getMomentsPostBean();
        // Without a post or its author the header shows only its loading view.
        if (postBean == null || postBean.user == null) {
            rootLayout.setVisibility(View.GONE);
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);

        iconView.setImageURI(postBean.user.getBigIconUri(), postBean.user.isAuthFlag(), postBean.user.isAuthFlagSpecial());
        nameView.setText(postBean.user.nickName);
        // The city shows only when it has both a non-empty name and a positive id. Otherwise the
        // view is removed from the layout.
        if (!TextUtils.isEmpty(postBean.user.cityName) && postBean.user.cityId > 0) {
            locationView.setText(postBean.user.cityName);
            locationView.setVisibility(View.VISIBLE);
        } else {
            locationView.setVisibility(View.GONE);
        }
        timeView.setText(PetTimeUtils.timeFormat(postBean.createTime));
        contentView.setText(Helper.fromHtml(postBean.content));
        // The review count is substituted into a localized format string, so the format must take
        // one integer.
        reviewNumView.setText(String.format(PetStringUtil.getString(R.string.moments_post_detail_review_num), postBean.reviewCount));

        // The circle row needs the subclass to ask for it and the post to carry a circle. Either
        // one failing hides the row.
        if (isShowCircleInfo() && postBean.circle != null) {
            circleLayout.setVisibility(View.VISIBLE);
            // The circle icon is loaded through the 160 WebP URL form of its icon path.
            circleIconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(postBean.circle.icon)));
            circleNameView.setText(postBean.circle.circleName);
        } else {
            circleLayout.setVisibility(View.GONE);
        }

        setImages(postBean);
    }

    /**
     * Rebuilds the image column on each update, one image per row at the screen width less the
     * 12dp side margins, keeping each image's own ratio where its size is known.
     */
    private void setImages(MomentsPostBean postBean) {
        // Children are cleared before the empty check, so a post without images never keeps images
        // from an earlier update.
        imagesLayout.removeAllViews();
        if (!postBean.hasImage()) {
            imagesLayout.setVisibility(View.GONE);
            return;
        }
        imagesLayout.setVisibility(View.VISIBLE);
        Context context = imagesLayout.getContext();
        // Each image spans the screen width less 24dp, which is the 12dp margin on each side. On a
        // 1080px screen at density 3 that is 1080 - 72 = 1008px.
        int width = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 24);
        int size = postBean.imageUrls.size();
        for (int i = 0; i < size; i++) {
            ImageUrlBean imageUrl = postBean.imageUrls.get(i);
            if (imageUrl == null) {
                // A null entry is skipped but still uses up its index. A later image therefore
                // reports its position in imageUrls, not its place among the drawn children.
                continue;
            }
            final int index = i;
            FrescoImageView imageView = new FrescoImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = ScreenUtils.dp2px(BaseApplication.app, 8);
            imageView.setLayoutParams(params);
            int[] imageSize = imageUrl.getSize();
            // getSize must return at least two entries, width then height. If either is zero the
            // image is shown square.
            if (imageSize[0] == 0 || imageSize[1] == 0) {
                imageView.setAspectRatio(1.0f);
            } else {
                // For an 800x600 image the ratio is 1.333, so at 1008px wide the view is about
                // 756px tall.
                imageView.setAspectRatio(imageSize[0] * 1.0f / imageSize[1]);
            }
            imageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(imageUrl.image)));
            imageView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickImage(index);
                }
            });
            imagesLayout.addView(imageView);
        }
    }

    /**
     * Called on every update. A null result, or a post without a user, hides the header content.
     */
    public abstract MomentsPostBean getMomentsPostBean();

    /**
     * position is the index in the post's image list.
     */
    public abstract void onClickImage(int position);

    public abstract void onClickCircle();

    public abstract void onClickUser();

    public abstract void onLongClickContent();

    /**
     * Checked on every update. The circle row shows only while this returns true and the post has
     * a circle.
     */
    public abstract boolean isShowCircleInfo();
}
