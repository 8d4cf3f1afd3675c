/*
 * An abstract RecyclerView row for one floor-style review of a party. It shows the author's
 * avatar, name and city, the floor number with an optional debate-side icon, the time, the text,
 * the like count and state, and up to two reply previews with a "more" link. Views are found in
 * onBindViews, row-level listeners are attached once in onSetViews, and onUpdateViews fills
 * everything from the bound PartyReviewBean. Most taps are handed to abstract callbacks that
 * subclasses implement. The listeners read the currently bound model at click time, and reply text
 * views carry their PartyReviewReplyBean as a view tag.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyReviewReplyBean;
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
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class PartyLayerReviewItem extends AdapterItem<PartyReviewBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView layer;
    public TextView time;
    public TextView content;
    public TextView city;
    public TextView like;
    public TextView review;
    public TextView more;
    public LinearLayout reviewLayout;
    public ExpandableLayout expandableLayout;

    /**
     * Optional divider lines at the top of the row; each subclass chooses per update whether they
     * show.
     */
    private LinearLayout separationHotView;
    private LinearLayout separationNewView;

    @Override
    public int getLayoutResId() {
        return R.layout.party_detail_layer_review_item;
    }

    /**
     * Whole-row clicks and long clicks are ignored; all interaction goes through the listeners on
     * individual child views.
     */
    @Override
    public void onClickItem(PartyReviewBean model, int position) {

    }

    @Override
    public void onLongClickItem(PartyReviewBean model, int position) {

    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.name);
        layer = (TextView) view.findViewById(R.id.layer);
        time = (TextView) view.findViewById(R.id.time);
        content = (TextView) view.findViewById(R.id.content);
        city = (TextView) view.findViewById(R.id.city);
        like = (TextView) view.findViewById(R.id.like);
        review = (TextView) view.findViewById(R.id.review);
        more = (TextView) view.findViewById(R.id.more);
        expandableLayout = (ExpandableLayout) view.findViewById(R.id.expandableLayout);
        reviewLayout = (LinearLayout) view.findViewById(R.id.review_layout);
        // Caps the nickname width at the screen width minus 140dp. For example, a 1080px-wide
        // screen at density 3 gives 1080 − 420 = 660px, so a long nickname cannot exceed that.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        separationNewView = (LinearLayout) view.findViewById(R.id.line_separation_new);
        separationHotView = (LinearLayout) view.findViewById(R.id.line_separation_hot);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Attached once rather than per bind, because these listeners read the bound model when
        // they fire, so a recycled row acts on its current review.
        review.setOnClickListener(mReviewOnClickListener);
        like.setOnClickListener(mClickLikeListener);
    }

    @Override
    public void onUpdateViews(final PartyReviewBean model, int position) {
        super.onUpdateViews(model, position);
        // Both dividers are hidden first so a recycled row shows only the ones its current
        // position asks for; both may be visible at once.
        setLineViewGone();
        if (isShowSeparationNewLine()) {
            separationNewView.setVisibility(View.VISIBLE);
        }
        if (isShowSeparationHotLine()) {
            separationHotView.setVisibility(View.VISIBLE);
        }
        icon.setTag(model);
        icon.setOnClickListener(mIconOnClickListener);
        // With a null user, name and city are cleared and the avatar is hidden, so a recycled row
        // does not show the previous author.
        if (model.user != null) {
            name.setText(model.user.nickName);
            icon.setVisibility(View.VISIBLE);
            icon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
            // The city shows only when it has a non-empty name and a positive cityId; otherwise it
            // is hidden so a recycled row does not keep an old city.
            if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
                city.setText(model.user.cityName);
                city.setVisibility(View.VISIBLE);
            } else {
                city.setVisibility(View.GONE);
            }
        } else {
            name.setText("");
            icon.setVisibility(View.INVISIBLE);
            city.setVisibility(View.GONE);
        }
        // Floor number followed by the pet_text_232 suffix.
        layer.setText(model.cell + PetStringUtil.getString(R.string.pet_text_232));
        // When enabled, supported == 1 gets the blue small icon, 2 gets the red one, and any other
        // value clears the left drawable.
        if (isShowDebateIcon()) {
            if (model.supported == 1) {
                ViewUtils.setLeftDrawable(layer, R.drawable.party_debate_icon_blue_small);
            } else if (model.supported == 2) {
                ViewUtils.setLeftDrawable(layer, R.drawable.party_debate_icon_red_small);
            } else {
                ViewUtils.clearCompoundDrawable(layer);
            }
        }

        time.setText(PetTimeUtils.timeFormat(model.reviewTime));
        content.setText(model.content);
        content.setOnLongClickListener(mContentLongClickListener);

        like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), model.likeCount));//点赞的数量

        // The selected state mirrors isLike so the like button's selector shows whether the
        // current user has liked this review.
        like.setSelected(model.isLike());

        // replyCount, not the size of replyList, picks the layout. At 0, replies and "more" are
        // hidden; at 1–2, previews show without "more"; above 2, previews show with "more"
        // formatted from pet_text_612. For example, replyCount 5 gives the pet_text_612 format
        // filled with 5.
        if (model.replyCount == 0) {
            reviewLayout.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else {
            if (model.replyCount <= 2) {
                setReptyView(model);
                more.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.VISIBLE);
            } else {
                setReptyView(model);
                more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), model.replyCount));
                more.setVisibility(View.VISIBLE);
                reviewLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //隐藏所有分割线
    private void setLineViewGone(){
        separationNewView.setVisibility(View.GONE);
        separationHotView.setVisibility(View.GONE);
    }

    /**
     * Rebuilds reply previews from scratch: both containers and the "more" listener are cleared
     * first, so a recycled row never keeps old replies. A fresh PetstarTextView is then created
     * for at most the first two entries of replyList. The "more" listener is reattached only when
     * replyList has entries.
     */
    private void setReptyView(PartyReviewBean model) {
        LinearLayout headViewGroup = (LinearLayout) expandableLayout.getHeaderLayout().findViewById(R.id.head);
        LinearLayout contentViewGroup = (LinearLayout) expandableLayout.getContentLayout().findViewById(R.id.content);
        headViewGroup.removeAllViews();
        contentViewGroup.removeAllViews();
        more.setOnClickListener(null);
        if (model.replyList != null && !model.replyList.isEmpty()) {
            for (int i = 0; i < model.replyList.size() && i < 2; i++) {
                PartyReviewReplyBean tmp = model.replyList.get(i);
                PetstarTextView textview = new PetstarTextView(icon.getContext());
                textview.setGravity(Gravity.CENTER_VERTICAL);
                textview.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10), 0, 0);
                // The reply is stored as the tag so the click, long-click and name-span listeners
                // can recover it from the view alone.
                textview.setTag(tmp);
                textview.setOnClickListener(mReptyTextViewOnClickListener);
                textview.setOnLongClickListener(mReptyTextViewOnLongClickListener);
                setReply(textview, model, tmp);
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
     * Builds "author [pet_text_458 target] : text  time", with both names clickable and colored.
     * The target part is added only when atUser has a nickname and a uid different from the
     * author's. The reply's content is run through Helper.fromHtml and turned back into plain
     * text. If the reply, its user or the nickname is missing, the text view is left untouched.
     */
    private void setReply(TextView textView, PartyReviewBean reviewBean, PartyReviewReplyBean reply) {
        if (reply != null && reply.user != null && !TextUtils.isEmpty(reply.user.nickName)) {
            String time = PetTimeUtils.timeFormat(reply.replyTime);
            String userName = StringUtils.filterNewline(reply.user.nickName);
            SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
            replySpanBuild.appendSpecialUnit(new SpecialTextUnit(userName)
                    .setSpecialClickableUnit(new SpecialClickableUnit(mUserListener)
                            .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                    .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
            if (reply.atUser != null && reply.atUser.nickName != null && reply.user.uid != reply.atUser.uid) {
                String atUserName = StringUtils.filterNewline(reply.atUser.nickName);
                replySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_458));
                replySpanBuild.appendSpecialUnit(new SpecialTextUnit(atUserName)
                        .setSpecialClickableUnit(new SpecialClickableUnit(mAtUserListener)
                                .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                        .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
            }

            replySpanBuild.appendNormalText(" : ")
                    .appendNormalText(Helper.fromHtml(reply.content).toString() + "  ")
                    .appendSpecialUnit(new SpecialTextUnit(time).setTextSize(9f)
                            .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
            textView.setText(replySpanBuild.build());
        }
    }

    /**
     * Span listeners get the TextView that holds the span, so the reply comes from its tag. This
     * one reports the reply's author, and the next one reports its target user.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String clickWord) {
            PartyReviewReplyBean reviewReplyBean = (PartyReviewReplyBean) textView.getTag();
            if (reviewReplyBean != null) {
                onClickUser(reviewReplyBean, reviewReplyBean.user);
            }
        }
    };

    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String clickWord) {
            PartyReviewReplyBean reviewReplyBean = (PartyReviewReplyBean) textView.getTag();
            if (reviewReplyBean != null) {
                onClickUser(reviewReplyBean, reviewReplyBean.atUser);
            }
        }
    };

    private OnNotFastClickListener mReptyTextViewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            PartyReviewReplyBean reviewReplyBean = (PartyReviewReplyBean) v.getTag();
            if (null != reviewReplyBean) {
                onClickReply(model, reviewReplyBean);
            }
        }
    };

    /**
     * When replyCount is above 2, the subclass handles "more"; otherwise the tap toggles the
     * expandable layout open or shut.
     */
    private OnNotFastClickListener mMoreViewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (model.replyCount > 2) {
                onClickMore(model);
            } else if (expandableLayout.isOpened()) {
                expandableLayout.hide();
            } else {
                expandableLayout.show();
            }
        }
    };

    private View.OnLongClickListener mReptyTextViewOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            PartyReviewReplyBean reviewReplyBean = (PartyReviewReplyBean) v.getTag();
            if (null != reviewReplyBean) {
                onLongClickReply(model, reviewReplyBean);
            }
            // Returning true consumes the long press, so Android does not also deliver a normal
            // click to the reply.
            return true;
        }
    };

    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickIcon(model);
        }
    };

    private View.OnLongClickListener mContentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onLongClickContent(model);
            return true;
        }
    };

    private OnNotFastClickListener mClickLikeListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickLike(model);
        }
    };

    private OnNotFastClickListener mReviewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickReview(model);
        }
    };

    /**
     * Receives the tapped reply together with either its author or its target user, depending on
     * which name span was tapped.
     */
    public abstract void onClickUser(PartyReviewReplyBean reply, UserBean user);

    public abstract void onClickReply(PartyReviewBean partyBean, PartyReviewReplyBean reply);

    public abstract void onLongClickReply(PartyReviewBean partyBean, PartyReviewReplyBean reply);

    /**
     * Checked on each update; when it returns false, the floor label's drawable is not changed.
     */
    public abstract boolean isShowDebateIcon();

    /**
     * Returning true makes that divider visible for the current update; both dividers are hidden
     * before these are asked.
     */
    public abstract boolean isShowSeparationNewLine();

    public abstract boolean isShowSeparationHotLine();

    public abstract void onLongClickContent(PartyReviewBean partyReviewBean);

    /**
     * Called only when replyCount is above 2 and "more" is tapped.
     */
    public abstract void onClickMore(PartyReviewBean reviewBean);

    public abstract void onClickIcon(PartyReviewBean reviewBean);

    public abstract void onClickLike(PartyReviewBean reviewBean);

    public abstract void onClickReview(PartyReviewBean reviewBean);
}
