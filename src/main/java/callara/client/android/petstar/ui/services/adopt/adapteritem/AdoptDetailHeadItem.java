/*
 * Renders the header of an adopt detail screen inside a RecyclerView: an image pager, a pet info
 * panel and a review-count line, placed in the content layout of WithLoadingViewHeadItem.
 * onBindViews finds the three views, onSetViews routes the info panel's five click callbacks to
 * abstract methods, and onUpdateViews pulls its data from getAdoptDetailBean, getReviewCount and
 * getActivity, all supplied by a subclass. The hosting screen can stop and restart the pager's
 * scrolling through stopViewpagerScroll and startViewpagerScroll.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.services.adopt.AdoptPetInfoView;
import callara.client.android.uilibrary.publicview.ScrollImageView;

public abstract class AdoptDetailHeadItem extends WithLoadingViewHeadItem{

    private ScrollImageView mScrollImageView;
    private AdoptPetInfoView mAdoptPetInfoView;
    private TextView mCommentCountView;

    public AdoptDetailHeadItem(Context context, RecyclerView recyclerView){
        super(context, recyclerView);
    }


    @Override
    public int getContentLayoutResId() {
        return R.layout.adopt_detail_head;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mScrollImageView = (ScrollImageView) itemView.findViewById(R.id.scroll_imgview);
        mAdoptPetInfoView = (AdoptPetInfoView) itemView.findViewById(R.id.adoptPetInfoView);
        mCommentCountView =(TextView) itemView.findViewById(R.id.text_line_text_view);
    }

    public abstract void onCollect();
    public abstract void onComment();
    public abstract void onShare();
    public abstract void onClickPet();
    public abstract void onClickPublishUser();
    public abstract GetAdoptDetailBean getAdoptDetailBean();
    public abstract int getReviewCount();
    public abstract Activity getActivity();

    @Override
    public void onSetViews() {
        super.onSetViews();

        // Each panel callback forwards to the outer method of the same name through
        // AdoptDetailHeadItem.this. This qualifier is needed because the anonymous listener
        // declares methods with identical names, and a plain call would invoke itself.
        mAdoptPetInfoView.setOnViewClickListener(new AdoptPetInfoView.OnViewClickListener() {
            @Override
            public void onCollect() {
                AdoptDetailHeadItem.this.onCollect();
            }

            @Override
            public void onComment() {
                AdoptDetailHeadItem.this.onComment();
            }

            @Override
            public void onShare() {
                AdoptDetailHeadItem.this.onShare();
            }

            @Override
            public void onClickPet() {
                AdoptDetailHeadItem.this.onClickPet();
            }

            @Override
            public void onClickPublishUser() {
                AdoptDetailHeadItem.this.onClickPublishUser();
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        GetAdoptDetailBean adoptDetailBean = getAdoptDetailBean();
        // Nothing is bound unless the bean, its adoptInfo and its image list all exist, so partial
        // data leaves the pager, the info panel and the review line untouched.
        if (adoptDetailBean == null || adoptDetailBean.adoptInfo == null || adoptDetailBean.adoptInfo.imageUrls == null) {
            return;
        }
        // A positive count is shown with a string resource appended: 3 reviews gives "3" followed
        // by that resource's text. Zero or a negative count hides the line.
        if (getReviewCount() > 0) {
            mCommentCountView.setVisibility(View.VISIBLE);
            mCommentCountView.setText(getReviewCount() + PetStringUtil.getString(R.string.pet_text_320));
        }else{
            mCommentCountView.setVisibility(View.GONE);
        }
        // The pager is given the activity along with the image URLs.
        mScrollImageView.bindData(adoptDetailBean.adoptInfo.imageUrls,getActivity());
        mAdoptPetInfoView.bindView(adoptDetailBean);
    }

    @Override
    public void onClickLoadFailView() {

    }

    @Override
    public int getLoadingViewHeight() {
        return 0;
    }

    /**
     * Both methods delegate to the pager, so they need onBindViews to have run and assigned
     * mScrollImageView first.
     */
    public void stopViewpagerScroll(){
        mScrollImageView.stopViewpagerScroll();
    }

    public void startViewpagerScroll(){
        mScrollImageView.startViewpagerScroll();
    }
}
