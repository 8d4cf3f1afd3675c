/*
 * Binds one expert-help comment-notification row. onBindViews finds the avatar, name, time and
 * three text views and routes avatar and name clicks to a shared listener. onUpdateViews then
 * writes the user header and, from the expert-help sub-bean, a heading, the reply and a quoted
 * line, with no check of model.type. Subclasses decide what onClickIcon does.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.bean.UserExpertHelpCommentBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class CommentMessageReviewExpertHelpItem extends AdapterItem<UserCommentBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public TextView review;
    public TextView quote;

    @Override
    public int getLayoutResId() {
        return R.layout.comment_list_item_review_expert_help;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        review = (TextView) root.findViewById(R.id.review);
        quote = (TextView) root.findViewById(R.id.quote);

        // Same width cap as the other comment items: screen width minus 220 dp.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 220));
        name.setOnClickListener(mOnClickListener);
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(UserCommentBean model, int position) {
        super.onUpdateViews(model, position);

        UserBean userBean = model.user;
        if (userBean != null) {
            name.setText(userBean.nickName);
            icon.setImageURI(userBean.getBigIconUri(), userBean.isAuthFlag(), userBean.isAuthFlagSpecial());
        }

        UserExpertHelpCommentBean userExpertHelpCommentBean = model.getUserExpertHelpCommentBean();
        // When the sub-bean is null, content, review, quote and time all keep their previous
        // values.
        if (userExpertHelpCommentBean != null) {
            // reviewType 1 quotes the bean's title under the help heading, while reviewType 2
            // quotes its content under the reply heading. Both show the reply. Any other value
            // changes only the time.
            if (userExpertHelpCommentBean.reviewType == 1) {
                content.setText(PetStringUtil.getString(R.string.help_comment_message_title));
                review.setText(userExpertHelpCommentBean.reply);
                review.setVisibility(View.VISIBLE);
                quote.setText(userExpertHelpCommentBean.title);
            } else if (userExpertHelpCommentBean.reviewType == 2) {
                content.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                review.setText(userExpertHelpCommentBean.reply);
                review.setVisibility(View.VISIBLE);
                quote.setText(userExpertHelpCommentBean.content);
            }

            time.setText(PetTimeUtils.timeFormat(userExpertHelpCommentBean.createTime));
        }
    }

    /**
     * Whole-row clicks and long presses do nothing here.
     */
    @Override
    public void onClickItem(UserCommentBean model, int position) {
    }

    @Override
    public void onLongClickItem(UserCommentBean model, int position) {
    }

    public abstract void onClickIcon(UserCommentBean model);

    /**
     * Only the avatar and nickname get this listener, so both of them report the current model
     * through onClickIcon.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v == icon || v == name) {
                onClickIcon(model);
            }
        }
    };
}
