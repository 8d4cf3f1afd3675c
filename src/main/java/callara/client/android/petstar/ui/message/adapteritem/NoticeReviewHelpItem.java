/*
 * Renders one review-help notice row with the sender's name, avatar and time, a label line, an
 * optional reply and a quoted text. onUpdateViews uses the payload's numeric type to pick which
 * label string and which payload field fill the quote, and it shows or hides the reply view to
 * match. Avatar taps go through a click-throttling listener to the abstract onClickIcon, which
 * subclasses implement, while the item and long-click hooks do nothing. The views are looked up in
 * onBindViews, which must run before any update.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeReviewHelpBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class NoticeReviewHelpItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public TextView review;
    public TextView quote;

    /**
     * It forwards only taps on the avatar, passing the model held at click time.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v == icon) {
                onClickIcon(model);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_review_help;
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

        // This leaves 200dp of the screen width for the other views. For example, 1080px at 3x
        // density gives the name at most 480px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200));
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        UserBean user = model.getUserBean();
        if (user != null) {
            name.setText(user.nickName);
            icon.setImageURI(user.getBigIconUri(), user.isAuthFlag(), user.isAuthFlagSpecial());
            time.setText(PetTimeUtils.timeFormat(model.getTime()));
        }
        NoticeReviewHelpBean noticeReviewHelpBean = model.getReviewHelpNoticeBean();
        if (noticeReviewHelpBean != null) {

            // Types 1 and 2 both show the reply but quote different fields: type 1 quotes the
            // title and type 2 quotes the content.
            if (noticeReviewHelpBean.type == 1) {
                content.setText(PetStringUtil.getString(R.string.pet_text_428));
                review.setText(noticeReviewHelpBean.reply);
                // Visibility is restored explicitly because a type-3 update hides this view.
                review.setVisibility(View.VISIBLE);
                quote.setText(noticeReviewHelpBean.title);
            } else if (noticeReviewHelpBean.type == 2) {
                content.setText(PetStringUtil.getString(R.string.pet_text_1080));
                review.setText(noticeReviewHelpBean.reply);
                review.setVisibility(View.VISIBLE);
                quote.setText(noticeReviewHelpBean.content);
            } else if (noticeReviewHelpBean.type == 3) {
                // Type 3 has no reply, so the review view is hidden and only the content is
                // quoted. Any other type value sets none of the three views and leaves their
                // earlier text and visibility as they were.
                content.setText(PetStringUtil.getString(R.string.pet_text_936));
                review.setVisibility(View.GONE);
                quote.setText(noticeReviewHelpBean.content);
            }
        }
    }

    public abstract void onClickIcon(NoticeModel model);

    @Override
    public void onClickItem(NoticeModel model, int position) {

    }

    @Override
    public void onLongClickItem(NoticeModel model, int position) {

    }
}
