/*
 * Binds one share post into a list row and turns taps on it into calls to abstract hooks that a
 * subclass implements. onBindViews looks up every child view and attaches two listeners.
 * onUpdateViews then fills in the post view, the optional time, the caption (prefixed by a
 * clickable activity tag when the post has one), the liker strip and the review preview from the
 * ShareBean. The click listener reads the inherited model field, so the like button chooses
 * between like and unlike from that bean's isLike flag and plays the matching animation, while the
 * subclass hooks carry out the change. updateLikeData, updateReviewData and refreshData redraw
 * from the same stored model.
 */
package callara.client.android.petstar.ui.main.share.adapteritem;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.ShareLikeListView;
import callara.client.android.uilibrary.publicview.ShareReviewListView;
import callara.client.android.uilibrary.publicview.ShareView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.ShareLikeAnimView;
import callara.client.android.utils.StringUtils;

public abstract class ShareItem extends AdapterItem<ShareBean> {

    /**
     * This is the post body view; it reports content taps and its own like gesture through
     * mOnShareViewListener.
     */
    protected ShareView content;
    private ShareLikeListView likesUserListLayout;
    private ShareReviewListView reviewListLayout;
    private TextView like;
    private TextView gift;
    private TextView comment;
    private TextView share;
    private TextView time;
    private TextView shareContent;

    private TextView moreReview;

