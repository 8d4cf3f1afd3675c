/*
 * A horizontal strip of category tags in a RecyclerView, with an arrow image that shows when more
 * tags lie beyond the screen. updateData fills the adapter only while it is empty and scrolls to
 * the current category. Tapping a tag makes it the selection, rebinds every item so only that tag
 * is selected, scrolls near it and informs the OnClickTagListener. Scroll callbacks and taps call
 * canScrollHorizontally, which compares the summed tag widths with the screen width, to hide the
 * arrow or to start its in or out animation. The selected category id is shared between this view
 * and the adapter's items.
 */
package callara.client.android.uilibrary.publicview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.petstar.ui.news.adapteritem.NewsChildCateItem;
import callara.client.android.petstar.ui.shares.SharesUtil;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

import yourpet.client.android.R;

public class NewsHorizonTagLableView extends RelativeLayout {

    private RecyclerView mRecyclerView;
    private ImageView mImgSubArror;
    private TagAdapter mTagAdapter;

    /**
     * Category id of the selected tag. Each item compares its categoryId with it when bound. It
     * stays 1 until updateData or a tap changes it.
     */
    private int mSelCateId = 1;
    /**
     * Cached sum of child widths. It is stored once known and never reset, so later data changes
     * keep the first value.
     */
    private int mRecyclerViewAllChildWidth = 0;

    /**
     * Optionally supplied by a constructor. When it is null, initView uses the context's inflater.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Both animators are created on first use through SharesUtil and reused afterwards. Each
     * animation method cancels the other animator before starting its own.
     */
    private ObjectAnimator mLefInAnim;
    private ObjectAnimator mRightOutAnim;

    private OnClickTagListener mOnClickTagListener;

    public NewsHorizonTagLableView(Context context) {
        super(context);
        initView();
    }

    public NewsHorizonTagLableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The inflater is stored before initView runs, because initView reads it.
     */
    public NewsHorizonTagLableView(Context context, AttributeSet attrs, int defStyle, LayoutInflater mLayoutInflater) {
        super(context, attrs, defStyle);
        this.mLayoutInflater = mLayoutInflater;
        initView();
    }

    public NewsHorizonTagLableView(Context context, AttributeSet attrs, LayoutInflater mLayoutInflater) {
        super(context, attrs);
        this.mLayoutInflater = mLayoutInflater;
        initView();
    }

