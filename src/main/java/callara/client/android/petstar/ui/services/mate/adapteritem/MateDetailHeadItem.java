/*
 * Builds the header row of a mate detail list. It holds an image carousel, a pet info panel and a
 * review-count line, drawn from the content layout it returns to the WithLoadingViewHeadItem base.
 * onBindViews finds the views and onSetViews wires the info panel's click callbacks. onUpdateViews
 * then fills them from the detail bean and review count that a subclass supplies. The subclass
 * also provides the activity and handles every click, and outside code can stop and start the
 * carousel's paging through stopViewpagerScroll and startViewpagerScroll.
 */
package callara.client.android.petstar.ui.services.mate.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.services.mate.MatePetInfoView;
import callara.client.android.uilibrary.publicview.ScrollImageView;

public abstract class MateDetailHeadItem extends WithLoadingViewHeadItem {
    private ScrollImageView mScrollImageView;
    private MatePetInfoView mMatePetInfoView;
    private TextView mCommentCountView;

    public MateDetailHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.mate_detail_head;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mScrollImageView = (ScrollImageView) root.findViewById(R.id.scroll_imgview);
        mMatePetInfoView = (MatePetInfoView) root.findViewById(R.id.matePetInfoView);
        mCommentCountView = (TextView) root.findViewById(R.id.text_line_text_view);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Each of the five panel callbacks is passed unchanged to the matching abstract method, so
        // subclasses handle clicks without touching MatePetInfoView.
        mMatePetInfoView.setOnViewClickListener(new MatePetInfoView.OnViewClickListener() {
            @Override
            public void onCollect() {
                MateDetailHeadItem.this.onCollect();
            }

            @Override
            public void onComment() {
                MateDetailHeadItem.this.onComment();
            }

            @Override
            public void onShare() {
                MateDetailHeadItem.this.onShare();
            }

            @Override
            public void onClickPet() {
                MateDetailHeadItem.this.onClickPet();
            }

            @Override
            public void onClickPublishUser() {
                MateDetailHeadItem.this.onClickPublishUser();
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        GetMateDetailBean getMateDetailBean = getMateDetailBean();
        // Nothing is updated unless the bean, its mateInfo and its image list are all present;
        // otherwise the views keep whatever they showed before.
        if (getMateDetailBean != null && getMateDetailBean.mateInfo != null && getMateDetailBean.mateInfo.imageUrls != null) {
            // For example, a count of 3 shows "3" followed by the pet_text_320 string, while a
            // count of zero or less hides the line.
            if (getReviewCount() > 0) {
                mCommentCountView.setVisibility(View.VISIBLE);
                mCommentCountView.setText(getReviewCount() + PetStringUtil.getString(R.string.pet_text_320));
            } else {
                mCommentCountView.setVisibility(View.GONE);
            }
            // getActivity() is handed to the carousel along with the image URLs.
            mScrollImageView.bindData(getMateDetailBean.mateInfo.imageUrls, getActivity());
            mMatePetInfoView.bindView(getMateDetailBean);
        }
    }

    public abstract Activity getActivity();
    public abstract void onCollect();
    public abstract void onComment();
    public abstract void onShare();
    public abstract void onClickPet();
    public abstract void onClickPublishUser();
    @Override
    public void onClickLoadFailView() {

    }
    public abstract GetMateDetailBean getMateDetailBean();

    public abstract int getReviewCount();

    @Override
    public int getLoadingViewHeight() {
        // Zero is reported to the base class as the loading view height.
        return 0;
    }

    /**
     * Both scroll controls delegate to the carousel and need onBindViews to have run first, since
     * mScrollImageView is null before that.
     */
    public void stopViewpagerScroll() {
        mScrollImageView.stopViewpagerScroll();
    }

    public void startViewpagerScroll() {
        mScrollImageView.startViewpagerScroll();
    }
}
