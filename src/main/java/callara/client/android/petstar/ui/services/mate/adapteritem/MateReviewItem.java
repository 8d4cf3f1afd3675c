/*
 * Binds one review row under a mate post, showing the reviewer's avatar and nickname, the review
 * time and the review text. That text may begin with a tappable mention of another user. The click
 * listeners are created once per item as fields and read the item's model and position at the
 * moment they fire, so they follow whichever row was bound last. Taps on the avatar, on the name
 * or text, and on the mentioned user go to three abstract methods that the subclass implements.
 * onClickItem and onLongClickItem are empty here.
 */
package callara.client.android.petstar.ui.services.mate.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdoptMateReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class MateReviewItem extends AdapterItem<AdoptMateReviewBean> {
    public UserAvatarView commentIcon;
    public TextView commentName;
    public TextView commentTime;
    public TextView commentContent;
    public View commentLine;
    /**
     * Every span built for this item shares this one clickable unit, and a tap on the mentioned
     * nickname reports model.atUser rather than the reviewer.
     */
    private SpecialClickableUnit mSpecialClickableUnit = new SpecialClickableUnit(new OnClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            onClickAtUser(model, position, model.atUser);
        }
    });

    @Override
    public int getLayoutResId() {
        return R.layout.share_detail_list_item;
    }

    /**
     * Avatar taps pass the reviewer straight to onClickUser, without the checks the name listener
     * makes.
     */
    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickUser(model, position, model.user);
        }
    };

    private OnNotFastClickListener mNameOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // When InterceptUtils.interceptAvatar() returns true, the tap is dropped before any
            // user check.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }
            // A null reviewer is ignored, and so is a reviewer whose uid equals the logged-in
            // account's uid, so tapping one's own review does not call onClickReview.
            if (model.user != null && model.user.uid != AccountManager.getInstance().getLoginAccount().getUid()) {
                onClickReview(model, position, model.user);
            }
        }
    };

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        commentIcon = (UserAvatarView) root.findViewById(R.id.comment_icon);
        commentName = (TextView) root.findViewById(R.id.comment_user);
        commentContent = (TextView) root.findViewById(R.id.comment_content);
        commentTime = (TextView) root.findViewById(R.id.comment_time);
        commentLine = root.findViewById(R.id.line);
        // Names are capped at the screen width minus 140dp; on a 1080-pixel screen where 140dp is
        // 420 pixels, the cap is 660 pixels.
        commentName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // These listeners are set once per view, but onUpdateViews later replaces the content
        // click listener with mNameOnClickListener whenever it binds a model that has a user.
        commentContent.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });

        commentContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning true marks the long press as consumed.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(AdoptMateReviewBean model, int position) {
        super.onUpdateViews(model, position);
        // A null model or reviewer returns before any view is touched, so the row keeps its
        // previous contents.
        if (model == null || model.user == null) {
            return;
        }

        commentIcon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
        commentName.setText(model.user.nickName);
        commentIcon.setOnClickListener(mIconOnClickListener);
        commentName.setOnClickListener(mNameOnClickListener);
        commentContent.setOnClickListener(mNameOnClickListener);

        // With a mentioned user, the text is built from the pet_text_186 string, then the coloured
        // clickable nickname, then " : " and the review content; without one, the content is shown
        // as is.
        if (model.atUser != null) {
            SimplifySpanBuild spanBuild = new SimplifySpanBuild(BaseApplication.app, commentContent);
            spanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_186));
            spanBuild.appendSpecialUnit(new SpecialTextUnit(model.atUser.nickName)
                    .setSpecialClickableUnit(mSpecialClickableUnit)
                    .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
            spanBuild.appendNormalText(" : " + model.content);
            commentContent.setText(spanBuild.build());
        } else {
            commentContent.setText(model.content);
        }
        // The time is set on every bind that passes the null checks, with no range check on
        // reviewTime.
        commentTime.setText(PetTimeUtils.timeFormat(model.reviewTime));
    }

    @Override
    public void onClickItem(AdoptMateReviewBean model, int position) {
    }

    @Override
    public void onLongClickItem(AdoptMateReviewBean model, int position) {
    }

    public abstract void onClickUser(AdoptMateReviewBean model, int position, UserBean user);
    public abstract void onClickReview(AdoptMateReviewBean model, int position, UserBean user);
    public abstract void onClickAtUser(AdoptMateReviewBean model, int position, UserBean atUser);
}
