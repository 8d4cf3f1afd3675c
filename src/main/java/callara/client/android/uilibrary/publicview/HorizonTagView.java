/*
 * Horizontal strip of tags in a RecyclerView, with a right-arrow image that slides in when more
 * tags lie off-screen and slides out as the user scrolls toward later tags. loadTagData fetches
 * the tag list for the logged-in account through ShareController and fills TagAdapter from either
 * the cached or the fresh result. onCheckData starts that load only while the adapter is empty.
 * mTagType holds the selected tag id: clicking another tag updates it, redraws the items, scrolls
 * a neighbour into view and notifies OnClickTagListener. Touch and scroll listeners report touch
 * state and drive the arrow animations, using a cached total content width to decide whether the
 * strip can scroll.
 */
package callara.client.android.uilibrary.publicview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.bean.TagListBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.ui.main.share.adapteritem.TagItem;
import callara.client.android.petstar.ui.shares.SharesUtil;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

import yourpet.client.android.R;

public class HorizonTagView extends RelativeLayout {

    /**
     * Built on first use and then reused; leftInAnim and rightOutAnim each cancel the other's
     * animator before running.
     */
    private ObjectAnimator mLefInAnim;
    private ObjectAnimator mRightOutAnim;

    /**
     * The request in flight, if any; each loadTagData call cancels it and replaces it.
     */
    private Controller mGetTagController;
    /**
     * Id of the selected tag, starting at 1; an item is drawn selected when its tagId equals this
     * value.
     */
    private int mTagType = 1;
    private RecyclerView mRecyclerView;
    private TagAdapter mTagAdapter;
    private OnClickTagListener mOnClickTagListener;
    /**
     * Set by the constructors that take an inflater; otherwise initView falls back to the
     * context's inflater.
     */
    private LayoutInflater mLayoutInflater;

    private ImageView mArrorImg;

    //需要滚动的宽度
    private int mRecyclerViewAllChildWidth = 0;

    public interface OnClickTagListener {
        void onClickItem(int position, TagBean tagBean);

        void onTouchView(boolean isTouch);

        void onUpdateDate();
    }

    public HorizonTagView(Context context) {
        super(context);
        initView();
    }

    public HorizonTagView(Context context, AttributeSet attrs, int defStyle, LayoutInflater layoutInflater) {
        super(context, attrs, defStyle);
        mLayoutInflater = layoutInflater;
        initView();
    }

    public HorizonTagView(Context context, AttributeSet attrs, LayoutInflater layoutInflater) {
        super(context, attrs);
        mLayoutInflater = layoutInflater;
        initView();
    }

    public HorizonTagView(Context context, LayoutInflater layoutInflater) {
        super(context);
        mLayoutInflater = layoutInflater;
        initView();
    }

