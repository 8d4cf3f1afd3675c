/*
 * Renders one reply in a moments review thread as a single line of spans in one TextView. The
 * adapter framework drives it in three steps: onBindViews finds the view, onSetViews wires the
 * row's click and long click, and onUpdateViews rebuilds the spans for each model. Subclasses
 * supply the post, which is needed to mark the post's author, say whether the row is the last one,
 * which sets its padding, and decide what a tap on a name does. Row taps and long presses do
 * nothing unless a subclass overrides them.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

/**
 * One reply to a circle post's review as a single line: author (marked when it is the post's
 * author), an optional "@" target, the content and a small grey time.
 */
public abstract class MomentsPostReviewReplyItem extends AdapterItem<MomentsPostReviewReplyBean> {

    /**
     * The row's only view; every span, both click handlers and the padding are applied to it.
     */
    public TextView repty;

    @Override
    public int getLayoutResId() {
        return R.layout.moments_post_review_reply_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        repty = (TextView) root.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The handlers read the item's model and position fields when they fire. After the item is
        // rebound to another row, they report that row, not the one bound when they were set.
        repty.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickItem(model, position);
            }
        });
        repty.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning true consumes the long press, so the framework does not also deliver a
                // click when the finger lifts.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(MomentsPostReviewReplyBean model, int position) {
        super.onUpdateViews(model, position);
        // This may be null, and so may its user; the author marker below is then skipped rather
        // than failing.
        MomentsPostBean postBean = getMomentsPostBean();

        // With no user the name span is empty but still appended, so the line starts with whatever
        // follows it.
        String userName = "";
        if (model.user != null) {
            userName = StringUtils.filterNewline(model.user.nickName);
        }

        // Units are appended in display order: name, optional marker, optional target, separator,
        // content, then time. build() turns them into the text set on the view.
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, repty);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(userName)
                .setSpecialClickableUnit(new SpecialClickableUnit(mUserListener)
                        .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
        // The post's author is marked after the name.
        if (model.user != null && postBean != null && postBean.user != null && postBean.user.uid == model.user.uid) {
            replySpanBuild.appendSpecialUnit(new SpecialTextUnit(PetStringUtil.getString(R.string.moments_post_host))
                    .setTextSize(9)
                    .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi)));
        }

        // The target part appears only when the reply names another user who has a nick name. A
        // reply aimed at its own author, e.g. both uids 7, shows no target.
        if (model.user != null && model.atUser != null && model.atUser.nickName != null
                && model.user.uid != model.atUser.uid) {
            replySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_458));
            replySpanBuild.appendSpecialUnit(new SpecialTextUnit(StringUtils.filterNewline(model.atUser.nickName))
                    .setSpecialClickableUnit(new SpecialClickableUnit(mAtUserListener)
                            .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                    .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
        }

        // fromHtml(...).toString() keeps only the text of any markup in the content, and the two
        // trailing spaces set the time apart from it.
        replySpanBuild.appendNormalText(" : ")
                .appendNormalText(Helper.fromHtml(model.content).toString() + "  ")
                .appendSpecialUnit(new SpecialTextUnit(PetTimeUtils.timeFormat(model.replyTime))
                        .setTextSize(9)
                        .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
        repty.setText(replySpanBuild.build());

        // The last reply closes the block with a wider bottom padding.
        int side = ScreenUtils.dp2px(BaseApplication.app, 12);
        int top = ScreenUtils.dp2px(BaseApplication.app, 10);
        // Every row gets 12dp at the sides and 10dp on top. The bottom is 17dp for the last row
        // and 0 otherwise, so rows stack tightly and only the block's end gets space; at density 2
        // that is 24, 20, 24 and 34 or 0 px.
        repty.setPadding(side, top, side, isLastItem() ? ScreenUtils.dp2px(BaseApplication.app, 17) : 0);
    }

    /**
     * Both hooks are empty by default; subclasses override them to react to a tap or long press on
     * the row.
     */
    @Override
    public void onClickItem(MomentsPostReviewReplyBean model, int position) {
    }

    @Override
    public void onLongClickItem(MomentsPostReviewReplyBean model, int position) {
    }

    /**
     * Called on every update; a null result only drops the author marker.
     */
    public abstract MomentsPostBean getMomentsPostBean();

    public abstract boolean isLastItem();

    public abstract void onClickUser(MomentsPostReviewReplyBean model, UserBean user);

    /**
     * Fires for the author's name; a row with no user ignores the tap.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            if (model.user != null) {
                onClickUser(model, model.user);
            }
        }
    };

    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            // Its span is only built when atUser is non-null with a nick name and differs from the
            // author, and that user is passed on as the one clicked.
            onClickUser(model, model.atUser);
        }
    };
}
