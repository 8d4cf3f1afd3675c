/*
 * Builds the header row of a share's detail list by binding the share layout, filling it from
 * whatever bean getShareBean returns, and handing user actions to abstract callbacks that a
 * subclass implements. The calls must come in order: onBindViews looks up the child views and
 * creates the ShareView, onSetViews puts that ShareView into the content layout and attaches the
 * fixed click handlers, and onUpdateViews runs on each refresh and either blanks the row or fills
 * the time, text, tag, title, tool bar and like state. Most handlers ask getShareBean again at
 * click time. The like and unlike buttons instead capture the bean that was current when the row
 * was filled. Liking plays the heart view's own animation, and unliking flies two heart halves
 * apart through mHideLikeAnimatorSet, which both paths cancel before they start.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.party.SharePartyDetailAcivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.publicview.ShareLikeListView;
import callara.client.android.uilibrary.publicview.ShareTitleView;
import callara.client.android.uilibrary.publicview.ShareView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.ShareLikeAnimView;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

/**
 * The subclass supplies the current bean and the host activity, and decides what each tap does;
 * this class only decides when a tap is forwarded and with which bean.
 */
public abstract class ShareDetailItem extends WithLoadingViewHeadItem {

    private ShareTitleView mShareTitleView;
    private TextView mTimeView;
    private TextView mShareContentView;
    private TextView mCommentCountView;
    private ShareLikeListView mLikesUserListLayout;
    private TextView mLikeView;
    private TextView mGiftView;
    private TextView mCommentView;
    private TextView mThirdShareView;
    private ShareLikeAnimView mHeart;
    private View mHeartLeft;
    private View mHeartRight;
    private View mToolLayout;
    private View mTextLine;
    /**
     * Holds the most recent unlike animation so a later like or unlike can cancel it first; it
     * stays null until the first unlike.
     */
    private AnimatorSet mHideLikeAnimatorSet;
    /**
     * The ShareView is created in code rather than inflated, and onSetViews then adds it to
     * content_layout, so it only appears after both steps have run.
     */
    public ShareView mShareView;

    public ShareDetailItem(Context context, RecyclerView parent) {
        super(context, parent);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.share_detail_head;
    }

