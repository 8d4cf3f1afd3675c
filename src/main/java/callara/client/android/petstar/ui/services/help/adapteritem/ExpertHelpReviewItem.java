/*
 * Binds one answer (review) of a help post to its row: avatar, name, floor number, city, time,
 * text, "useful" count, a delete button, separator lines, and up to two inline replies.
 * `onBindViews` finds the views once. Each `onUpdateViews` then resets the separators, sets the
 * layout and visibility from the model, the logged-in account and the post from
 * `getExpertHelpBean`, and attaches shared listeners. Those listeners read the inherited `model`
 * field when a click happens, not when they were created. Every user action is passed to an
 * abstract callback, so a subclass supplies all behaviour and the separator flags.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.expandablelayout.ExpandableLayout;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class ExpertHelpReviewItem extends AdapterItem<ExpertHelpReviewBean> {

    /**
     * Block holding the name, floor and time; `onUpdateViews` gives it fresh layout params on
     * every bind.
     */
    public LinearLayout topLayoutView;

    public UserAvatarView icon;

    public TextView name;

    /**
     * Marks that the answer's author is the help post's author.
     */
    public ImageView floorHostView;

    public TextView layer;

    public TextView location;

    public TextView time;

    public TextView content;

    public TextView more;

    public TextView delete;

    public TextView review;

    public TextView usefulCount;

    /**
     * Default separator line; `onUpdateViews` always shows it, and shows its text only for the
     * "all answers" case.
     */
    public RelativeLayout lineDefaulView;

    /**
     * Replies go into its header layout; `setReptyView` clears its content layout on each bind.
     */
    public ExpandableLayout expandableLayout;

    private LinearLayout separationHotView;

    private LinearLayout separationExpertView;

    private TextView lineDefaulTextView;

    public LinearLayout reviewLayout;

    @Override
    public int getLayoutResId() {

        return R.layout.expert_help_detail_list_item;
    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        topLayoutView = (LinearLayout) convertView.findViewById(R.id.top_layout);
        icon = (UserAvatarView) convertView.findViewById(R.id.icon);
        name = (TextView) convertView.findViewById(R.id.name);
        layer = (TextView) convertView.findViewById(R.id.layer);
        time = (TextView) convertView.findViewById(R.id.time);
        content = (TextView) convertView.findViewById(R.id.content);
        review = (TextView) convertView.findViewById(R.id.review);
        delete = (TextView) convertView.findViewById(R.id.delete);
        more = (TextView) convertView.findViewById(R.id.more);
        usefulCount = (TextView) convertView.findViewById(R.id.useful_count);
        expandableLayout = (ExpandableLayout) convertView.findViewById(R.id.expandableLayout);
        location = (TextView) convertView.findViewById(R.id.location);
        floorHostView = (ImageView) convertView.findViewById(R.id.floor_host);
        reviewLayout = (LinearLayout) convertView.findViewById(R.id.review_layout);
        // Caps the nickname width at the screen width minus 160dp; on a 1080px screen at density 3
        // that is 1080 - 480 = 600px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 160));

        //增加线
        lineDefaulView = (RelativeLayout) convertView.findViewById(R.id.line_defaul);
        lineDefaulTextView = (TextView) convertView.findViewById(R.id.line_defaul_text);
        separationExpertView = (LinearLayout) convertView.findViewById(R.id.line_separation_expert);
        separationHotView = (LinearLayout) convertView.findViewById(R.id.line_separation_hot);
    }

    @Override
    public void onUpdateViews(final ExpertHelpReviewBean model, int position) {
        super.onUpdateViews(model, position);

        // Hides all four separators before applying this item's flags, so none stays visible from
        // an earlier bind of the same views.
        setLineViewGone();
        if (isShowSeparationExpertLine()) {
            separationExpertView.setVisibility(View.VISIBLE);
        }

        if (isShowSeparationHotLine()) {
            separationHotView.setVisibility(View.VISIBLE);
        }

        if (isShowAllAnwserLine()) {
            lineDefaulView.setVisibility(View.VISIBLE);
            lineDefaulTextView.setVisibility(View.VISIBLE);
        } else {
            lineDefaulView.setVisibility(View.VISIBLE);
        }

        // Built new on every bind, so rules from a previous item never carry over.
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Expert answers hide the floor and city and center the top block vertically.
        if (model.isExpert == 1) {
            layer.setVisibility(View.GONE);
            location.setVisibility(View.GONE);

            topLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            layer.setVisibility(View.VISIBLE);

            // A city shows only if it has both a name and a positive id; otherwise the block is
            // centered as for experts.
            if (TextUtils.isEmpty(model.user.cityName) || model.user.cityId <= 0) {
                location.setVisibility(View.GONE);
                topLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                location.setText(model.user.cityName);
                location.setVisibility(View.VISIBLE);
                // With a city shown, the LEFT_OF rule is used in place of vertical centering.
                topLayoutParams.addRule(RelativeLayout.LEFT_OF);
            }
        }

        topLayoutParams.leftMargin = ScreenUtils.dp2px(BaseApplication.app, 51);

        topLayoutView.setLayoutParams(topLayoutParams);

        icon.setImageURI(model.user.getBigIconUri(),
                model.user.isAuthFlag(),
                model.user.isAuthFlagSpecial());
        icon.setTag(model);
        icon.setOnClickListener(mIconOnClickListener);
        ExpertHelpBean helpBean = getExpertHelpBean();
        Account account = AccountManager.getInstance().getLoginAccount();
        // `&&` binds tighter than `||`, so delete shows when the viewer owns the post and the
        // answer is not an expert one, or when the viewer wrote the answer. Both cases still need
        // a post with a user. Example: the viewer uid is 7, the post owner is 7 and isExpert is 1,
        // so the first case fails; the answer's uid 9 is not 7, so delete is hidden.
        if (helpBean != null
                && helpBean.user != null
                && (helpBean.user.uid == account.getUid() && model.isExpert != 1
                || model.user.uid == account.getUid())) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(mDeleteOnClickListener);
        } else {
            delete.setVisibility(View.GONE);
        }

        name.setText(model.user.nickName);
        // The floor number followed by a suffix string from resources.
        layer.setText((model.cell) + PetStringUtil.getString(R.string.pet_text_232));
        time.setText(PetTimeUtils.timeFormat(model.reviewTime));

        content.setText(model.content);
        content.setOnLongClickListener(mContentLongClickListener);

        // A positive count is formatted into the text; zero or less shows a fixed label.
        if (model.usefulCount > 0) {
            usefulCount.setText(String.format(PetStringUtil.getString(R.string.pet_text_205), model.usefulCount));
        } else {
            usefulCount.setText(PetStringUtil.getString(R.string.pet_text_1320));
        }

        // Marked answers get the accent color and the coloured icon; others get gray text and the
        // gray icon.
        if (model.isUseful()) {
            usefulCount.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            usefulCount.setCompoundDrawables(
                    DrawableUtil.getDrawable(BaseApplication.app,
                            R.drawable.help_useful_icon), null, null, null);
        } else {
            usefulCount.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            usefulCount.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app,
                    R.drawable.help_useful_icon_gray), null, null, null);
        }
        usefulCount.setOnClickListener(mUsefulIconClickListener);

        // The host flag compares uids with the post author, so it can show on an expert answer
        // too.
        if (helpBean != null && helpBean.user != null && helpBean.user.uid == model.user.uid) {
            floorHostView.setVisibility(View.VISIBLE);
        } else {
            floorHostView.setVisibility(View.GONE);
        }

        // 0 replies hides the reply area and "more". Example: 1 or 2 replies show inline with no
        // "more". 5 replies show the first two inline plus a "more" formatted with 5.
        if (model.replyCount == 0) {
            reviewLayout.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else if (model.replyCount <= 2) {
            setReptyView(model);
            more.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.VISIBLE);
        } else {
            setReptyView(model);
            more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), model.replyCount));
            more.setVisibility(View.VISIBLE);
            reviewLayout.setVisibility(View.VISIBLE);
        }

        review.setOnClickListener(mReviewOnClickListener);
    }

    /**
     * Rebuilds the inline replies from scratch. It also clears the "more" listener and sets it
     * back only when `replyList` has entries, so "more" is clickable only when there is something
     * to show.
     */
    private void setReptyView(ExpertHelpReviewBean model) {
        LinearLayout headViewGroup = (LinearLayout) expandableLayout.getHeaderLayout().findViewById(R.id.head);
        LinearLayout contentViewGroup = (LinearLayout) expandableLayout.getContentLayout().findViewById(R.id.content);
        headViewGroup.removeAllViews();
        contentViewGroup.removeAllViews();
        more.setOnClickListener(null);
        if (model.replyList != null && !model.replyList.isEmpty()) {
            int size = model.replyList.size();
            // Stops at two, even when `replyList` holds more than that or differs from
            // `replyCount`.
            for (int i = 0; i < size && i < 2; i++) {
                ExpertHelpReviewReplyBean reply = model.replyList.get(i);
                PetstarTextView textview = new PetstarTextView(icon.getContext());
                textview.setGravity(Gravity.CENTER_VERTICAL);
                textview.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10), 0, 0);
                // The reply tag is how both the row listeners and the clickable name spans in
                // `setReply` find their reply.
                textview.setTag(reply);
                textview.setOnClickListener(mReptyTextViewOnClickListener);
                textview.setOnLongClickListener(mReptyTextViewOnLongClickListener);
                // If `setReply` returns early, the text view is still added, with no text.
                setReply(textview, model, reply);

                if (i < 2) {
                    headViewGroup.addView(textview);
                } else {
                    contentViewGroup.addView(textview);
                }
            }

            more.setOnClickListener(mMoreViewOnClickListener);
        }
    }

    /**
     * Builds one reply line as spans in this order: the author's name (clickable), a host flag if
     * the author owns the post, then for an @-reply to someone else a separator string, the
     * target's name (clickable) and its own host flag, then " : ", the content and the time.
     */
    private void setReply(TextView replyTextView, ExpertHelpReviewBean model, ExpertHelpReviewReplyBean reply) {
        // Without a reply author nickname, nothing is set on the view.
        if (reply == null || reply.user == null || TextUtils.isEmpty(reply.user.nickName)) {
            return;
        }

        ExpertHelpBean helpBean = getExpertHelpBean();

        String time = PetTimeUtils.timeFormat(reply.replyTime);
        boolean isHost =
                helpBean != null && helpBean.user != null && helpBean.user.uid == reply.user.uid;
        // These two dp values size the host flag image, so it lines up with the reply text.
        int hostTextSize = ScreenUtils.dp2px(BaseApplication.app, 14);
        int hostTextWidth = ScreenUtils.dp2px(BaseApplication.app, 30);

        // Newlines are removed from names so each name stays on one line inside the span.
        String nickName = StringUtils.filterNewline(reply.user.nickName);
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, replyTextView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(nickName)
                .setSpecialClickableUnit(new SpecialClickableUnit(mUserListener)
                        .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));

        if (isHost) {
            replySpanBuild.appendNormalText(" ")
                    .appendSpecialUnit(new SpecialImageUnit(BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag),
                            hostTextWidth, hostTextSize)
                            .setGravity(SpecialImageUnit.GRAVITY_CENTER));
        }

        // Replies addressed to their own author skip the @ section, so the same name never shows
        // twice.
        if (reply.atUser != null && reply.atUser.nickName != null && reply.user.uid != reply.atUser.uid) {
            String reName = StringUtils.filterNewline(reply.atUser.nickName);
            replySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_458));
            replySpanBuild.appendSpecialUnit(new SpecialTextUnit(reName)
                    .setSpecialClickableUnit(new SpecialClickableUnit(mAtUserListener)
                            .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                    .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));

            boolean isAtHost = helpBean != null && helpBean.user != null && helpBean.user.uid == reply.atUser.uid;
            if (isAtHost) {
                replySpanBuild.appendNormalText(" ")
                        .appendSpecialUnit(new SpecialImageUnit(BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag),
                                hostTextWidth, hostTextSize)
                                .setGravity(SpecialImageUnit.GRAVITY_CENTER));
            }
        }

        // HTML in the content is turned to plain text; two spaces set the time apart, and the time
        // is drawn at size 9 in gray.
        replySpanBuild.appendNormalText(" : ")
                .appendNormalText(Helper.fromHtml(reply.content).toString() + "  ")
                .appendSpecialUnit(new SpecialTextUnit(time).setTextSize(9).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999)));

        replyTextView.setText(replySpanBuild.build());
    }

    /**
     * Span clicks carry no reply, so it is read back from the text view's tag set in
     * `setReptyView`.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String url) {
            ExpertHelpReviewReplyBean reply = (ExpertHelpReviewReplyBean) textView.getTag();
            if (reply != null) {
                onClickUser(reply, reply.user);
            }
        }
    };

    /**
     * Same as `mUserListener`, but passes the @-target instead of the author.
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String url) {
            ExpertHelpReviewReplyBean reply = (ExpertHelpReviewReplyBean) textView.getTag();
            if (reply != null) {
                onClickUser(reply, reply.atUser);
            }
        }
    };

    private OnNotFastClickListener mReptyTextViewOnClickListener =
            new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    ExpertHelpReviewReplyBean reviewReplyBean = (ExpertHelpReviewReplyBean) v.getTag();
                    if (reviewReplyBean != null) {
                        ExpertHelpReviewItem.this.onClickReply(model, reviewReplyBean);
                    }
                }
            };

    /**
     * More than two replies opens the full list through `onClickMore`; otherwise it toggles the
     * expandable layout.
     */
    private OnNotFastClickListener mMoreViewOnClickListener =
            new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (model.replyCount > 2) {
                        ExpertHelpReviewItem.this.onClickMore(model);
                    } else if (expandableLayout.isOpened()) {
                        expandableLayout.hide();
                    } else {
                        expandableLayout.show();
                    }
                }
            };

    /**
     * Returning true consumes the long press, so the reply's click listener does not also fire.
     */
    private View.OnLongClickListener mReptyTextViewOnLongClickListener =
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ExpertHelpReviewReplyBean reviewReplyBean = (ExpertHelpReviewReplyBean) v.getTag();
                    if (reviewReplyBean != null) {
                        ExpertHelpReviewItem.this.onLongClickReply(model, reviewReplyBean);
                    }
                    return true;
                }
            };

    private OnNotFastClickListener mIconOnClickListener =
            new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    ExpertHelpReviewItem.this.onClickIcon(model);
                }
            };

    private OnNotFastClickListener mDeleteOnClickListener =
            new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    ExpertHelpReviewItem.this.onClickDelete(model);
                }
            };

    /**
     * Returning true consumes the long press on the answer text.
     */
    private View.OnLongClickListener mContentLongClickListener =
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ExpertHelpReviewItem.this.onLongClickContent(model);
                    return true;
                }
            };

    private OnNotFastClickListener mReviewOnClickListener =
            new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    ExpertHelpReviewItem.this.onClickReview(model);
                }
            };

    /**
     * Declared as `View.OnClickListener` but built as `OnNotFastClickListener`, so rapid taps are
     * filtered like the other buttons.
     */
    private View.OnClickListener mUsefulIconClickListener =
            new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    ExpertHelpReviewItem.this.onClickUseful(model);
                }
            };

    /**
     * Row-level clicks do nothing; every action goes through the listeners on child views.
     */
    @Override
    public void onClickItem(ExpertHelpReviewBean model, int position) {

    }

    @Override
    public void onLongClickItem(ExpertHelpReviewBean model, int position) {

    }

    public abstract void onClickIcon(ExpertHelpReviewBean model);

    public abstract void onClickDelete(ExpertHelpReviewBean model);

    public abstract void onClickReview(ExpertHelpReviewBean model);

    public abstract void onClickUseful(ExpertHelpReviewBean model);

    public abstract void onLongClickContent(ExpertHelpReviewBean model);

    public abstract void onClickMore(ExpertHelpReviewBean model);

    /**
     * Called with the current answer and the reply whose line was tapped.
     */
    public abstract void onClickReply(ExpertHelpReviewBean model, ExpertHelpReviewReplyBean replyBean);

    public abstract void onLongClickReply(ExpertHelpReviewBean model, ExpertHelpReviewReplyBean replyBean);

    /**
     * Gets the reply together with the author or the @-target, depending on which name was tapped.
     */
    public abstract void onClickUser(ExpertHelpReviewReplyBean model, UserBean user);

    /**
     * Read on every bind; true shows the default line's text, and either way the line itself is
     * shown.
     */
    public abstract boolean isShowAllAnwserLine();

    public abstract boolean isShowSeparationHotLine();

    public abstract boolean isShowSeparationExpertLine();

    /**
     * The post these answers belong to. It may be null; then no host flag shows and delete depends
     * only on authorship of the answer.
     */
    public abstract ExpertHelpBean getExpertHelpBean();

    /**
     * Must run before the `isShow…` checks in `onUpdateViews`, which only ever switch lines on.
     */
    private void setLineViewGone() {
        lineDefaulView.setVisibility(View.GONE);
        lineDefaulTextView.setVisibility(View.GONE);
        separationExpertView.setVisibility(View.GONE);
        separationHotView.setVisibility(View.GONE);
    }
}
