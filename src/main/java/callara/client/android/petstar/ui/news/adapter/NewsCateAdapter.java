/*
 * Shows news categories as a drag-sortable grid in two sections, each under a title row:
 * categories already added, then categories not yet added. Positions run as the first title at 0,
 * added items from 1, the second title at mFirstUnAddItemPosition - 1, and un-added items from
 * mFirstUnAddItemPosition onward. getItemCount recomputes that boundary and the drag range, so the
 * other position lookups depend on its last call. Tapping an un-added item, pressing delete, or
 * dragging all go through move, which shifts beans between the two lists. A long click switches
 * every bound row into edit mode.
 */
package callara.client.android.petstar.ui.news.adapter;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dragsortadapter.DragSortAdapter;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsCateAdapter extends DragSortAdapter<DragSortAdapter.ViewHolder> {
    public static final String TAG = NewsCateAdapter.class.getSimpleName();

    public static final int TYPE_TITLE = 1;
    public static final int TYPE_ITEM = 2;

    private RecyclerView mRecyclerView;
    private List<NewsCatesBean> mAddItems = new ArrayList<>();
    private List<NewsCatesBean> mUnAddItems = new ArrayList<>();
    /**
     * Index of the first un-added item, equal to mAddItems.size() + 2 (one slot for each title
     * row). Example: 3 added items put the second title at 4 and un-added items from 5.
     */
    private int mFirstUnAddItemPosition;

    /**
     * When true, draggable added items show delete and drop their click listener, and touches on
     * their text start drags.
     */
    private boolean mEditMode = false;
    /**
     * Category drawn in the highlight colour. Only the constructor sets it.
     */
    private long mCurrentCategoryId;
    /**
     * Time of the last drag started from onTouch, so a new drag can start at most once per second.
     */
    private long mLastDragTime;

    private OnCatesListener mOnCatesListener;

    /**
     * Set by every call to move and never cleared here.
     */
    private boolean mHasChange = false;

    public interface OnCatesListener {
        void onCatesClick(long id);
    }

    public NewsCateAdapter(RecyclerView recyclerView, long currentCategoryId) {
        super(recyclerView);
        mRecyclerView = recyclerView;
        mCurrentCategoryId = currentCategoryId;
    }

    public void setOnCatesListener(OnCatesListener onCatesListener) {
        mOnCatesListener = onCatesListener;
    }

    /**
     * Keeps a copy of the list and a null list becomes empty. Neither setter calls notify, so the
     * caller must refresh the view afterwards.
     */
    public void setAddItems(List<NewsCatesBean> list) {
        if (list == null) {
            mAddItems = new ArrayList<>();
        } else {
            mAddItems = new ArrayList<>(list);
        }
    }

    /**
     * Returns the adapter's own list, so it shows the order after moves and drags.
     */
    public List<NewsCatesBean> getAddItems() {
        return mAddItems;
    }

    public void setUnAddItems(List<NewsCatesBean> list) {
        if (list == null) {
            mUnAddItems = new ArrayList<>();
        } else {
            mUnAddItems = new ArrayList<>(list);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Both title rows take this type. Every other position, including the fixed first item at
        // 1, is an item.
        if (position == 0 || position == mFirstUnAddItemPosition - 1) {
            return TYPE_TITLE;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_cates_list_item, parent, false);
            viewHolder = new ItemViewHolder(this, v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_cates_list_title_item, parent, false);
            viewHolder = new TitleViewHolder(this, v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.bindData(position);
        } else if (holder instanceof TitleViewHolder) {
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.bindData(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Title positions fall through to -1. With mFirstUnAddItemPosition 5, position 0 and
        // position 4 both give -1.
        if (position >= mFirstUnAddItemPosition) {
            return mUnAddItems.get(position - mFirstUnAddItemPosition).categoryId;
        } else {
            if (position > 0 && position < mFirstUnAddItemPosition - 1) {
                return mAddItems.get(position - 1).categoryId;
            }
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        // The boundary is refreshed here on every count query. getItemViewType, bindData and move
        // read the value from the most recent call.
        mFirstUnAddItemPosition = mAddItems.size() + 2;
        // Dragging is limited to positions 2 through the second title, so an item can only be
        // dropped inside the added section after the fixed first item or onto the title that
        // borders it.
        getDragManager().setDragSpace(2, mFirstUnAddItemPosition - 1);
        // With both lists empty, not even the titles are shown.
        if (mAddItems.size() == 0) {
            if (mUnAddItems.size() == 0) {
                return 0;
            }
        }
        return mAddItems.size() + mUnAddItems.size() + 2;
    }


    @Override
    public int getPositionForId(long id) {
        // Returns the adapter position of the first bean with this id, looking in the added list
        // and then the un-added list. Returns -1 when no bean has it.
        for (NewsCatesBean newsCatesBean : mAddItems) {
            if (newsCatesBean.categoryId == id) {
                return mAddItems.indexOf(newsCatesBean) + 1;
            }
        }

        for (NewsCatesBean newsCatesBean : mUnAddItems) {
            if (newsCatesBean.categoryId == id) {
                return mUnAddItems.indexOf(newsCatesBean) + mFirstUnAddItemPosition;
            }
        }

        return -1;
    }

    @Override
    public boolean move(int from, int to) {

        // Flagged before the branches, so a call that moves nothing still counts as a change.
        mHasChange = true;

        // Both ends lie above the second title, so the item is reordered within mAddItems.
        // Example: from 2 to 3 moves list index 1 to index 2.
        if (from < mFirstUnAddItemPosition - 1 && to < mFirstUnAddItemPosition - 1) {
            mAddItems.add(to - 1, mAddItems.remove(from - 1));
        } else if (from >= mFirstUnAddItemPosition) {
            mAddItems.add(to - 1, mUnAddItems.remove(from - mFirstUnAddItemPosition));
        } else {
            // Removing an added item puts it at the head of the un-added list. Position 1 is
            // excluded, so the first added item never leaves its section.
            if (from > 1) {
                mUnAddItems.add(0, mAddItems.remove(from - 1));
            }
        }

        return true;
    }

    public class TitleViewHolder extends ViewHolder {
        TextView title;
        TextView secondTitle;

        public TitleViewHolder(DragSortAdapter<?> dragSortAdapter, View itemView) {
            super(dragSortAdapter, itemView);
            // Full-span params make each title take the whole width of the staggered grid,
            // whatever its column count.
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                    StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT,
                    StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
            title = (TextView) itemView.findViewById(R.id.text1);
            secondTitle = (TextView) itemView.findViewById(R.id.text2);
        }

        public void bindData(int position) {
            if (position == 0) {
                title.setText(PetStringUtil.getString(R.string.pet_text_1161));
                secondTitle.setText(PetStringUtil.getString(R.string.pet_text_1003));
            } else {
                title.setText(PetStringUtil.getString(R.string.pet_text_982));
                secondTitle.setText(PetStringUtil.getString(R.string.pet_text_1240));
            }

            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();

            // The first title gets only a bottom margin. The second title also gets 10dp above it
            // to set it apart from the added items.
            if (position == 0) {
                layoutParams.setMargins(0, 0, 0, ScreenUtils.dp2px(itemView.getContext(), 10));
            } else {
                layoutParams.setMargins(0, ScreenUtils.dp2px(itemView.getContext(), 10), 0, ScreenUtils.dp2px(itemView.getContext(), 10));
            }

            itemView.setLayoutParams(layoutParams);
        }
    }

    public class ItemViewHolder extends ViewHolder implements View.OnTouchListener, View.OnLongClickListener {

        ViewGroup container;
        TextView text;
        View delete;
        View background;

        public ItemViewHolder(DragSortAdapter<?> dragSortAdapter, View itemView) {
            super(dragSortAdapter, itemView);
            container = (ViewGroup) itemView.findViewById(R.id.container);
            text = (TextView) itemView.findViewById(R.id.text);
            delete = itemView.findViewById(R.id.delete);
            background = itemView.findViewById(R.id.background);
        }

        public void bindData(int position) {
            final NewsCatesBean bindBean;
            // Title positions resolve to null and the method returns early, so an item holder
            // bound there shows nothing new.
            if (position >= mFirstUnAddItemPosition) {
                bindBean = mUnAddItems.get(position - mFirstUnAddItemPosition);
            } else if (position > 0 && position < mFirstUnAddItemPosition - 1) {
                bindBean = mAddItems.get(position - 1);
            } else {
                bindBean = null;
            }

            if (bindBean == null) {
                return;
            }

            // Hidden first because holders are recycled. Only the draggable-added branch shows it
            // again in edit mode.
            delete.setVisibility(View.GONE);

            // Draggable added items run from position 2 up to just before the second title. This
            // matches the drag space set in getItemCount.
            if (position > 1 && position < mFirstUnAddItemPosition - 1) {

                //添加事件监听（是否能拖动）
                text.setOnTouchListener(this);
                itemView.setOnLongClickListener(this);

                if (mEditMode) {
                    delete.setVisibility(View.VISIBLE);
                    // In edit mode a tap must not open the category, so any listener left from an
                    // earlier bind is cleared.
                    itemView.setOnClickListener(null);
                } else {
                    itemView.setOnClickListener(new OnNotFastCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            if (mOnCatesListener != null) {
                                mOnCatesListener.onCatesClick(bindBean.categoryId);
                            }
                        }
                    });
                }

                if (mCurrentCategoryId != bindBean.categoryId) {
                    text.setTextColor(0xff666666);
                    background.setBackgroundResource(R.drawable.corners_cccccc_2_stroke_ffffff);
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    text.setTextColor(0xfff2473d);
                    background.setBackgroundResource(R.drawable.corners_f2473d_2_stroke_ffffff);
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else if (position == 1) {
                text.setOnTouchListener(null);
                itemView.setOnLongClickListener(null);
                if (mEditMode) {
                    background.setBackgroundResource(R.drawable.corners_cccccc_2_stroke_ffffff);
                    text.setTextColor(0xffcccccc);

                    itemView.setOnClickListener(null);
                } else {
                    itemView.setOnClickListener(new OnNotFastCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            if (mOnCatesListener != null) {
                                mOnCatesListener.onCatesClick(bindBean.categoryId);
                            }
                        }
                    });

                    if (mCurrentCategoryId == bindBean.categoryId) {
                        text.setTextColor(0xfff2473d);
                        background.setBackgroundResource(R.drawable.corners_f2473d_2_stroke_ffffff);
                    } else {
                        text.setTextColor(0xff666666);
                        background.setBackgroundResource(R.drawable.corners_cccccc_2_stroke_ffffff);
                    }
                }
            } else if (position > 1) {
                background.setBackgroundResource(R.drawable.corners_507daf_2_stroke_ffffff_bg);
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_breed, 0, 0, 0);
                text.setTextColor(0xff507daf);
                text.setOnTouchListener(null);
                itemView.setOnLongClickListener(null);
                itemView.setOnClickListener(new OnNotFastCommonClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        int from = getPositionForId(bindBean.categoryId);
                        move(from, mFirstUnAddItemPosition - 1);
                        notifyItemMoved(from, mFirstUnAddItemPosition - 1);
                        // After the move the title position and the branch each row uses have
                        // shifted, so the whole list is rebound as well as the move being
                        // animated.
                        notifyDataSetChanged();

                        Map<String,Object> mapAdd = new HashMap<String,Object>();
                        // The statistics event records the category id under the key "type".
                        mapAdd.put("type", bindBean.categoryId);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_COLUMN_ADD,mapAdd));
                    }
                });
            }


            // Bound on every item, though the button is visible only on draggable added items in
            // edit mode. to = mFirstUnAddItemPosition makes move send the item to the head of the
            // un-added list.
            delete.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    int from = getPositionForId(bindBean.categoryId);
                    move(from, mFirstUnAddItemPosition);
                    notifyItemMoved(from, mFirstUnAddItemPosition);
                    notifyDataSetChanged();

                    Map<String,Object> mapAdd = new HashMap<String,Object>();
                    mapAdd.put("type", bindBean.categoryId);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_COLUMN_DEL,mapAdd));
                }
            });

            text.setText(bindBean.categoryName);
            // The row whose id matches the adapter's dragging id is hidden, while every other row
            // is shown again.
            container.setVisibility(getDraggingId() == bindBean.categoryId ? View.INVISIBLE : View.VISIBLE);
            container.postInvalidate();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mEditMode) {
                // Only a press in edit mode is consumed. Other events return false so normal touch
                // handling goes on.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (System.currentTimeMillis() - mLastDragTime > 1000) {
                        startDrag();
                        mLastDragTime = System.currentTimeMillis();
                    }
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            // A long click on any draggable added item turns on edit mode for the whole adapter.
            // Adding an animator when none is set lets the later moves animate.
            mEditMode = true;
            if (mRecyclerView != null) {
                if (mRecyclerView.getItemAnimator() == null) {
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                }
            }
            // Rebinding every row shows the delete buttons and changes the click and touch
            // behaviour.
            notifyDataSetChanged();
            return true;
        }
    }

    /**
     * 退出编辑模式，返回之前是否处于编辑模式
     */
    public boolean checkAndCancel() {
        // Turning edit mode off rebinds all rows so delete buttons hide and tap listeners return.
        if (mEditMode) {
            mEditMode = false;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Reports whether move has ever run on this adapter, whether by drag, tap-to-add or delete.
     */
    public boolean hasChange() {
        return mHasChange;
    }
}
