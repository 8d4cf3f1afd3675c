/*
 * Binds one party review row: the author's avatar, name and city, the floor number, time, like
 * count and state, and the review text. When the review targets another user, the text gains a
 * clickable name. onBindViews caches the views, onSetViews attaches the shared listeners, and
 * onUpdateViews refreshes the contents for each model. The field listeners read the inherited
 * model at tap time, so they act on the current binding. Every user action goes to an abstract
 * callback, and subclasses decide whether the "new" and "hot" separator layouts appear.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class PartyReviewItem extends AdapterItem<PartyReviewBean> {
    public UserAvatarView icon;//头像
    public TextView name;//姓名
    public TextView floor;//楼层
    public TextView time;//评论时间
    public TextView city;//城市
    public TextView like;//喜欢
    public TextView receiveButton;
    public TextView receiveContent;
    public int type = 0;
    public View rootView;
    public View bottomLine;
    /**
     * These separators are visible only when the matching abstract query returns true. Both are
     * hidden at the start of every bind.
     */
    private LinearLayout separationNewView;
    private LinearLayout separationHotView;


    /**
     * A long press on the review text goes to onLongClickContent. Returning true stops the release
     * from also firing the text's tap listener.
     */
    private View.OnLongClickListener mContentLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            onLongClickContent(model);
            return true;
        }
    };

    private View.OnClickListener mContentClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            onClickContent(model);
        }
    };
    /**
     * The reply, avatar and like listeners are created once and shared across rebinds. Each passes
     * the currently bound model to its abstract callback.
     */
    private OnNotFastClickListener mClickReplyListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickReply(model);

        }
    };
    private OnNotFastClickListener mClickIconListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickIcon(model);

        }
    };

    private OnNotFastClickListener mClickLikeListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickLike(model);

        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.item_moments_post_review_detail_list;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        rootView = (view.findViewById(R.id.rl_layout));
        // The background is set once, when the views are bound, rather than on every update.
        rootView.setBackgroundResource(R.color.f4f4f4);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.name);
        floor = (TextView) view.findViewById(R.id.floor);
        time = (TextView) view.findViewById(R.id.time);
        city = (TextView) view.findViewById(R.id.city);
        like = (TextView) view.findViewById(R.id.like);
        receiveButton = (TextView) view.findViewById(R.id.receive_button);
        receiveContent = (TextView) view.findViewById(R.id.receive_content);
        bottomLine = view.findViewById(R.id.line);
        separationNewView = (LinearLayout) view.findViewById(R.id.line_separation_new);
        separationHotView = (LinearLayout) view.findViewById(R.id.line_separation_hot);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Caps the name at the screen width minus 140dp. On a 1080 px screen at density 3, that is
        // 1080 − 420 = 660 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        receiveContent.setOnClickListener(mContentClickListener);
        receiveContent.setOnLongClickListener(mContentLongClickListener);
        receiveButton.setOnClickListener(mClickReplyListener);
        icon.setOnClickListener(mClickIconListener);
        like.setOnClickListener(mClickLikeListener);
    }

    @Override
    public void onUpdateViews(final PartyReviewBean model, int position) {
        super.onUpdateViews(model, position);
        // Both separators are hidden first and then shown only on request, so a recycled row does
        // not keep another position's separator. Both may show at once.
        setLineViewGone();
        if (isShowSeparationNewLine()) {
            separationNewView.setVisibility(View.VISIBLE);
        }
        if (isShowSeparationHotLine()) {
            separationHotView.setVisibility(View.VISIBLE);
        }
        // With no user, avatar, name and city are cleared, so the previously bound row's author
        // does not stay.
        if (model.user != null) {
            icon.setImageURI(model.user.getBigIconUri(), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
            name.setText(model.user.getDisplayName());
            // The city shows only with a non-empty name and a positive id. An id of 0 or less
            // hides it even when a name is present.
            if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
                city.setText(model.user.cityName);
                city.setVisibility(View.VISIBLE);
            } else {
                city.setVisibility(View.GONE);
            }
        } else {
            icon.setImageURI(null, false, false);
            name.setText("");
            city.setVisibility(View.GONE);
        }
        // The cell number is joined directly to a localized suffix string, with no separator
        // added.
        floor.setText(model.cell + PetStringUtil.getString(R.string.pet_text_232));
        time.setText(PetTimeUtils.timeFormat(model.reviewTime));
        // The count goes into a resource format template. The selected state is set on every bind,
        // so a recycled row does not keep another review's like state.
        like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), model.likeCount));
        like.setSelected(model.isLike());
        // Plain content is shown when there is no target or its uid is 0. Otherwise the text is
        // built as a prefix string, the clickable nickname, " : ", and the content in black.
        if (model.atUser == null || model.atUser.uid == 0) {
            receiveContent.setText(model.content);
        } else {
            SimplifySpanBuild spanBuild = new SimplifySpanBuild(BaseApplication.app, receiveContent);
            spanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_186));
            // This span listener is created on each bind and captures the final model parameter,
            // so it reports the model passed to this call rather than reading the field.
            spanBuild.appendSpecialUnit(new SpecialTextUnit(model.atUser.nickName).setSpecialClickableUnit(new SpecialClickableUnit(new OnClickableSpanListener() {
                @Override
                public void onSafeClickNotFast(TextView textView, String url) {
                    onClickUser(model, model.atUser);
                }
            }).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
            spanBuild.appendNormalText(" : ");
            spanBuild.appendSpecialUnit(new SpecialTextUnit(model.content).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black)));
            receiveContent.setText(spanBuild.build());
        }
    }


    private void setLineViewGone() {
        separationNewView.setVisibility(View.GONE);
        separationHotView.setVisibility(View.GONE);
    }

    @Override
    public void onClickItem(PartyReviewBean model, int position) {
    }

    @Override
    public void onLongClickItem(PartyReviewBean model, int position) {

    }

    /**
     * Called when the target user's name inside the review text is tapped.
     */
    public abstract void onClickUser(PartyReviewBean item, UserBean atUser);

    public abstract void onClickReply(PartyReviewBean item);

    public abstract void onClickIcon(PartyReviewBean item);

    public abstract void onClickLike(PartyReviewBean item);

    public abstract void onClickContent(PartyReviewBean item);

    public abstract void onLongClickContent(PartyReviewBean item);

    /**
     * Queried on every bind. Returning true makes the matching separator visible for this row.
     */
    public abstract boolean isShowSeparationNewLine();

    public abstract boolean isShowSeparationHotLine();
}
