/*
 * Binds one review-style comment-notification row for three UserCommentBean types: 4, 6 and 7,
 * each read from its own typed sub-bean. onBindViews finds the avatar, name, time, heading, reply
 * and quote views and routes avatar and name clicks to one listener. onUpdateViews writes the user
 * header, then fills the heading, reply and quote according to type and reviewType. Subclasses
 * implement onClickIcon; row clicks and long presses do nothing.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.bean.UserMomentsPostCommentBean;
import callara.client.android.library.bean.UserNewsCommentBean;
import callara.client.android.library.bean.UserPartyCommentBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class CommentMessageReviewItem extends AdapterItem<UserCommentBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public TextView review;
    public TextView quote;

    @Override
    public int getLayoutResId() {
        return R.layout.comment_list_item_review_moments_post;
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

        // Width cap of screen width minus 220 dp. For example, 1080 px minus a 660 px conversion
        // leaves 420 px.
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

        // Type 4 reads the moments-post sub-bean, type 6 the news sub-bean and type 7 the party
        // sub-bean. Any other type updates only the user header.
        if (model.type == 4) {
            UserMomentsPostCommentBean userMomentsPostCommentBean = model.getUserMomentsPostCommentBean();
            if (userMomentsPostCommentBean != null) {
                // reviewType 1 quotes the post title under the moments heading, and reviewType 2
                // quotes its content under the reply heading. Other values leave the three text
                // views unchanged but still set the time.
                if (userMomentsPostCommentBean.reviewType == 1) {
                    content.setText(PetStringUtil.getString(R.string.moments_comment_message_title));
                    review.setText(userMomentsPostCommentBean.reply);
                    review.setVisibility(View.VISIBLE);
                    quote.setText(userMomentsPostCommentBean.title);
                } else if (userMomentsPostCommentBean.reviewType == 2) {
                    content.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                    review.setText(userMomentsPostCommentBean.reply);
                    review.setVisibility(View.VISIBLE);
                    quote.setText(userMomentsPostCommentBean.content);
                }

                time.setText(PetTimeUtils.timeFormat(userMomentsPostCommentBean.createTime));
            }
        } else if (model.type == 6) {
            UserNewsCommentBean userNewsCommentBean = model.getUserNewsCommentBean();
            if (userNewsCommentBean != null) {
                // Only reviewType 2 is displayed. Any other value blanks all three texts and hides
                // review, which matters because a recycled row may still hold a reply bound for an
                // earlier model.
                if (userNewsCommentBean.reviewType == 2) {
                    content.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                    review.setText(userNewsCommentBean.reply);
                    review.setVisibility(View.VISIBLE);
                    quote.setText(userNewsCommentBean.content);
                } else {
                    content.setText("");
                    review.setText("");
                    review.setVisibility(View.GONE);
                    quote.setText("");
                }

                // The time is set whatever the reviewType, as long as the sub-bean exists.
                time.setText(PetTimeUtils.timeFormat(userNewsCommentBean.createTime));
            }
        } else if (model.type == 7) {
            UserPartyCommentBean userNewsCommentBean = model.getUserPartyCommentBean();
            if (userNewsCommentBean != null) {
                // Same rule as the type 6 case, applied to the party sub-bean: show reviewType 2,
                // blank and hide otherwise.
                if (userNewsCommentBean.reviewType == 2) {
                    content.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                    review.setText(userNewsCommentBean.reply);
                    review.setVisibility(View.VISIBLE);
                    quote.setText(userNewsCommentBean.content);
                } else {
                    content.setText("");
                    review.setText("");
                    review.setVisibility(View.GONE);
                    quote.setText("");
                }

                time.setText(PetTimeUtils.timeFormat(userNewsCommentBean.createTime));
            }
        }
    }

    /**
     * Whole-row clicks and long presses are deliberately empty; only the header views react.
     */
    @Override
    public void onClickItem(UserCommentBean model, int position) {
    }

    @Override
    public void onLongClickItem(UserCommentBean model, int position) {
    }

    public abstract void onClickIcon(UserCommentBean model);

    /**
     * Attached only to the avatar and nickname, so each click it sees is forwarded with the model
     * to onClickIcon.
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
