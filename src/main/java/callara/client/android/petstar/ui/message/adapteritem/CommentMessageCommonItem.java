/*
 * Binds one comment-notification row for three kinds of UserCommentBean: type 1, type 2 and type
 * 3, each read from its own typed sub-bean. onBindViews looks up the row's views once and wires
 * the avatar and nickname to a shared listener. onUpdateViews then fills the user header, then
 * picks the time, comment text, thumbnail, video flag and label by model.type. Subclasses supply
 * onClickUser, which is the only click behaviour, since item clicks and long clicks do nothing
 * here.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserAdoptCommentBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.bean.UserMateCommentBean;
import callara.client.android.library.bean.UserShareReviewBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class CommentMessageCommonItem extends AdapterItem<UserCommentBean> {

    /**
     * Public view references, all null until onBindViews has run on a root view.
     */
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView comment;
    public TextView commentName;
    public TextView location;
    public ImageView videoFlag;
    public FrescoImageView img;

    @Override
    public int getLayoutResId() {
        return R.layout.user_share_review_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        time = (TextView) root.findViewById(R.id.time);
        comment = (TextView) root.findViewById(R.id.comment);
        commentName = (TextView) root.findViewById(R.id.comment_name);
        location = (TextView) root.findViewById(R.id.location);
        img = (FrescoImageView) root.findViewById(R.id.img);
        videoFlag = (ImageView) root.findViewById(R.id.video_flag);

        // Caps the nickname width at the screen width minus 220 dp. For example, on a 1080 px wide
        // screen where 220 dp converts to 660 px, the name can be at most 420 px wide.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 220));
        name.setOnClickListener(mOnClickListener);
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(UserCommentBean model, int position) {
        super.onUpdateViews(model, position);

        UserBean userBean = model.user;
        if (userBean != null) {
            icon.setImageURI(userBean.getBigIconUri(), userBean.isAuthFlag(), userBean.isAuthFlagSpecial());
            name.setText(userBean.nickName);
            // Location shows only when the city name is non-empty and the city id is positive. A
            // city name with id 0 is hidden.
            if (!TextUtils.isEmpty(userBean.cityName) && userBean.cityId > 0) {
                location.setText(userBean.cityName);
                location.setVisibility(View.VISIBLE);
            } else {
                location.setVisibility(View.GONE);
            }
        }

        // type selects which sub-bean is read. Types other than 1, 2 and 3 leave the time,
        // comment, image, video flag and label as they were.
        if (model.type == 1) {
            UserShareReviewBean shareReviewBean = model.getUserShareReviewBean();

            time.setText(PetTimeUtils.timeFormat(shareReviewBean.createTime));
            comment.setText(shareReviewBean.content);

            // Share type 1 shows the url as the thumbnail and hides the video flag. Type 3 uses
            // the attachment as the thumbnail and shows the video flag. Other share types do not
            // touch either view.
            if (shareReviewBean.shareType == 1) {
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(shareReviewBean.url)));
                videoFlag.setVisibility(View.GONE);
            } else if (shareReviewBean.shareType == 3) {
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(shareReviewBean.attachment)));
                videoFlag.setVisibility(View.VISIBLE);
            }

            // reviewType 1 gets its own label string and any other value gets the reply title.
            // Both branches set the same colour, so only the text differs.
            if (shareReviewBean.reviewType == 1) {
                commentName.setText(PetStringUtil.getString(R.string.pet_text_801));
                commentName.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            } else {
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                commentName.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            }
        } else if (model.type == 2) {
            UserAdoptCommentBean adoptCommentBean = model.getUserAdoptCommentBean();

            time.setText(PetTimeUtils.timeFormat(adoptCommentBean.createTime));
            // In this branch the thumbnail always comes from url and the video flag is always
            // hidden.
            img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(adoptCommentBean.url)));
            videoFlag.setVisibility(View.GONE);
            comment.setText(adoptCommentBean.content);

            // Same labelling rule as type 1, but with a different string for reviewType 1.
            if (adoptCommentBean.reviewType == 1) {
                commentName.setText(PetStringUtil.getString(R.string.pet_text_122));
                commentName.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            } else {
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                commentName.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            }
        } else if (model.type == 3) {
            UserMateCommentBean mateCommentBean = model.getUserMateCommentBean();

            time.setText(PetTimeUtils.timeFormat(mateCommentBean.createTime));
            // Same as type 2: the thumbnail comes from url and there is no video flag.
            img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mateCommentBean.url)));
            videoFlag.setVisibility(View.GONE);
            comment.setText(mateCommentBean.content);

            // reviewType 1 uses yet another string; any other value falls back to the reply title,
            // again in the same colour.
            if (mateCommentBean.reviewType == 1) {
                commentName.setText(PetStringUtil.getString(R.string.pet_text_1351));
                commentName.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            } else {
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                commentName.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            }
        }
    }

    /**
     * Row taps and long presses are ignored. Only the avatar and nickname react, through
     * onClickUser.
     */
    @Override
    public void onClickItem(UserCommentBean model, int position) {
    }

    @Override
    public void onLongClickItem(UserCommentBean model, int position) {
    }

    public abstract void onClickUser(UserCommentBean model);

    /**
     * This listener is attached only to the avatar and nickname, so the check passes for every
     * click it receives and forwards model to onClickUser.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v == icon || v == name) {
                onClickUser(model);
            }
        }
    };
}