    public HorizonTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * mLayoutInflater must be assigned before this runs, which is why the constructors that take
     * an inflater set it before calling initView.
     */
    private void initView() {
        if (mLayoutInflater == null){
            mLayoutInflater = LayoutInflater.from(getContext());
        }

        mLayoutInflater.inflate(R.layout.layout_horizon_tag, this);
        mArrorImg = (ImageView)findViewById(R.id.img_arror);
        // The skin drawable replaces the layout's arrow image only when the skin supplies one.
        Drawable drawable = SkinManager.getInstance().getDrawableByName("skin_arror_right_blue");
        if(drawable != null) {
            mArrorImg.setImageDrawable(drawable);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.horizontal_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mTagAdapter = new TagAdapter(null);
        mRecyclerView.setAdapter(mTagAdapter);

        // Passed up to ancestor views at setup only; the framework clears this request on each new
        // ACTION_DOWN.
        mRecyclerView.requestDisallowInterceptTouchEvent(true);
        // Returns false for every event, so the RecyclerView still scrolls and its items still get
        // clicks. DOWN and MOVE are reported as touching, and UP and CANCEL as released.
        mRecyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event == null){
                    return false;
                }

                int actionMasked = MotionEventCompat.getActionMasked(event);
                switch (actionMasked){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (mOnClickTagListener != null){
                            mOnClickTagListener.onTouchView(true);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mOnClickTagListener != null){
                            mOnClickTagListener.onTouchView(false);
                        }
                        break;

                    default:
                        break;
                }


                return false;
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the content does not overflow, the arrow stays hidden and no animation
                // starts.
                if (!canScrollHorizontally()){
                    mArrorImg.setVisibility(GONE);
                    return;
                }

                LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // If the last fully visible item is not the final tag, more lies to the right, so
                // the arrow slides in again. For example, with 10 tags and item 6 last fully
                // visible, 6 < 9 and leftInAnim runs.
                int lastItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                LogUtils.e("horizonTagView : " + lastItemPosition);

                if (lastItemPosition < mTagAdapter.getDataCount() - 1){
                    leftInAnim();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!canScrollHorizontally()){
                    mArrorImg.setVisibility(GONE);
                    return;
                }

                // Only a scroll toward later tags of more than 2 px hides a visible arrow; small
                // jitter and scrolls back leave it shown.
                if (mArrorImg.getVisibility() == VISIBLE && dx > 2){
                    rightOutAnim();
                }
            }
        });
    }

    /**
     * Estimates the content width as the tag count times the measured width of the first laid-out
     * child, then compares it with the screen width, not the view's own width. For example, 8 tags
     * of 150 px give 1200 px, which is true on a 1080 px screen. A positive product is cached, and
     * nothing in this class resets it, so later data changes reuse it. With no child laid out yet
     * the width is 0, the result is false, and the next call tries again.
     */
    private boolean canScrollHorizontally(){
        if (mRecyclerView == null || mTagAdapter == null || mTagAdapter.isDataEmpty()){
            return false;
        }

        try {
            if (mRecyclerViewAllChildWidth > 0){
                return mRecyclerViewAllChildWidth > ScreenUtils.getScreenWidth(getContext());
            }

            View childAt = mRecyclerView.getLayoutManager().getChildAt(0);
            int childWidth = 0;
            if (childAt != null){
                childWidth = mRecyclerView.getLayoutManager().getDecoratedMeasuredWidth(childAt);
                LogUtils.e("CAN SCROOL HORIZONTALLY  childWidth : " + childWidth);
            }

            mRecyclerViewAllChildWidth = mTagAdapter.getDataCount() * childWidth;

            LogUtils.e("CAN SCROOL HORIZONTALLY : " + mRecyclerViewAllChildWidth);

        } catch (Exception e){
            e.printStackTrace();
        }
        return mRecyclerViewAllChildWidth > ScreenUtils.getScreenWidth(getContext());
    }

    /**
     * Shows the arrow at once. The first call only builds the animator through SharesUtil and does
     * not call start here; later calls start it unless it is already running.
     */
    private void leftInAnim(){
        if (mRightOutAnim != null){
            mRightOutAnim.cancel();
        }

        mArrorImg.setVisibility(VISIBLE);
        if (mLefInAnim == null){
            mLefInAnim = SharesUtil.getLeftInAnimator(mArrorImg);
        } else {
            if (!mLefInAnim.isRunning()){
                mLefInAnim.start();
            }
        }
    }

    /**
     * Does not change visibility itself. As in leftInAnim, the first call only builds the
     * animator, and later calls start it unless it is running.
     */
    private void rightOutAnim(){

        if (mLefInAnim != null){
            mLefInAnim.cancel();
        }
        if (mRightOutAnim == null){
            mRightOutAnim = SharesUtil.getRightOutAnimator(mArrorImg);
        } else {
            if (!mRightOutAnim.isRunning()){
                mRightOutAnim.start();
            }
        }
    }


    /**
     * Loads with the local-data check on, and only while no tags are held, so calls after data
     * arrives do nothing.
     */
    public void onCheckData(){
        if (mTagAdapter.isDataEmpty()){
            loadTagData(true);
        }
    }


    public void release(){
        if (mTagAdapter != null){
            mTagAdapter.release();
        }
    }

    /**
     * Setting the same adapter again makes the RecyclerView rebuild its item views, and the arrow
     * drawable is read again so the current skin's arrow is used.
     */
    public void resetView(){
        mRecyclerView.setAdapter(mTagAdapter);
        if(mArrorImg != null) {
            Drawable drawable = SkinManager.getInstance().getDrawableByName("skin_arror_right_blue");
            if(drawable != null) {
                mArrorImg.setImageDrawable(drawable);
            }
        }
    }

    private class TagAdapter extends CommonRcvAdapter<TagBean> {

        protected TagAdapter(List<TagBean> data) {
            super(data);
        }

        /**
         * Each item marks its label selected when its tag id equals mTagType, so
         * notifyDataSetChanged after a change moves the highlight.
         */
        @Override
        public AdapterItem<TagBean> onCreateItem(int viewType) {
            return new TagItem(){
                @Override
                public void onUpdateViews(TagBean model, int position) {
                    super.onUpdateViews(model, position);
                    tvTag.setSelected(model.tagId == mTagType);
                }

                @Override
                public void onClickItem(TagBean model, int position) {
                    // A click on the tag already selected returns early, so the listener is not
                    // told again. Otherwise the order is: store the id, redraw all items, scroll,
                    // notify the listener, then update the arrow.
                    super.onClickItem(model, position); if (model != null){
                        if (mTagType == model.tagId){
                            return;
                        }
                        mTagType = model.tagId;
                        TagAdapter.this.notifyDataSetChanged();

                        scrollToSelPosition(position);
                        if (mOnClickTagListener != null){
                            mOnClickTagListener.onClickItem(position, model);
                        }

                        if (canScrollHorizontally()){
                            // The arrow is brought in while the clicked tag is more than two from
                            // the end and sent out for the last two. For example, with 10 tags,
                            // position 7 shows it (7 < 8) and position 8 hides it. Each animation
                            // runs only if the arrow is not already in that state.
                            if (position < mTagAdapter.getDataCount() - 2){
                                if (mArrorImg.getVisibility() == GONE){
                                    leftInAnim();
                                }
                            } else {
                                if (mArrorImg.getVisibility() == VISIBLE){
                                    rightOutAnim();
                                }
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * Targets the item one past the selection, on the side away from the centre of the fully
     * visible range, so a neighbour of the chosen tag comes into view. For example, with items 2
     * to 6 visible the centre is 4: selecting 5 targets 6, and selecting 3 targets 2. The first
     * and last tags target themselves, which keeps the target within 0 to count-1.
     * scrollToPosition jumps without animation.
     */
    private void scrollToSelPosition(int selPosition){
        int smoothPosition = selPosition;

        if (selPosition != 0 && selPosition != mTagAdapter.getDataCount() - 1){
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
            int centerItemPosition = (firstItemPosition + lastItemPosition) / 2;
            if (selPosition > centerItemPosition){
                smoothPosition = selPosition + 1;
            } else {
                smoothPosition = selPosition - 1;
            }
        }
        mRecyclerView.getLayoutManager().scrollToPosition(smoothPosition);
    }


    /**
     * An earlier request is cancelled before its replacement starts. isCheckLocalData is passed
     * through to ShareController unchanged.
     */
    public void loadTagData(boolean isCheckLocalData){

        if (mGetTagController != null){
            mGetTagController.cancelController();
            mGetTagController = null;
        }

        mGetTagController = ShareController.getInstance()
                .getTagList(AccountManager.getInstance().getLoginAccount(), isCheckLocalData, new Listener<TagListBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, TagListBean result) {
                        // Cached and fresh results are handled the same way. A missing or empty
                        // list is ignored and leaves the current tags in place.
                        if (result.tagList == null || result.tagList.isEmpty()){
                            return;
                        }

                        mTagAdapter.setData(result.tagList);
                        // The arrow is shown for any new data; only a later scroll event can hide
                        // it again when the content fits on screen.
                        mArrorImg.setVisibility(VISIBLE);
                        if (mOnClickTagListener != null){
                            mOnClickTagListener.onUpdateDate();
                        }
                    }

                    @Override
                    public void onNext(Controller controller, TagListBean result) {
                        if (result.tagList == null || result.tagList.isEmpty()){
                            return;
                        }

                        mTagAdapter.setData(result.tagList);
                        mArrorImg.setVisibility(VISIBLE);
                        if (mOnClickTagListener != null){
                            mOnClickTagListener.onUpdateDate();
                        }
                    }
                });
    }

    public void setOnClickTagListener(OnClickTagListener listener) {
        mOnClickTagListener = listener;
    }
}
