/*
 * Renders a single reply as one text line: a tappable author name, an optional tappable at-user,
 * the reply content and a small timestamp. onBindViews finds the text view, onSetViews attaches
 * the click and long-click handlers, and onUpdateViews rebuilds the styled text each time it
 * binds. The handlers forward to onClickItem and onLongClickItem, which do nothing here, so a
 * subclass overrides them to react. The subclass also supplies isLastItem, which decides the
 * bottom padding, and onClickUser.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.UserBean;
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

public abstract class NewsReviewReplyItem extends AdapterItem<NewsReviewReplyBean> {

    public TextView reply;


    /**
     * Passes the currently bound reply together with its author. The clickable span exists even
     * when the author is missing, in which case its text is empty.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            onClickUser(model, model.user);
        }
    };

    /**
     * Passes the bound reply together with its at-user. This span is only built when that at-user
     * has a nickname.
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            onClickUser(model, model.atUser);
        }
    };

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        reply = (TextView) root.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        reply.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickItem(model, position);
            }
        });
        reply.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Consuming the long press keeps the click listener from also firing.
                return true;
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.expert_help_review_reply_list_item;
    }


    @Override
    public void onUpdateViews(NewsReviewReplyBean model, int position) {
        super.onUpdateViews(model, position);
        int left = ScreenUtils.dp2px(BaseApplication.app, 14);
        int right = ScreenUtils.dp2px(BaseApplication.app, 30);
        String time = PetTimeUtils.timeFormat(model.reviewTime);
        // Without an author, the name span gets empty text, and the line starts directly with the
        // at-user part or " : ".
        String userName = "";
        if (model.user != null) {
            userName = StringUtils.filterNewline(model.user.nickName);
        }
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, reply);
        replySpanBuild.appendSpecialUnit(
                new SpecialTextUnit(userName).setSpecialClickableUnit(
                        new SpecialClickableUnit(
                                mUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
        getReviewReplyBean();

        // Unlike the inline rows of the parent review, a reply with no author still shows its
        // at-user. The uid comparison only runs when an author exists.
        if (model.atUser != null && model.atUser.nickName != null && (model.user == null || model.user.uid != model.atUser.uid)) {
            String atUserName = StringUtils.filterNewline(model.atUser.nickName);
            replySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_458));
            replySpanBuild.appendSpecialUnit(
                    new SpecialTextUnit(atUserName).setSpecialClickableUnit(
                            new SpecialClickableUnit(
                                    mAtUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
        }
        replySpanBuild.appendNormalText(" : ")
                .appendNormalText(Helper.fromHtml(model.content).toString() + "  ")
                .appendSpecialUnit(new SpecialTextUnit(time).setTextSize(9).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c999999)));
        reply.setText(replySpanBuild.build());

        // Every row gets 12 dp on the sides and 10 dp on top. Only the last row adds 17 dp at the
        // bottom, leaving space after the final reply.
        if(isLastItem()){
            reply.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 17));
        }else{
            reply.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), 0);
        }


    }

    /**
     * Tells onUpdateViews whether this row is the last in the list, which decides its bottom
     * padding.
     */
    public abstract boolean isLastItem();

    public abstract NewsReviewReplyBean getReviewReplyBean();

    @Override
    public void onClickItem(NewsReviewReplyBean model, int position) {
    }

    @Override
    public void onLongClickItem(NewsReviewReplyBean model, int position) {
    }


    /**
     * Called with the bound reply and the user whose name was tapped, either the author or the
     * at-user.
     */
    public abstract void onClickUser(NewsReviewReplyBean bean, UserBean userBean);

}
