/*
 * Renders a section header in the review list, styling its label by the bound bean's tag. The
 * hot-review tag gets its own background, icon and text, and also hides the top line. The
 * latest-review tag gets a different background, icon and title. Any other tag leaves the views as
 * they were last set.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public class NewsTagItem extends AdapterItem<NewsReviewBean> {

    public TextView mTagTextView;
    public View headLine;

    @Override
    public int getLayoutResId() {
        return R.layout.new_detail_hot_tag_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mTagTextView = (TextView) itemView.findViewById(R.id.tv_tag);
        headLine = itemView.findViewById(R.id.head_line);
    }

    @Override
    public void onUpdateViews(NewsReviewBean newsReviewBean, int position) {
        super.onUpdateViews(newsReviewBean, position);
        // Only the hot-review header hides headLine. The latest-review branch never changes
        // headLine's visibility, so it stays as the layout or an earlier bind left it.
        if (newsReviewBean.tag == NewsReviewBean.TAG_HOT_REVIEW) {
            headLine.setVisibility(View.GONE);
            mTagTextView.setBackgroundResource(R.drawable.help_detail_line_separation_hot);
            // The icon goes on the left, at its intrinsic size, with nothing on the other sides.
            mTagTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.help_detail_line_separation_hot_icon), null, null, null);
            mTagTextView.setText(BaseApplication.app.getText(R.string.hot_review));
        } else if (newsReviewBean.tag == NewsReviewBean.TAG_LATEST_REVIEW) {
            mTagTextView.setBackgroundResource(R.drawable.help_detail_line_separation_expert);
            mTagTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.ic_new), null, null, null);
            mTagTextView.setText(PetStringUtil.getString(R.string.party_new_review_title));
        }
    }

    /**
     * Tapping a header does nothing.
     */
    @Override
    public void onClickItem(NewsReviewBean bean, int position) {

    }

    @Override
    public void onLongClickItem(NewsReviewBean model, int position) {

    }

}
