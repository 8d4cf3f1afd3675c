/*
 * Draws one review of a circle post, with its author, floor, time, content, first image and up to
 * two inline replies. onBindViews finds the views, and onSetViews attaches listeners once that
 * read the currently bound review at click time. onUpdateViews fills the row from the bound review
 * and from the post that getMomentsPostBean returns, using the logged-in account to decide whether
 * delete is offered. Replies are rebuilt as spannable text views on every bind. Their clickable
 * names share two span listeners, which find the reply through the view's tag.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.MomentsPostReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * Row for one review of a circle post: author, floor, time, content, an optional image and up to
 * two inline replies with a "more" link. Every user action goes to an abstract hook.
 */
public abstract class MomentsPostReviewItem extends AdapterItem<MomentsPostReviewBean> {

    private UserAvatarView icon;
    private TextView name;
    private ImageView floorHostView;
    private TextView layer;
    private TextView location;
    private TextView time;
    private TextView content;
    private FrescoImageView img;
    private TextView delete;
    private TextView review;
    private TextView more;
    private LinearLayout reviewLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.moments_post_detail_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        floorHostView = (ImageView) root.findViewById(R.id.floor_host);
        layer = (TextView) root.findViewById(R.id.layer);
        location = (TextView) root.findViewById(R.id.location);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        img = (FrescoImageView) root.findViewById(R.id.img);
        delete = (TextView) root.findViewById(R.id.delete);
        review = (TextView) root.findViewById(R.id.review);
        more = (TextView) root.findViewById(R.id.more);
        reviewLayout = (LinearLayout) root.findViewById(R.id.review_layout);
        // Caps the nickname at the screen width less 180dp, for example 1080 - 540 = 540px at
        // density 3.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Every handler here passes the model field as it is when clicked, not when wired, so
        // recycled rows report the review they currently show.
        OnNotFastClickListener userListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickUser(model);
            }
        };
        icon.setOnClickListener(userListener);
        name.setOnClickListener(userListener);
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickContent(model);
                // Returning true consumes the long press, so no normal click follows on the
                // content.
                return true;
            }
        });
        img.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickImage(model);
            }
        });
        delete.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickDelete(model);
            }
        });
        review.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickReview(model);
            }
        });
        more.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickMore(model);
            }
        });
    }

    @Override
    public void onUpdateViews(MomentsPostReviewBean model, int position) {
        super.onUpdateViews(model, position);
        MomentsPostBean postBean = getMomentsPostBean();
        Account account = AccountManager.getInstance().getLoginAccount();

        if (model.user != null) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
            name.setText(model.user.nickName);
            if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
                location.setText(model.user.cityName);
                location.setVisibility(View.VISIBLE);
            } else {
                location.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the avatar's space, so the rest of the row stays in
            // place when the author is missing.
            icon.setVisibility(View.INVISIBLE);
            name.setText("");
            location.setVisibility(View.GONE);
        }
        boolean isHost = postBean != null && postBean.user != null && model.user != null
                && postBean.user.uid == model.user.uid;
        floorHostView.setVisibility(isHost ? View.VISIBLE : View.GONE);
        // The post's author and the review's author may delete the review.
        boolean canDelete = postBean != null && postBean.user != null && model.user != null
                && (postBean.user.uid == account.getUid() || model.user.uid == account.getUid());
        delete.setVisibility(canDelete ? View.VISIBLE : View.GONE);

        // The floor number is followed by a localized suffix string.
        layer.setText(model.cell + PetStringUtil.getString(R.string.pet_text_232));
        time.setText(PetTimeUtils.timeFormat(model.reviewTime));
        content.setText(Helper.fromHtml(model.content));

        // Only the first image is ever shown. A null first entry hides the image even if later
        // entries exist.
        if (model.hasImage() && model.imageUrls.get(0) != null) {
            setImage(model.imageUrls.get(0));
        } else {
            img.setVisibility(View.GONE);
        }

        setReplyViews(model);
    }

    /**
     * Rebuilds the inline replies on each bind, as rows are recycled. At most two are drawn; "more"
     * shows when the review has more replies than that.
     */
    private void setReplyViews(final MomentsPostReviewBean model) {
        // Old reply views are removed before anything else, so a recycled row never keeps replies
        // from a different review.
        reviewLayout.removeAllViews();
        // Replies are hidden when the list is null or empty, or when replyCount is zero or less,
        // even if the list holds entries.
        if (model.replyList == null || model.replyList.isEmpty() || model.replyCount <= 0) {
            reviewLayout.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            return;
        }
        reviewLayout.setVisibility(View.VISIBLE);
        int size = model.replyList.size();
        // i counts list positions, not drawn rows. A skipped null reply is not replaced by a later
        // one, so a list of [null, a, b] draws only a.
        for (int i = 0; i < size && i < 2; i++) {
            final MomentsPostReviewReplyBean reply = model.replyList.get(i);
            if (reply == null || reply.user == null) {
                continue;
            }
            PetstarTextView textView = new PetstarTextView(reviewLayout.getContext());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10), 0, 0);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The tag carries the reply so that the shared span listeners can tell which reply's
            // name was tapped.
            textView.setTag(reply);
            textView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickReply(model, reply);
                }
            });
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onLongClickReply(model, reply);
                    return true;
                }
            });
            setReply(textView, reply);
            reviewLayout.addView(textView);
        }
        // "more" follows replyCount, not the list size. A review with replyCount 5 and two listed
        // replies shows both and the link with 5 in it.
        if (model.replyCount > 2) {
            more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), model.replyCount));
            more.setVisibility(View.VISIBLE);
        } else {
            more.setVisibility(View.GONE);
        }
    }

    private void setReply(TextView replyTextView, MomentsPostReviewReplyBean reply) {
        // Builds one reply line: the author's name as a clickable span, then optionally a linking
        // string and the @ target's name, then " : ", the content, two spaces, and the reply time
        // at text size 9 in its own colour.
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, replyTextView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(StringUtils.filterNewline(reply.user.nickName))
                .setSpecialClickableUnit(new SpecialClickableUnit(mUserListener)
                        .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
        // The "@" target shows only when it is someone other than the reply's author.
        if (reply.atUser != null && reply.atUser.nickName != null && reply.atUser.uid != reply.user.uid) {
            replySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_458));
            replySpanBuild.appendSpecialUnit(new SpecialTextUnit(StringUtils.filterNewline(reply.atUser.nickName))
                    .setSpecialClickableUnit(new SpecialClickableUnit(mAtUserListener)
                            .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                    .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
        }
        // The content is parsed as HTML and turned back into plain text, so its markup styling is
        // dropped and only the text is kept.
        replySpanBuild.appendNormalText(" : ")
                .appendNormalText(Helper.fromHtml(reply.content).toString() + "  ")
                .appendSpecialUnit(new SpecialTextUnit(PetTimeUtils.timeFormat(reply.replyTime)).setTextSize(9)
                        .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
        replyTextView.setText(replySpanBuild.build());
    }

    /**
     * A single instance serves every reply line of this item. The span's url argument is unused,
     * and the reply comes from the tag set in setReplyViews.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String url) {
            MomentsPostReviewReplyBean reply = (MomentsPostReviewReplyBean) textView.getTag();
            if (reply != null) {
                onClickUser(reply, reply.user);
            }
        }
    };

    /**
     * Like mUserListener, but it reports the reply's @ target instead of its author.
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String url) {
            MomentsPostReviewReplyBean reply = (MomentsPostReviewReplyBean) textView.getTag();
            if (reply != null) {
                onClickUser(reply, reply.atUser);
            }
        }
    };

    /**
     * The review's one image, 128dp wide when its size is unknown, else its own width up to the
     * row's width, at its own ratio.
     */
    private void setImage(ImageUrlBean imageUrl) {
        img.setVisibility(View.VISIBLE);
        int[] imageSize = imageUrl.getSize();
        // Reuses and changes the layout params from the inflated layout, so both width and height
        // are set again on every bind.
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        // For a 1080px screen at density 3, maxWidth is 1080 - 225 = 855px. A 2000x1000 image
        // becomes 855px wide at ratio 2, about 428px tall. A 300x400 image stays 300px wide at
        // ratio 0.75.
        int maxWidth = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 75);
        if (imageSize[0] == 0 || imageSize[1] == 0) {
            layoutParams.width = ScreenUtils.dp2px(BaseApplication.app, 128);
            img.setAspectRatio(1.0f);
        } else {
            layoutParams.width = Math.min(imageSize[0], maxWidth);
            img.setAspectRatio(imageSize[0] * 1.0f / imageSize[1]);
        }
        // Height is left to wrap so that the aspect ratio set above decides it.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        img.setLayoutParams(layoutParams);
        img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(imageUrl.image)));
    }

    /**
     * Row clicks have no action, and every action comes from the individual views.
     */
    @Override
    public void onClickItem(MomentsPostReviewBean model, int position) {

    }

    @Override
    public void onLongClickItem(MomentsPostReviewBean model, int position) {

    }

    /**
     * Read on every bind. A null post, or a post without a user, turns off the host badge and the
     * delete button.
     */
    public abstract MomentsPostBean getMomentsPostBean();

    public abstract void onClickUser(MomentsPostReviewBean model);

    /**
     * user is either the reply's author or its @ target, depending on which name was tapped.
     */
    public abstract void onClickUser(MomentsPostReviewReplyBean model, UserBean user);

    public abstract void onClickReply(MomentsPostReviewBean model, MomentsPostReviewReplyBean reply);

    public abstract void onLongClickReply(MomentsPostReviewBean model, MomentsPostReviewReplyBean reply);

    public abstract void onLongClickContent(MomentsPostReviewBean model);

    public abstract void onClickImage(MomentsPostReviewBean model);

    public abstract void onClickMore(MomentsPostReviewBean model);

    public abstract void onClickDelete(MomentsPostReviewBean model);

    public abstract void onClickReview(MomentsPostReviewBean model);
}
