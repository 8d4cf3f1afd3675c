/*
 * Renders one reply under a review as a single line of rich text in one TextView. The line holds
 * the author's clickable name, a host badge when the author's uid matches the help post's author,
 * an optional clickable target name with its own badge, then the content stripped of HTML and a
 * small grey timestamp. Subclasses supply the help post, whether this row is last, and what
 * tapping a name does. The two span listeners read the inherited `model` field when tapped, so
 * they act on whichever reply was bound most recently. `repty` is null until onBindViews runs, so
 * onSetViews and onUpdateViews depend on it having run first.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class ExpertHelpReviewReplyItem extends AdapterItem<ExpertHelpReviewReplyBean> {

    /**
     * The only view in the row; every part of the reply is appended as a span to this one
     * TextView.
     */
    public TextView repty;

    @Override
    public int getLayoutResId() {
        return R.layout.expert_help_review_reply_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        repty = (TextView) root.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Click and long click both forward the current model and position. The two handlers are
        // empty here, so only subclasses that override them react.
        repty.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickItem(model, position);
            }
        });
        repty.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so Android does not also deliver a
                // normal click for the same touch.
                onLongClickItem(model, position);
                return true;
            }
        });
    }

    @Override 
    public void onUpdateViews(ExpertHelpReviewReplyBean model, int position) {
        super.onUpdateViews(model, position);

        // Both badges are drawn 30 by 14 dp, converted to pixels once per update.
        int hostImgeHeight = ScreenUtils.dp2px(BaseApplication.app, 14);
        int hostImgeWidth = ScreenUtils.dp2px(BaseApplication.app, 30);
        String time = PetTimeUtils.timeFormat(model.replyTime);

        // With no author the name span is still appended, just empty, so the rest of the line
        // renders normally.
        String userName = "";
        if (model.user != null) {
            userName = StringUtils.filterNewline(model.user.nickName);
        }

        // The line is rebuilt from scratch on every update, and the setText call at the end
        // replaces whatever an earlier model left in the view.
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, repty);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(userName)
                .setSpecialClickableUnit(new SpecialClickableUnit(mUserListener)
                        .setPressBgColor(ContextCompat.getColor(BaseApplication.app,
                                R.color.clickoverlay)))
                .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app,
                        R.color.c507daf)));

        // Example: the post author and the reply author both have uid 42, so a space and the
        // centred badge follow the name. If the post, its user or the reply's user is null, no
        // badge is shown.
        ExpertHelpBean expertHelpBean = getExpertHelpBean();
        boolean isUserHost = false;
        if (expertHelpBean != null && expertHelpBean.user != null 
                && model.user != null) {
            isUserHost = expertHelpBean.user.uid == model.user.uid;
        }

        if (isUserHost) {
            replySpanBuild.appendNormalText(" ")
            .appendSpecialUnit(new SpecialImageUnit(BitmapFactory.decodeResource(
                    BaseApplication.app.getResources(), 
                    R.drawable.expert_help_floor_host_flag), hostImgeWidth, hostImgeHeight)
            .setGravity(SpecialImageUnit.GRAVITY_CENTER));
        }
        // The target is shown only when it differs from the author; a reply aimed at oneself
        // renders like a plain reply. A reply with no author still shows its target.
        if (model.atUser != null 
                && model.atUser.nickName != null 
                && (model.user == null || model.user.uid != model.atUser.uid)) {
            String atUserName = StringUtils.filterNewline(model.atUser.nickName);
            // A connecting string resource goes between the author part and the target's name.
            replySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_458));
            replySpanBuild.appendSpecialUnit(new SpecialTextUnit(atUserName)
            .setSpecialClickableUnit(new SpecialClickableUnit(mAtUserListener)
                    .setPressBgColor(ContextCompat.getColor(BaseApplication.app,
                            R.color.clickoverlay)))
            .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app,
                    R.color.c507daf)));
            boolean isAtUserHost = false;
            // As in the author check, each link is tested before its uid is read.
            if (model.atUser != null && expertHelpBean != null && expertHelpBean.user != null) {
                isAtUserHost = expertHelpBean.user.uid == model.atUser.uid;
            }
            if (isAtUserHost) {
                replySpanBuild.appendNormalText(" ")
                .appendSpecialUnit(new SpecialImageUnit(BitmapFactory.decodeResource(
                        BaseApplication.app.getResources(), 
                        R.drawable.expert_help_floor_host_flag), hostImgeWidth, hostImgeHeight)
                .setGravity(SpecialImageUnit.GRAVITY_CENTER));
            }
        }

        // Converting the HTML to a String keeps only its plain text. Two spaces separate the
        // content from the timestamp, which is drawn at size 9.
        replySpanBuild.appendNormalText(" : ")
        .appendNormalText(Helper.fromHtml(model.content).toString() + "  ")
        .appendSpecialUnit(new SpecialTextUnit(time)
                .setTextSize(9)
                .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app,
                        R.color.c999999)));

        repty.setText(replySpanBuild.build());
        // The last row gets 17 dp of bottom padding and every other row gets 0. Both branches set
        // all four sides, so a reused view never keeps padding from its previous position.
        if (isLastItem()) {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10)
                    , ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 17));
        }else {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10)
                    , ScreenUtils.dp2px(BaseApplication.app, 12), 0);
        }
    }

    @Override 
    public void onClickItem(ExpertHelpReviewReplyBean model, int position) {
    } 

    @Override
    public void onLongClickItem(ExpertHelpReviewReplyBean model, int position) {
    }

    /**
     * Decides the bottom padding above.
     */
    public abstract boolean isLastItem();

    /**
     * Returns the post whose author earns the host badge; it may be null, in which case no badge
     * is drawn.
     */
    public abstract ExpertHelpBean getExpertHelpBean();

    /**
     * Called with the author or the target; the user passed may be null when the reply has no
     * author.
     */
    public abstract void onClickUser(ExpertHelpReviewReplyBean model, UserBean user);

    /**
     * Tapping the author's name passes model.user as it is at the moment of the tap.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {

        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            onClickUser(model, model.user);
        }
    };

    /**
     * Tapping the target's name passes model.atUser. That span exists only when the target passed
     * the check above.
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {

        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            onClickUser(model, model.atUser);
        }
    };
}
