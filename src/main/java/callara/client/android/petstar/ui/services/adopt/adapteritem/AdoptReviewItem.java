/*
 * Binds an AdoptMateReviewBean to one review row on the adopt detail screen: the avatar, nickname,
 * content and time. When the review replies to another user, onUpdateViews builds the content as a
 * span string in which the replied user's nickname is a colored, clickable unit. The listeners
 * declared as fields read the base item's model and position fields when a click arrives, so they
 * act on whatever review the row shows at that moment. Subclasses receive these events through
 * onClickReview, onClickUser and onClickAtUser, while onClickItem and onLongClickItem are empty
 * here.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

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

/**
 * Function: 领养详情评论列表Item
 */

public abstract class AdoptReviewItem extends AdapterItem<AdoptMateReviewBean> {
    public UserAvatarView commentIcon;
    public TextView commentName;
    public TextView commentContent;
    public TextView commentTime;
    public View commentLine;

    @Override
    public int getLayoutResId() {
        return R.layout.share_detail_list_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        commentIcon = (UserAvatarView) itemView.findViewById(R.id.comment_icon);
        commentName = (TextView) itemView.findViewById(R.id.comment_user);
        commentContent = (TextView) itemView.findViewById(R.id.comment_content);
        commentTime = (TextView) itemView.findViewById(R.id.comment_time);
        commentLine = itemView.findViewById(R.id.line);

        // Caps the nickname width at the screen width minus 140dp. For example, on a 1080px-wide
        // screen with a density of 3 this gives 1080 - 420 = 660px.
        commentName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140.0F));
    }

    @Override
    public void onUpdateViews(AdoptMateReviewBean model, int position) {
        super.onUpdateViews(model, position);
        // A null model or a null user leaves every view and listener as it was for this bind.
        if (model == null || model.user == null) {
            return;
        }
        commentIcon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
        commentName.setText(model.user.nickName);
        // The same name listener is attached to both the nickname and the content, so tapping
        // either one runs the same login and self check.
        commentIcon.setOnClickListener(mIconOnClickListener);
        commentName.setOnClickListener(mNameOnClickListener);
        commentContent.setOnClickListener(mNameOnClickListener);
        if (model.atUser != null) {
            SimplifySpanBuild stringBuilder = new SimplifySpanBuild(BaseApplication.app, commentContent);
            // Reply form: a leading string resource, then the replied user's nickname in the
            // c507daf color wired to mSpecialClickableUnit, then " : " and the content. For
            // content "hi", the result is that prefix, the nickname, and " : hi".
            stringBuilder.appendNormalText(PetStringUtil.getString(R.string.pet_text_186));
            stringBuilder.appendSpecialUnit(new SpecialTextUnit(model.atUser.nickName).setSpecialClickableUnit(mSpecialClickableUnit).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
            stringBuilder.appendNormalText(" : " + model.content);
            commentContent.setText(stringBuilder.build());
        } else {
            commentContent.setText(model.content);
        }
        commentTime.setText(PetTimeUtils.timeFormat(model.reviewTime));
    }

    @Override
    public void onClickItem(AdoptMateReviewBean model, int position) {
    }

    /**
     * A single clickable unit is shared across binds. It reads model.atUser only when tapped, so
     * it reports the replied user of the review currently bound.
     */
    private SpecialClickableUnit mSpecialClickableUnit = new SpecialClickableUnit(new OnClickableSpanListener() {

        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            onClickAtUser(model, position, model.atUser);
        }
    });

    @Override
    public void onSetViews() {
        super.onSetViews();

        // Taps go through OnNotFastClickListener. The long-click handler returns true, so Android
        // treats the event as consumed and does not also fire a click.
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
                return true;
            }
        });
    }

    /**
     * Avatar taps pass the review's author straight to onClickUser, with neither the intercept
     * check nor the self check that the name listener applies.
     */
    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View view) {
            onClickUser(model, position, model.user);
        }
    };

    private OnNotFastClickListener mNameOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            // When InterceptUtils.interceptAvatar() returns true, the tap ends here and no
            // callback fires.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }
            // onClickReview fires only for reviews written by someone other than the logged-in
            // account; tapping one's own review does nothing.
            if (model.user != null && model.user.uid != AccountManager.getInstance().getLoginAccount().getUid()) {
                onClickReview(model, position, model.user);
            }
        }
    };

    public abstract void onClickReview(AdoptMateReviewBean model, int position, UserBean user);

    public abstract void onClickUser(AdoptMateReviewBean model, int position, UserBean user);

    public abstract void onClickAtUser(AdoptMateReviewBean model, int position, UserBean user);

    @Override
    public void onLongClickItem(AdoptMateReviewBean model, int position) {
    }
}