    @Override
    public void onBindViews(View view) {
        // Every field looked up here is used without a null check in onSetViews and onUpdateViews,
        // so this method must run first and the layout must contain every one of these ids.
        super.onBindViews(view);
        mShareTitleView = (ShareTitleView) view.findViewById(R.id.user_info_layout);
        mTimeView = (TextView) view.findViewById(R.id.time);
        mShareContentView = (TextView) view.findViewById(R.id.share_content);
        mCommentCountView = (TextView) view.findViewById(R.id.text_line_text_view);
        mLikesUserListLayout = (ShareLikeListView) view.findViewById(R.id.horizontal_user_list);
        mLikeView = (TextView) view.findViewById(R.id.like_text);
        mGiftView = (TextView) view.findViewById(R.id.gift_text);
        mCommentView = (TextView) view.findViewById(R.id.comment_text);
        mThirdShareView = (TextView) view.findViewById(R.id.share_text);
        mHeart = (ShareLikeAnimView) view.findViewById(R.id.share_like_heart);
        mHeartLeft = view.findViewById(R.id.share_like_heart_left);
        mHeartRight = view.findViewById(R.id.share_like_heart_right);
        mToolLayout = view.findViewById(R.id.tools_layout);
        mTextLine = view.findViewById(R.id.text_line);

        // Built from getActivity(), so the subclass must already be able to return a non-null
        // activity at bind time.
        mShareView = new ShareView(getActivity());
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The divider starts hidden and is only made visible by onUpdateViews once a bean is
        // present.
        mTextLine.setVisibility(View.GONE);
        mShareView.setVolumn(1.0f);
        // root comes from the superclass; the MATCH_PARENT params make the share view fill
        // content_layout completely.
        ViewGroup contentViewLayout = (ViewGroup) root.findViewById(R.id.content_layout);
        contentViewLayout.addView(mShareView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Each title callback reads getShareBean at the moment of the click, so it acts on the
        // bean shown now rather than one captured earlier; when there is no bean the click is
        // dropped.
        mShareTitleView.setShareTitleClickListener(new ShareTitleView.OnShareTitleViewListener() {

            @Override
            public void onClickShareTitle(View v) {
                if (getShareBean() != null) {
                    onClickShareTitleBar(getShareBean());
                }
            }

            @Override
            public void onClickPet(View v) {
                if (getShareBean() != null) {
                    onClickShareTitleBarPet(getShareBean());
                }
            }

            @Override
            public void onClickSpecialAttention(View v) {
                if (getShareBean() != null) {
                    onClickShareTitleBarSpecialAttention(getShareBean());
                }
            }

            @Override
            public void onClickAttention(View v) {
                if (getShareBean() != null) {
                    onClickShareTitleBarAttention(getShareBean());
                }
            }
        });

        mCommentView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                if (getShareBean() != null) {
                    onClickComment(getShareBean());
                }
            }
        });

        mGiftView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                // A gift needs a recipient uid, so a share without a user ignores the tap. The
                // cast requires the host activity to be a PetstarActivity.
                if (getShareBean() != null && getShareBean().user != null) {
                    GiftSendActivity.launch((PetstarActivity) getActivity(), getShareBean().user.uid);
                }
            }
        });

        // Uses the shared field listener instead of an inline one; it also checks for a null bean
        // before forwarding.
        mThirdShareView.setOnClickListener(onClickThirdShare);
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // Read once into a local so the whole refresh works on one bean, even if getShareBean
        // would return a different one later.
        final ShareBean shareDetailBean = getShareBean();
        if (shareDetailBean == null) {
            // Empty state: the more bar is hidden and the ShareView is cleared, loses its listener
            // and is released, so it keeps no content or callbacks from the previous bean.
            onHideMoreBar();
            mShareView.setupShareBean(null, true);
            mShareView.setOnShareViewListener(null);
            mShareView.release();
            mCommentCountView.setVisibility(View.GONE);
            mTimeView.setVisibility(View.GONE);
            mShareContentView.setVisibility(View.GONE);
            mThirdShareView.setVisibility(View.GONE);
            mCommentView.setVisibility(View.GONE);
            mLikeView.setVisibility(View.GONE);
            mShareTitleView.setVisibility(View.GONE);
            mLikesUserListLayout.setVisibility(View.GONE);

        } else {
            // Filled state: the tool bar and divider are shown again because the empty branch or
            // onSetViews may have hidden them.
            mToolLayout.setVisibility(View.VISIBLE);
            mTextLine.setVisibility(View.VISIBLE);
            onShowMoreBar();
            mShareView.setupShareBean(shareDetailBean, true);
            mShareView.setOnShareViewListener(mOnShareViewListener);
            // The count line appears only for a positive reviewNum; for example 3 produces "3"
            // followed by the pet_text_320 string, while 0 hides the line.
            if (shareDetailBean.reviewNum > 0) {
                mCommentCountView.setVisibility(View.VISIBLE);
                mCommentCountView.setText(shareDetailBean.reviewNum + PetStringUtil.getString(R.string.pet_text_320));
            } else {
                mCommentCountView.setVisibility(View.GONE);
            }

            mTimeView.setText(PetTimeUtils.timeFormatForShare(shareDetailBean.createTime));
            mTimeView.setVisibility(View.VISIBLE);

            // A share linked to an activity gets a clickable "#title# " prefix in the skin tag
            // colour, followed by the body after StringUtils.filterNewline; empty bodies skip the
            // filter.
            if (shareDetailBean.activity != null) {
                String showContent = shareDetailBean.content;
                if (!TextUtils.isEmpty(showContent)) {
                    showContent = StringUtils.filterNewline(showContent);
                }
                SimplifySpanBuild build = new SimplifySpanBuild(BaseApplication.app, mShareContentView);

                build.appendSpecialUnit(new SpecialTextUnit("#" + shareDetailBean.activity.title + "# ").setSpecialClickableUnit(mSpecialClickableUnit).setSpecialTextColor(
                        SkinManager.getInstance().getColor("skin_share_content_tag_txt", R.color.skin_share_content_tag_txt)));
                build.appendNormalText(showContent);
                mShareContentView.setText(build.build());
                mShareContentView.setVisibility(View.VISIBLE);
                // LinkMovementMethod is what routes taps to the clickable span; without it the tag
                // would render but mSpecialClickableUnit would never fire.
                mShareContentView.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (!TextUtils.isEmpty(shareDetailBean.content)) {
                mShareContentView.setText(shareDetailBean.content);
                mShareContentView.setVisibility(View.VISIBLE);
            } else {
                mShareContentView.setVisibility(View.GONE);
            }

            // The title bar is shown only when the share has a user. getLoginAccount() is
            // dereferenced directly, so a logged-in account is required here.
            if (shareDetailBean.user != null) {
                mShareTitleView.setVisibility(View.VISIBLE);
                mShareTitleView.setUp(shareDetailBean, AccountManager.getInstance().getLoginAccount().getUid(), false);
                mShareTitleView.rootView.setOnClickListener(mShareTitleBarOnClickListener);
            }
            mThirdShareView.setVisibility(View.VISIBLE);
            mCommentView.setVisibility(View.VISIBLE);
            mLikeView.setVisibility(View.VISIBLE);
            // Rebinds the like button and like list from this bean; these are the only handlers
            // that capture the bean instead of re-reading it.
            refreshShareLikeData(shareDetailBean);

        }
    }

    /**
     * Hooks the subclass must implement; the handlers in this class call them only with a non-null
     * bean or activity.
     */
    public abstract void onClickContent(ShareBean shareBean);

    public abstract void onClickPlay(ShareBean shareBean);

    public abstract void onHideMoreBar();

    public abstract void onShowMoreBar();

    /**
     * May return null; onUpdateViews and every click handler treat null as "nothing to show or act
     * on".
     */
    public abstract ShareBean getShareBean();

    public abstract void onClickUnLike(ShareBean shareBean);

    public abstract void onClickLike(ShareBean shareBean);

    /**
     * Used to build the ShareView, launch the gift screen, test for the party detail page and bind
     * the like list.
     */
    public abstract Activity getActivity();

    public abstract void onClickComment(ShareBean shareBean);

    public abstract void onClickThirdShare(ShareBean shareBean);

    public abstract void onClickShareParty(PartyBean activity);

    public abstract void onClickShareTitleBar(ShareBean shareBean);

    public abstract void onClickShareTitleBarSpecialAttention(ShareBean shareBean);

    public abstract void onClickShareTitleBarAttention(ShareBean shareBean);

    public abstract void onClickShareTitleBarPet(ShareBean shareBean);

    /**
     * Forwards the third-party share tap only when a bean is currently present.
     */
    private OnNotFastClickListener onClickThirdShare = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View view) {
            ShareBean shareDetailBean = getShareBean();
            if (shareDetailBean != null) {
                onClickThirdShare(shareDetailBean);
            }

        }
    };
    /**
     * Receives taps from inside the ShareView: content taps are passed straight through, and likes
     * go through the same interceptAvatar gate as the like button.
     */
    private ShareView.OnShareViewListener mOnShareViewListener = new ShareView.OnShareViewListener() {

        @Override
        public void onClickContent(View view, ShareBean shareBean) {
            ShareDetailItem.this.onClickContent(shareBean);
        }

        @Override
        public void onClickLike(View view, ShareBean shareBean) {
            // When interceptAvatar returns true the like is abandoned before any animation plays
            // or any callback runs.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }
            if (shareBean != null) {
                // Plays the ShareView's own like animation rather than the heart halves used by
                // the tool-bar button.
                mShareView.showLikeAnim();
                ShareDetailItem.this.onClickLike(shareBean);
            }
        }

    };

    /**
     * Attached to the "#title# " span built in onUpdateViews; a tap opens the share's party via
     * onClickShareParty.
     */
    private SpecialClickableUnit mSpecialClickableUnit = new SpecialClickableUnit(new OnClickableSpanListener() {

        @Override
        public void onSafeClickNotFast(TextView tv, String content) {
            ShareBean shareDetailBean = getShareBean();
            // Already on this party's detail page: nothing to open
            if (shareDetailBean != null && getActivity() != null && getActivity() instanceof SharePartyDetailAcivity) {
                // The party is matched by comparing the page's id with the share's activity id.
                if (((SharePartyDetailAcivity) getActivity()).getPartyId() == shareDetailBean.activity.id) {
                    return;
                }
            }
            if (shareDetailBean != null) {
                if (shareDetailBean.activity != null) {
                    onClickShareParty(shareDetailBean.activity);
                }
            }
        }
    });

    /**
     * Tapping anywhere on the title bar's root view behaves like onClickShareTitle.
     */
    private OnNotFastClickListener mShareTitleBarOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            ShareBean shareDetailBean = getShareBean();
            if (shareDetailBean != null)
                onClickShareTitleBar(shareDetailBean);
        }
    };

    /**
     * Picks the lit or grey drawable and the matching unlike or like handler from isLike(). The
     * handler keeps this bean, so after a tap the button only switches action once onUpdateViews
     * runs again; until then a second tap repeats the same action.
     */
    private void refreshShareLikeData(final ShareBean shareBean) {
        if (shareBean.isLike()) {
            ViewUtils.setLeftDrawable(mLikeView, R.drawable.share_praise_light);
            mLikeView.setOnClickListener(new OnClickListener() {

                @Override
                public void onSafeClick(View view) {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // The animation starts before the callback, so the visual feedback does not
                    // wait on whatever onClickUnLike does.
                    showUnLikeAnim(null);
                    onClickUnLike(shareBean);

                }
            });
        } else {
            ViewUtils.setLeftDrawable(mLikeView, R.drawable.share_praise_grey);
            mLikeView.setOnClickListener(new OnClickListener() {

                @Override
                public void onSafeClick(View view) {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // The heart animation starts before onClickLike is called, the same order as
                    // unlike.
                    showLikeAnim(null);
                    onClickLike(shareBean);
                }
            });
        }

        // The liker list is shown only for a non-null, non-empty likes collection and is hidden
        // otherwise.
        if (shareBean.likes != null && !shareBean.likes.isEmpty()) {
            mLikesUserListLayout.setVisibility(View.VISIBLE);
            mLikesUserListLayout.bindData(getActivity(), shareBean, true);
        } else {
            mLikesUserListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any unlike split still running so the halves do not fly while the heart plays, then
     * starts mHeart's own animation.
     */
    private void showLikeAnim(final Animator.AnimatorListener listener) {
        if (mHideLikeAnimatorSet != null) {
            mHideLikeAnimatorSet.cancel();
        }
        mHeart.starLikeAnim();
    }

    /**
     * Cancels the previous split, then builds eight 1000 ms animators played together. The left
     * half rotates 0 to -90, fades 0.8 to 0, moves x -10 to -80 and y 0 to 80. The right half
     * mirrors it with rotation 0 to 90 and x 10 to 90, and uses the same fade and fall.
     */
    private void showUnLikeAnim(final Animator.AnimatorListener listener) {
        if (mHideLikeAnimatorSet != null) {
            mHideLikeAnimatorSet.cancel();
        }
        ObjectAnimator rotationXAnim1 = ObjectAnimator.ofFloat(mHeartLeft, "rotation", 0, -90f).setDuration(1000);
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(mHeartLeft, "alpha", 0.8f, 0.0f).setDuration(1000);
        ObjectAnimator translationXAnim1 = ObjectAnimator.ofFloat(mHeartLeft, "translationX", -10, -80).setDuration(1000);
        // Only the translationY animators carry listeners; they control when each half is visible
        // for the whole set, since every animator shares the same duration.
        ObjectAnimator translationYAnim1 = ObjectAnimator.ofFloat(mHeartLeft, "translationY", 0, 80);
        translationYAnim1.setDuration(1000);
        // The left half's listener shows the view at start, hides it on repeat, end or cancel, and
        // forwards each event to the caller's listener.
        translationYAnim1.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animation) {
                // Each callback body goes through MainThreadExecutor and runs inside a try/catch
                // that discards any exception, so a failing view update or caller listener does
                // not escape the animation.
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartLeft != null) {
                                mHeartLeft.setVisibility(View.VISIBLE);
                            }
                            if (listener != null) {
                                listener.onAnimationStart(animation);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartLeft != null) {
                                mHeartLeft.setVisibility(View.INVISIBLE);
                            }
                            if (listener != null) {
                                listener.onAnimationRepeat(animation);
                            }
                        } catch (Exception e) {
                        }
                    }
                });

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartLeft != null) {
                                mHeartLeft.setVisibility(View.INVISIBLE);
                            }
                            if (listener != null) {
                                listener.onAnimationEnd(animation);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartLeft != null) {
                                mHeartLeft.setVisibility(View.INVISIBLE);
                            }
                            if (listener != null) {
                                listener.onAnimationCancel(animation);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

        ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(mHeartRight, "alpha", 0.8f, 0.0f).setDuration(1000);
        ObjectAnimator translationXAnim2 = ObjectAnimator.ofFloat(mHeartRight, "translationX", 10, 90).setDuration(1000);
        ObjectAnimator rotationXAnim2 = ObjectAnimator.ofFloat(mHeartRight, "rotation", 0, 90f).setDuration(1000);

        ObjectAnimator translationYAnim2 = ObjectAnimator.ofFloat(mHeartRight, "translationY", 0, 80);
        translationYAnim2.setDuration(1000);
        // The right half's listener only toggles visibility and does not forward to the caller's
        // listener; its end callback also handles the like button.
        translationYAnim2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartRight != null) {
                                mHeartRight.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartRight != null) {
                                mHeartRight.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartRight != null) {
                                mHeartRight.setVisibility(View.INVISIBLE);
                            }
                            // Re-enables the like button once the right half finishes falling;
                            // cancel does not do this.
                            if (mLikeView != null) {
                                mLikeView.setEnabled(true);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mHeartRight != null) {
                                mHeartRight.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

        // A new set is created on every call, so the field always refers to the latest split,
        // which is the one the next like or unlike cancels.
        mHideLikeAnimatorSet = new AnimatorSet();
        mHideLikeAnimatorSet.playTogether(rotationXAnim1, alphaAnim1, translationXAnim1, translationYAnim1, rotationXAnim2, alphaAnim2, translationXAnim2, translationYAnim2);
        mHideLikeAnimatorSet.start();
    }
}
