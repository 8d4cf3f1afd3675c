/*
 * Binds one review row under a share: avatar, nickname, content and time, with taps passed to
 * abstract callbacks that subclasses implement. onBindViews looks up the views once, onSetViews
 * attaches content click handlers, and onUpdateViews fills the views from a ShareReviewBean and
 * reattaches the shared listeners. The listener fields read model and position when the click
 * happens, so one instance serves whatever bean the row holds.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class ShareReviewItem extends AdapterItem<ShareReviewBean> {
    public UserAvatarView commentIcon;
    public TextView commentName;
    public TextView commentContent;
    public TextView commentTime;
    public View commentLine;

    /**
     * Clickable unit for the at-user nickname span built in onUpdateViews; a tap passes the
     * current model's atUser to onClickAtUser.
     */
    private SpecialClickableUnit mSpecialClickableUnit = new SpecialClickableUnit(new OnClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String clickText) {
            onClickAtUser(model, position, model.atUser);
        }
    });
    /**
     * Avatar taps go straight to onClickUser with no intercept or own-account check, and pass
     * model.user even when it is null.
     */
    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View view) {
            onClickUser(model, position,model.user);
        }
    };


    // Ignored when intercepted, when there is no user, or when the review is the logged-in user's own
    private OnNotFastClickListener mNameOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View view) {
            if (InterceptUtils.interceptAvatar()) {
                return;
            }
            if (model.user == null) {
                return;
            }
            if(model.user.uid == AccountManager.getInstance().getLoginAccount().getUid()){
                return;
            }
            onClickReview(model, position,model.user);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.share_detail_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        commentIcon = (UserAvatarView) root.findViewById(R.id.comment_icon);
        commentName = (TextView) root.findViewById(R.id.comment_user);
        commentContent = (TextView) root.findViewById(R.id.comment_content);
        commentTime = (TextView) root.findViewById(R.id.comment_time);
        commentLine = root.findViewById(R.id.line);

        // Caps the nickname at the screen width less 140 dp in pixels; on a 1080 px screen where
        // 140 dp is 420 px, the cap is 660 px.
        commentName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,140));
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // When onUpdateViews runs after this, setting mNameOnClickListener on the same view
        // replaces this listener, while the long-click listener below stays.
        commentContent.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                onClickItem(model, position);
            }
        });
        commentContent.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(ShareReviewBean model, int position) {
        super.onUpdateViews(model, position);

        // With no user, the avatar and name are cleared so the last model this row showed does
        // not stay.
        if (model.user != null) {
            commentIcon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
            commentName.setText(model.user.nickName);
        } else {
            commentIcon.setImageURI(null, false, false);
            commentName.setText("");
        }
        // The colour is reapplied on every bind, so a rebound row picks up the skin's current
        // colour.
        commentName.setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more",R.color.skin_share_review_name_more));
        commentIcon.setOnClickListener(mIconOnClickListener);
        commentName.setOnClickListener(mNameOnClickListener);
        commentContent.setOnClickListener(mNameOnClickListener);
        // Only type 2 reviews with a non-null atUser get the reply layout: for an at-user named
        // "Mo" and content "hi", the text is the pet_text_186 string, then a tappable,
        // skin-coloured "Mo", then " : hi". Any other review shows its content alone.
        if (model.type == 2 && model.atUser != null) {
            SimplifySpanBuild spanBuild = new SimplifySpanBuild(BaseApplication.app, commentContent);
            spanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_186));
            spanBuild.appendSpecialUnit(new SpecialTextUnit(model.atUser.nickName).setSpecialClickableUnit(mSpecialClickableUnit).setSpecialTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more",R.color.skin_share_review_name_more)));
            spanBuild.appendNormalText(" : " + model.content);
            commentContent.setText(spanBuild.build());
        } else {
            commentContent.setText(model.content);
        }
        commentTime.setText(PetTimeUtils.timeFormatForShare(model.createTime));
    }

    /**
     * Callbacks a subclass supplies: onClickAtUser for the nickname span, onClickUser for avatar
     * taps, and onClickReview for name and content taps that pass the name listener's checks.
     */
    public abstract void onClickAtUser(ShareReviewBean model, int position, UserBean atUser);

    public abstract void onClickUser(ShareReviewBean model, int position, UserBean user);
    public abstract void onClickReview(ShareReviewBean model, int position, UserBean user);

    /**
     * Empty unless a subclass overrides it; the content click set in onSetViews calls it.
     */
    @Override
    public void onClickItem(ShareReviewBean model, int position) {

    }

    /**
     * Empty unless overridden; a long press on the content calls it.
     */
    @Override
    public void onLongClickItem(ShareReviewBean model, int position) {

    }

}
