/*
 * Renders one reply under a party review as a single rich-text line: the replier's name, an
 * optional replied-to name, the reply text and a small grey timestamp. Both names are clickable.
 * onBindViews finds the TextView, onSetViews wires the whole-row tap and long press, and
 * onUpdateViews rebuilds the spanned text and bottom padding for each bound reply. Subclasses
 * decide whether the row is last and what a name tap does.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyReviewReplyBean;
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

public abstract class PartyLayerReviewReplyItem extends AdapterItem<PartyReviewReplyBean> {
    public TextView repty;

    /**
     * Span listener for the replier's name, created once and reused across rebinds. It reads the
     * inherited model field when tapped, so it reports whichever reply is bound at that moment.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String url) {
            onClickUser(model, model.user);
        }
    };

    /**
     * Same pattern for the replied-to name, passing model.atUser instead of model.user.
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String url) {
            onClickUser(model, model.atUser);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.party_layer_review_reply_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        repty = (TextView) root.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // A whole-row tap goes to onClickItem, which is empty here, so it has no effect unless a
        // subclass overrides it.
        repty.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickItem(model, position);
            }
        });
        // Returning true marks the long press as handled, so lifting the finger afterwards does
        // not also fire the tap listener.
        repty.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                return true;
            }
        });
    }


    @Override
    public void onUpdateViews(PartyReviewReplyBean model, int position) {
        super.onUpdateViews(model, position);
        String time = PetTimeUtils.timeFormat(model.replyTime);
        // Defaults to empty so a reply without a user still builds, with an empty leading name
        // span.
        String username = "";
        if (model.user != null) {
            username = StringUtils.filterNewline(model.user.nickName);
        }
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, repty);
        replySpanBuild
                .appendSpecialUnit(new SpecialTextUnit(username).setSpecialClickableUnit(new SpecialClickableUnit(mUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
        // The replied-to part appears only when the target has a nickname and is not the replier.
        // For example, user uid 5 and atUser uid 5 show one name, while atUser uid 7 shows both. A
        // null user with a named atUser also shows it.
        if (model.atUser != null && model.atUser.nickName != null && (model.user == null || model.user.uid != model.atUser.uid)) {
            String atusername = StringUtils.filterNewline(model.atUser.nickName);
            replySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_458));
            replySpanBuild.appendSpecialUnit(new SpecialTextUnit(atusername).setSpecialClickableUnit(new SpecialClickableUnit(mAtUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
        }
        // The Spanned result of fromHtml is flattened with toString, so any styling it carries is
        // dropped and only plain text is kept. Two trailing spaces separate it from the size-9
        // grey time unit.
        replySpanBuild.appendNormalText(" : ").appendNormalText(Helper.fromHtml(model.content).toString() + "  ").appendSpecialUnit(new SpecialTextUnit(time).setTextSize(9).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
        repty.setText(replySpanBuild.build());

        // Padding is set on every bind because a recycled view may come from another position.
        // Every row gets 12, 10 and 12 dp on the left, top and right; only the last row also gets
        // 17dp at the bottom.
        if (isLastItem()) {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 17));
        } else {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), 0);
        }

    }

    @Override
    public void onClickItem(PartyReviewReplyBean model, int position) {
    }

    @Override
    public void onLongClickItem(PartyReviewReplyBean model, int position) {
    }

    /**
     * Queried on every bind to choose between the last-row and normal bottom padding.
     */
    public abstract boolean isLastItem();

    /**
     * Receives the bound reply plus the tapped user, which is model.user for the first name and
     * model.atUser for the second.
     */
    public abstract void onClickUser(PartyReviewReplyBean model, UserBean userBean);
}
