/*
 * Renders one review row in a news comment list, with the author's avatar, name and city, the
 * time, the like count, the review text and up to two inline replies. onBindViews looks up the
 * views once and attaches the listeners, and onUpdateViews then refills them for each bound
 * NewsReviewBean. All listeners read the inherited model and position fields, so they act on
 * whichever review was bound last. Each user action is passed to an abstract callback that a
 * subclass implements.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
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
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class NewsReviewItem extends AdapterItem<NewsReviewBean> {

    public View rootView;
    public UserAvatarView icon;
    public TextView name;
    public TextView floor;
    public TextView time;
    public TextView city;
    public TextView like;
    public TextView replyButton;
    public TextView receiveContent;
    public View bottomLine;
    public LinearLayout reviewLayout;
    public ExpandableLayout expandableLayout;
    public TextView more;

    /**
     * All inline reply rows share this one listener, and it finds its reply through the view tag
     * set in addReplyView. A view without a tag is ignored.
     */
    private OnNotFastClickListener mReplyTextViewOnClickListener= new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            NewsReviewReplyBean reviewReplyBean = (NewsReviewReplyBean) v.getTag();
            if (reviewReplyBean != null) {
                onClickReply(model, reviewReplyBean);
            }
        }
    };
    /**
     * The click is forwarded only when the server-side replyCount is above 2. The button's
     * visibility is decided separately, from the size of replyList.
     */
    private OnNotFastClickListener mMoreViewOnClickListener= new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if(model.replyCount > 2){
                onClickMore(model);
            }
        }
    };

    /**
     * Returning true consumes the long press, so the reply's click listener does not also fire for
     * the same gesture.
     */
    private View.OnLongClickListener mReplyTextViewOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View arg0) {
            NewsReviewReplyBean reviewReplyBean = (NewsReviewReplyBean) arg0.getTag();
            if (reviewReplyBean != null) {
                onLongClickContent(reviewReplyBean.content);
            }
            return true;
        }

    };

    /**
     * The span's TextView carries the reply as its tag, so this opens the reply's author. A
     * missing reply or user does nothing.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            NewsReviewReplyBean reply = (NewsReviewReplyBean) tv.getTag();
            if (reply != null && reply.user != null) {
                onClickUser(reply.user.uid, reply.user);
            }
        }
    };

    /**
     * Works the same way as mUserListener, but opens the reply's at-user instead of its author.
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            NewsReviewReplyBean reply = (NewsReviewReplyBean) tv.getTag();
            if (reply != null && reply.atUser != null) {
                onClickUser(reply.atUser.uid, reply.atUser);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_review_detail_list;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        // The background is set here in code rather than left to the layout.
        rootView = view.findViewById(R.id.rl_layout);
        rootView.setBackgroundResource(R.color.f4f4f4);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.name);
        floor = (TextView) view.findViewById(R.id.floor);
        time = (TextView) view.findViewById(R.id.time);
        city = (TextView) view.findViewById(R.id.city);
        like = (TextView) view.findViewById(R.id.like);
        replyButton = (TextView) view.findViewById(R.id.receive_button);
        receiveContent = (TextView) view.findViewById(R.id.receive_content);
        bottomLine = view.findViewById(R.id.line);
        reviewLayout = (LinearLayout) view.findViewById(R.id.review_layout);
        expandableLayout = (ExpandableLayout) view.findViewById(R.id.expandableLayout);
        more = (TextView) view.findViewById(R.id.more);

        // Caps the name width at the screen width minus 140 dp. For example, if the screen is 1080
        // px and dp2px returns 420, names wrap or cut off at 660 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));

        receiveContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (model != null) {
                    onLongClickContent(model.content);
                }
                // Returning false leaves the long press unconsumed, so other handlers on the view
                // can still react to it.
                return false;
            }
        });

        replyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // When interceptAvatar returns true, the reply callback is skipped.
                if (InterceptUtils.interceptAvatar()) return;
                onClickReplyBtn(model, position);
            }
        });

        icon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // A review without a user ignores the click.
                if (model == null || model.user == null) return;
                onClickUser(model.user.uid, model.user);
            }
        });
        like.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickLike(model);
            }
        });
        more.setOnClickListener(mMoreViewOnClickListener);
    }

    @Override
    public void onUpdateViews(NewsReviewBean model, int position) {
        // The super call stores model and position, which the listeners set in onBindViews read
        // later.
        super.onUpdateViews(model, position);
        // Avatar, name and city are filled from the user when present, and hidden or cleared
        // otherwise so a recycled row shows no earlier author.
        if (model.user != null) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageURI(model.user.getBigIconUri(),model.user.isAuthFlag(),model.user.isAuthFlagSpecial());
            name.setText(model.user.getDisplayName());
            if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
                city.setText(model.user.cityName);
                city.setVisibility(View.VISIBLE);
            } else {
                city.setVisibility(View.GONE);
            }
        } else {
            icon.setVisibility(View.INVISIBLE);
            name.setText("");
            city.setVisibility(View.GONE);
        }

        time.setText(PetTimeUtils.timeFormat(model.reviewTime));
        // The like count fills a format string resource. The selected state lets the drawable show
        // whether the current user has liked the review.
        like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), model.likeNum));
        like.setSelected(model.isLiked());
        receiveContent.setText(model.content);


        // With 1 or 2 replies, those replies are shown and "more" is hidden. With 3 or more, two
        // are shown and "more" displays replyCount. With none, the whole reply area is hidden.
        if (model.replyList != null && !model.replyList.isEmpty()) {
            if (model.replyList.size() <= 2) {
                setReplyView(model);
                more.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.VISIBLE);
            } else {
                setReplyView(model);
                more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), model.replyCount));
                more.setVisibility(View.VISIBLE);
                reviewLayout.setVisibility(View.VISIBLE);
            }
        } else {
            reviewLayout.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        }


    }

    /**
     * Rebuilds the reply header from scratch on each bind. Replies without a user or nickname are
     * skipped, so fewer than two rows can appear even when the list is longer.
     */
    private void setReplyView(NewsReviewBean bean) {

        if (bean.replyList == null || bean.replyList.isEmpty()) {
            return;
        }
        LinearLayout headViewGroup = (LinearLayout) expandableLayout.getHeaderLayout().findViewById(R.id.head);
        // Clearing the header first keeps reply rows from piling up when a recycled row is bound
        // again.
        headViewGroup.removeAllViews();
        for (int i = 0; i < bean.replyList.size(); i++) {
            // Only indices 0 and 1 are rendered. Later entries are reached through the "more"
            // button.
            if (i <2 ) {
                NewsReviewReplyBean replyBean = bean.replyList.get(i);
                if (replyBean != null && replyBean.user != null && !TextUtils.isEmpty(replyBean.user.nickName)) {
                    addReplyView(headViewGroup, replyBean);
                }
            }
        }
    }

    /**
     * Builds one tappable reply line and appends it to the header. The text reads: author name,
     * then an optional connector word and at-user name, then " : ", the reply text and the time.
     */
    private void addReplyView(LinearLayout headViewGroup, NewsReviewReplyBean replyBean) {
        PetstarTextView textView = new PetstarTextView(icon.getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10), 0, 0);
        // The tag is how the shared click, long-click and span listeners find this reply.
        textView.setTag(replyBean);
        textView.setOnClickListener(mReplyTextViewOnClickListener);
        textView.setOnLongClickListener(mReplyTextViewOnLongClickListener);

        String time = PetTimeUtils.timeFormat(replyBean.reviewTime);
        String userName = StringUtils.filterNewline(replyBean.user.nickName);
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        replySpanBuild.appendSpecialUnit(
                new SpecialTextUnit(userName).setSpecialClickableUnit(
                        new SpecialClickableUnit(
                                mUserListener).setPressBgColor(
                                BaseApplication.app.getResources().getColor(R.color.clickoverlay))).setSpecialTextColor(
                        BaseApplication.app.getResources().getColor(R.color.c507daf)));


        // The at-user part is added only when the at-user has a nickname and a different uid from
        // the author. A reply addressed to oneself shows just the author.
        if (replyBean.atUser != null && replyBean.atUser.nickName != null && replyBean.user.uid != replyBean.atUser.uid) {
            String atUserName = StringUtils.filterNewline(replyBean.atUser.nickName);
            replySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_458));
            replySpanBuild.appendSpecialUnit(
                    new SpecialTextUnit(atUserName).setSpecialClickableUnit(
                            new SpecialClickableUnit(
                                    mAtUserListener).setPressBgColor(
                                    BaseApplication.app.getResources().getColor(R.color.clickoverlay))).setSpecialTextColor(
                            BaseApplication.app.getResources().getColor(R.color.c507daf)));
        }
        // The content goes through Helper.fromHtml and then toString, so any HTML markup is turned
        // into plain text. The time follows after two spaces, in 9-size grey text.
        replySpanBuild.appendNormalText(" : ")
                .appendNormalText(Helper.fromHtml(replyBean.content).toString() + "  ")
                .appendSpecialUnit(new SpecialTextUnit(time).setTextSize(9).setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c999999)));
        textView.setText(replySpanBuild.build());
        headViewGroup.addView(textView);
    }


    //abstract
    public abstract void onClickReplyBtn(NewsReviewBean bean, int position);

    /**
     * Receives the uid and user of whichever name was tapped: the reviewer's avatar, a reply's
     * author, or a reply's at-user.
     */
    public abstract void onClickUser(long uid, UserBean userBean);

    /**
     * Receives plain text: either the review body or a reply's content, depending on which view
     * was long-pressed.
     */
    public abstract void onLongClickContent(String content);

    /**
     * Called with the parent review and the tapped inline reply.
     */
    public abstract void onClickReply(NewsReviewBean item, NewsReviewReplyBean replyBean);

    public abstract void onClickLike(NewsReviewBean bean);

    /**
     * Called only when the review's replyCount is above 2.
     */
    public abstract void onClickMore(NewsReviewBean bean);

    /**
     * Whole-row taps do nothing here; each interaction is handled by its own per-view listener.
     */
    @Override
    public void onClickItem(NewsReviewBean bean, int position) {

    }

    @Override
    public void onLongClickItem(NewsReviewBean model, int position) {

    }

}