    public NewsHorizonTagLableView(Context context, LayoutInflater mLayoutInflater) {
        super(context);
        this.mLayoutInflater = mLayoutInflater;
        initView();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    private void initView() {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(getContext());
        }
        mLayoutInflater.inflate(R.layout.layout_horizon_view_news_sub_tag, this);
        mImgSubArror = (ImageView) findViewById(R.id.img_sub_tag_arrow);
        Drawable drawable = SkinManager.getInstance().getDrawableByName("skin_ic_news_sub_arrow");
        if (drawable != null) {
            mImgSubArror.setImageDrawable(drawable);
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.horizontal_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 0,
                R.drawable.divider_hori_7));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Created with no data. updateData fills it later.
        mTagAdapter = new TagAdapter(null);
        mRecyclerView.setAdapter(mTagAdapter);
        // When scrolling changes state, the arrow is hidden if the tags fit on screen. Otherwise
        // the in animation runs when the last item is not fully visible. The item count includes
        // the head item; for example, with 6 tags and the head there are 7 items, so the animation
        // runs unless position 6 is fully visible.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!canScrollHorizontally()) {
                    mImgSubArror.setVisibility(GONE);
                } else {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    int lastVisiblePosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastVisiblePosition < mTagAdapter.getItemCount() - 1) {
                        leftInAnim();
                    }
                }
            }

            // Only a scroll of more than 2 px toward the end, while the arrow is visible, starts
            // its out animation.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!canScrollHorizontally()) {
                    mImgSubArror.setVisibility(GONE);
                } else {
                    if (mImgSubArror.getVisibility() == View.VISIBLE && dx > 2) {
                        rightOutAnim();
                    }
                }
            }
        });
    }

    public void onCheckData() {

    }

    /**
     * Delegates cleanup to the adapter.
     */
    public void release() {
        if (mTagAdapter != null) {
            mTagAdapter.release();
        }
    }

    /**
     * Fewer than two tags always gives false. Once a total width is cached, it alone decides the
     * result. For example, on a 1080 px screen, three laid-out items of 400 px with a fourth not
     * laid out give 1200 > 1080, so the result is true and 1200 is cached. Two laid-out items
     * totalling 800 give false without caching, and the sum is computed again on the next call. If
     * an exception occurs, the cached width decides, so 0 gives false.
     */
    private boolean canScrollHorizontally() {
        boolean canScrollHorizontally = true;
        if (mRecyclerView == null || mTagAdapter == null || mTagAdapter.getDataCount() < 2) {
            canScrollHorizontally = false;
            return canScrollHorizontally;
        } else {
            try {
                if (mRecyclerViewAllChildWidth > 0) {
                    canScrollHorizontally = mRecyclerViewAllChildWidth > ScreenUtils.getScreenWidth(getContext());
                    return canScrollHorizontally;
                }
                int allChildWidth = 0;
                boolean allMeasured = true;
                for (int i = 0; i < mTagAdapter.getItemCount(); i++) {
                    // Sums the width of each item at position i. An item not laid out adds 0, and
                    // the total is cached only when complete or already wider than the screen.
                    View child = mRecyclerView.getLayoutManager().findViewByPosition(i);
                    int childWidth = 0;
                    if (child != null) {
                        childWidth = mRecyclerView.getLayoutManager().getDecoratedMeasuredWidth(child);
                    } else {
                        allMeasured = false;
                    }
                    allChildWidth += childWidth;
                }
                canScrollHorizontally = allChildWidth > ScreenUtils.getScreenWidth(getContext());
                if (allMeasured || canScrollHorizontally) {
                    mRecyclerViewAllChildWidth = allChildWidth;
                }
                return canScrollHorizontally;
            } catch (Exception e) {
                e.printStackTrace();
            }
            canScrollHorizontally = mRecyclerViewAllChildWidth > ScreenUtils.getScreenWidth(getContext());
        }
        return canScrollHorizontally;
    }

    /**
     * Cancels the out animation, makes the arrow visible and starts the in animation unless it is
     * already running.
     */
    private void leftInAnim() {
        if(mRightOutAnim != null){
            mRightOutAnim.cancel();
        }
        mImgSubArror.setVisibility(VISIBLE);
        if (mLefInAnim == null) {
            mLefInAnim = SharesUtil.getLeftInAnimator(mImgSubArror);
        } else {
            if (!mLefInAnim.isRunning()) {
                mLefInAnim.start();
            }
        }
    }

    /**
     * Cancels the in animation and starts the out animation unless it is already running.
     */
    private void rightOutAnim() {
        if(mLefInAnim != null){
            mLefInAnim.cancel();
        }
        if (mRightOutAnim == null) {
            mRightOutAnim = SharesUtil.getRightOutAnimator(mImgSubArror);
        } else {
            if (!mRightOutAnim.isRunning()) {
                mRightOutAnim.start();
            }
        }
    }

    /**
     * The first and last data positions scroll to themselves. For inner positions, the target
     * moves one step past the selection, away from the middle of the visible range, so a
     * neighbouring tag comes into view. For example, with items 2 to 6 visible, the middle is 4,
     * so selecting 5 scrolls to 6 and selecting 3 scrolls to 2.
     */
    private void scrollToSelPosition(int selPosition) {
        int releYPos = selPosition;
        if (selPosition == 0 || selPosition == mTagAdapter.getDataCount() - 1) {
            releYPos = selPosition;
        } else {
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int first = mLayoutManager.findFirstVisibleItemPosition();
            int last = mLayoutManager.findLastVisibleItemPosition();
            int middle = (last + first) / 2;
            if (selPosition > middle) {
                releYPos = selPosition + 1;
            } else {
                releYPos = selPosition - 1;
            }
        }
        mRecyclerView.getLayoutManager().scrollToPosition(releYPos);
    }

    /**
     * Has an effect only while the adapter is empty and the list is non-empty, so later calls are
     * ignored. mSelCateId is set before setData so the first bind already selects the right tag.
     * The arrow is shown here, and later scroll callbacks hide it if the tags fit on screen.
     */
    public void updateData(List<NewsCatesBean> childCateList, int currCateId) {
        if (childCateList != null && !childCateList.isEmpty() && mTagAdapter.isDataEmpty()) {
            mSelCateId = currCateId;
            mTagAdapter.setData(childCateList);
            scroolToPosition(childCateList, currCateId);
            mImgSubArror.setVisibility(VISIBLE);
        }
    }

    /**
     * Scrolls to the first tag whose categoryId matches. If none matches, there is no scroll.
     */
    private void scroolToPosition(@NonNull List<NewsCatesBean> childCateList, int currCateId) {
        for (int i = 0; i < childCateList.size(); i++) {
            if (childCateList.get(i).categoryId == currCateId) {
                scrollToSelPosition(i);
                break;
            }
        }
    }

    public void setOnClickTagListener(OnClickTagListener onClickTagListener) {
        this.mOnClickTagListener = onClickTagListener;
    }

    public interface OnClickTagListener {
        void onClickItem(int position, NewsCatesBean model);
    }

    private class TagAdapter extends CommonRcvAdapter<NewsCatesBean> {

        protected TagAdapter(List<NewsCatesBean> data) {
            super(data);
        }

        /**
         * A head item using an empty layout is added only when there is data.
         */
        @Override
        public boolean hasHeadView() {
            return !isDataEmpty();
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new AdapterHeadItem(NewsHorizonTagLableView.this.getContext(),
                    NewsHorizonTagLableView.this.mRecyclerView) {

                @Override
                public int getLayoutResId() {
                    return R.layout.empty_view;
                }

            };
        }

        @Override
        public AdapterItem<NewsCatesBean> onCreateItem(int itemViewType) {

            NewsChildCateItem newsCateItem = new NewsChildCateItem() {

                @Override
                public void onUpdateViews(NewsCatesBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Marks the tag selected only when it holds the current category id.
                    tvTag.setSelected(model.categoryId == mSelCateId);
                }

                @Override
                public void onClickItem(NewsCatesBean model, int position) {
                    super.onClickItem(model, position);
                    // A tap on the already-selected tag does nothing. notifyDataSetChanged rebinds
                    // every item so the previous selection is cleared.
                    if (model != null && mSelCateId != model.categoryId) {
                        mSelCateId = model.categoryId;
                        TagAdapter.this.notifyDataSetChanged();
                        scrollToSelPosition(position);
                        if (mOnClickTagListener != null) {
                            mOnClickTagListener.onClickItem(position, model);
                        }
                        // The arrow is shown when the tapped position is more than two from the
                        // end and hidden otherwise. For example, with 8 tags, tapping position 5
                        // shows it (5 < 6), and tapping 6 or 7 hides it.
                        if (canScrollHorizontally()) {
                            if (position < mTagAdapter.getDataCount() - 2) {
                                if (mImgSubArror.getVisibility() == View.GONE) {
                                    leftInAnim();
                                }
                            } else {
                                if (mImgSubArror.getVisibility() == View.VISIBLE) {
                                    rightOutAnim();
                                }
                            }
                        }
                    }
                }
            };
            return newsCateItem;
        }

    }

}