    private ShareLikeAnimView heart;
    private View heartLeft;
    private View heartRight;
    /**
     * Holds the running unlike animation, so a new like or unlike can cancel it before starting.
     */
    private AnimatorSet mHideLikeAnimatorSet;

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Views are matched by id, and each id below is looked up once in onBindViews.
            if (v.getId() == like.getId()) {
                // Like and comment are skipped whenever InterceptUtils.interceptAvatar() returns
                // true; share, more-comments and gift are not checked.
                if (!InterceptUtils.interceptAvatar()) {
                    // The model's isLike flag is not changed here. A liked post plays the
                    // break-apart animation and calls onClickUnLike, and an unliked one plays the
                    // heart and calls onClickLike. Until the flag is updated, a second tap takes
                    // the same branch again.
                    if (model.isLike()) {
                        showUnLikeAnim(null);
                        onClickUnLike(model);
                    } else {
                        showLikeAnim();
                        onClickLike(model);
                    }
                }
            } else if (v.getId() == share.getId()) {
                onShowShareView(model);
            } else if (v.getId() == comment.getId()) {
                if (!InterceptUtils.interceptAvatar()) {
                    onClickComment(model);
                }
            } else if (v.getId() == moreReview.getId()) {
                onClickMoreComment(model);
            } else if (v.getId() == gift.getId()) {
                // getActivity must return a PetstarActivity here, or the cast fails. The gift
                // targets the uid of the post's user.
                GiftSendActivity.launch((PetstarActivity) getActivity(), getModel().user.uid);
            }
        }
    };

    private ShareView.OnShareViewListener mOnShareViewListener = new ShareView.OnShareViewListener() {

        @Override
        public void onClickContent(View v, ShareBean shareBean) {
            // A null bean from the post view falls back to this row's model.
            ShareItem.this.onClickContent(shareBean == null ? model : shareBean);
        }

        @Override
        public void onClickLike(View v, ShareBean shareBean) {
            if (!InterceptUtils.interceptAvatar()) {
                // A like from inside the post view always plays its animation and lights the
                // button. It calls the hook only when the bean is not liked yet, so repeating the
                // gesture on a liked post never unlikes it.
                content.showLikeAnim();

                ViewUtils.setLeftDrawable(ShareItem.this.like, R.drawable.share_praise_light);
                if (!shareBean.isLike()) {
                    ShareItem.this.onClickLike(shareBean);
                }
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.share_list_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        content = (ShareView) itemView.findViewById(R.id.shareview);
        time = (TextView) itemView.findViewById(R.id.time);
        shareContent = (TextView) itemView.findViewById(R.id.share_content);
        likesUserListLayout = (ShareLikeListView) itemView.findViewById(R.id.horizontal_user_list);
        reviewListLayout = (ShareReviewListView) itemView.findViewById(R.id.three_review_list);


        like = (TextView) itemView.findViewById(R.id.like_text);
        gift = (TextView) itemView.findViewById(R.id.gift_text);
        comment = (TextView) itemView.findViewById(R.id.comment_text);
        share = (TextView) itemView.findViewById(R.id.share_text);
        moreReview = (TextView) itemView.findViewById(R.id.more_review);
        heart = (ShareLikeAnimView) itemView.findViewById(R.id.share_like_heart);
        heartLeft = itemView.findViewById(R.id.share_like_heart_left);
        heartRight = itemView.findViewById(R.id.share_like_heart_right);

        // Listeners are attached once. Their handlers read the model current at tap time, so
        // rebinding the row needs no new listeners.
        content.setOnShareViewListener(mOnShareViewListener);
        share.setOnClickListener(mOnClickListener);
        like.setOnClickListener(mOnClickListener);
        comment.setOnClickListener(mOnClickListener);
        moreReview.setOnClickListener(mOnClickListener);
        gift.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(final ShareBean model, int position) {
        super.onUpdateViews(model, position);
        // isLoadFull is passed both to the post view here and to the liker strip in bindLikeData.
        this.content.setupShareBean(model, isLoadFull());
        if (isShowTime()) {
            time.setText(PetTimeUtils.timeFormatForShare(model.createTime));
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        bindLikeData(model);
        bindReviewData(model);

        // With an activity, the caption becomes the clickable text "#" + title + "# " followed by
        // the newline-filtered content. For a title Walk and content "a", it reads "#Walk# a". The
        // caption is shown even when the content is empty. Without an activity, non-empty content
        // is shown unfiltered, and empty content hides the caption with GONE.
        if (model.activity != null) {
            String content = model.content;
            if (!TextUtils.isEmpty(content)) {
                content = StringUtils.filterNewline(content);
            }

            SimplifySpanBuild spanBuild = new SimplifySpanBuild(BaseApplication.app, shareContent);
            spanBuild.appendSpecialUnit(new SpecialTextUnit("#" + model.activity.title + "# ")
                    .setSpecialClickableUnit(new SpecialClickableUnit(new OnClickableSpanListener() {

                        @Override
                        public void onSafeClickNotFast(TextView tv, String clickText) {
                            // model here is the final parameter captured when the span was built,
                            // so the tap reports the post this row showed at that bind.
                            onClickParty(model, model.activity);
                        }
                    }).setPressBgColor(
                            ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                    .setSpecialTextColor(
                            SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more)));
            spanBuild.appendNormalText(content);
            shareContent.setText(spanBuild.build());

            shareContent.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(model.content)) {
            shareContent.setText(model.content);
            shareContent.setVisibility(View.VISIBLE);
        } else {
            shareContent.setVisibility(View.GONE);
        }
    }

    /**
     * Passes true to the post view's image loader; the row's own flags and model are not changed.
     */
    public void loadFullShareBean() {
        content.loadContentImage(true);
    }

    public void updateReviewData() {
        bindReviewData(model);
    }

    /**
     * The review list shows only when the bean has at least one review. The more link depends on
     * reviewNum instead, so it can appear even when the list is hidden.
     */
    private void bindReviewData(ShareBean model) {
        if (reviewListLayout != null) {
            if (model.reviews != null && !model.reviews.isEmpty()) {
                reviewListLayout.setVisibility(View.VISIBLE);
                reviewListLayout.bindData(getActivity(), model);
            } else {
                reviewListLayout.setVisibility(View.GONE);
            }
        }

        // The more link appears only when reviewNum exceeds ShareReviewListView.mReviewItemMaxNum.
        // With a cap of N, a count of N hides it and N+1 shows it. Its text is the total count
        // formatted into pet_text_1174.
        moreReview.setVisibility(model.reviewNum > ShareReviewListView.mReviewItemMaxNum ? View.VISIBLE : View.GONE);
        moreReview.setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more));
        moreReview.setText(String.format(PetStringUtil.getString(R.string.pet_text_1174), model.reviewNum));
    }

    public void updateLikeData() {
        bindLikeData(model);
    }

    /**
     * The liker strip shows only for a non-empty likes list. The like button icon is lit when
     * isLike is true and grey otherwise, whatever the list holds.
     */
    private void bindLikeData(ShareBean model) {
        if (likesUserListLayout != null) {
            if (model.likes != null && !model.likes.isEmpty()) {
                likesUserListLayout.setVisibility(View.VISIBLE);
                likesUserListLayout.bindData(getActivity(), model, isLoadFull());
            } else {
                likesUserListLayout.setVisibility(View.GONE);
            }
        }
        if (model.isLike()) {
            ViewUtils.setLeftDrawable(like, R.drawable.share_praise_light);
        } else {
            ViewUtils.setLeftDrawable(like, R.drawable.share_praise_grey);
        }
    }

    /**
     * Re-runs the whole bind with the inherited model and position.
     */
    public void refreshData() {
        onUpdateViews(model, position);
    }

    /**
     * Cancelling a running unlike set first keeps the two animations from overlapping; its cancel
     * callbacks also hide both heart halves.
     */
    private void showLikeAnim() {
        if (mHideLikeAnimatorSet != null) {
            mHideLikeAnimatorSet.cancel();
        }
        heart.setVisibility(View.VISIBLE);
        heart.starLikeAnim();
    }

    /**
     * Plays eight animators together, 1000 ms each. The left half turns to -90 degrees, fades from
     * 0.8 to 0 and moves 60 left and 60 down. The right half turns to 90 degrees, fades the same
     * way, and moves from 10 to 70 across and 80 down. Only the two translationY animators carry
     * listeners, which show each half on start and hide it on end, cancel or repeat. The optional
     * listener is forwarded only from the left half.
     */
    private void showUnLikeAnim(final Animator.AnimatorListener listener) {
        if (mHideLikeAnimatorSet != null) {
            mHideLikeAnimatorSet.cancel();
        }

        ObjectAnimator rotationXAnimLeft = ObjectAnimator.ofFloat(heartLeft, "rotation", 0, -90).setDuration(1000);
        ObjectAnimator alphaAnimLeft = ObjectAnimator.ofFloat(heartLeft, "alpha", 0.8f, 0).setDuration(1000);
        ObjectAnimator translationXAnimLeft = ObjectAnimator.ofFloat(heartLeft, "translationX", 0, -60).setDuration(1000);
        ObjectAnimator translationYAnimLeft = ObjectAnimator.ofFloat(heartLeft, "translationY", 0, 60).setDuration(1000);
        translationYAnimLeft.setDuration(1000);
        translationYAnimLeft.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Exceptions from the visibility change or the forwarded listener are swallowed,
                // so the animation carries on.
                try {
                    if (heartLeft != null) {
                        heartLeft.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (heartLeft != null) {
                        heartLeft.setVisibility(View.INVISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                try {
                    if (heartLeft != null) {
                        heartLeft.setVisibility(View.INVISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationCancel(animation);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                try {
                    if (heartLeft != null) {
                        heartLeft.setVisibility(View.INVISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationRepeat(animation);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        });

        ObjectAnimator alphaAnimRight = ObjectAnimator.ofFloat(heartRight, "alpha", 0.8f, 0).setDuration(1000);
        ObjectAnimator translationXAnimRight = ObjectAnimator.ofFloat(heartRight, "translationX", 10, 70).setDuration(1000);
        ObjectAnimator rotationXAnimRight = ObjectAnimator.ofFloat(heartRight, "rotation", 0, 90).setDuration(1000);
        ObjectAnimator translationYAnimRight = ObjectAnimator.ofFloat(heartRight, "translationY", 0, 80).setDuration(1000);
        translationYAnimRight.setDuration(1000);
        translationYAnimRight.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                try {
                    if (heartRight != null) {
                        heartRight.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (heartRight != null) {
                        heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                try {
                    if (heartRight != null) {
                        heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                try {
                    if (heartRight != null) {
                        heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        });

        // A fresh set is built on each call and stored, so the next like or unlike can cancel it.
        mHideLikeAnimatorSet = new AnimatorSet();
        mHideLikeAnimatorSet.playTogether(rotationXAnimLeft,
                alphaAnimLeft, translationXAnimLeft,
                translationYAnimLeft, rotationXAnimRight,
                alphaAnimRight, translationXAnimRight,
                translationYAnimRight);

        mHideLikeAnimatorSet.start();
    }

    @Override
    public void onClickItem(ShareBean model, int position) {

    }

    @Override
    public void onLongClickItem(ShareBean model, int position) {

    }

    /**
     * Used by the review and liker strips and by the gift screen, which needs a PetstarActivity.
     */
    public abstract Activity getActivity();

    /**
     * True shows the formatted createTime row; false hides it with GONE.
     */
    public abstract boolean isShowTime();

    /**
     * This full-load flag is passed to the post view and the liker strip on every bind.
     */
    public abstract boolean isLoadFull();

    public abstract void onShowShareView(ShareBean shareBean);

    public abstract void onClickContent(ShareBean shareBean);

    /**
     * Called by the like button when the bean is not liked, and by the post view's like gesture
     * only for a bean that is not liked yet.
     */
    public abstract void onClickLike(ShareBean shareBean);

    public abstract void onClickUnLike(ShareBean shareBean);

    public abstract void onClickComment(ShareBean shareBean);

    public abstract void onClickMoreComment(ShareBean shareBean);

    /**
     * Called when the activity tag in the caption is tapped, with the post and its activity.
     */
    public abstract void onClickParty(ShareBean shareBean, PartyBean partyBean);
}
