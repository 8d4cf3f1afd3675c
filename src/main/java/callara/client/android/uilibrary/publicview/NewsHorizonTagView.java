/*
 * Shows a horizontal strip of news category tags, with an add button, and tracks the selected tag
 * by its categoryId rather than by its position. loadTagData asks NewsController for the category
 * list. Cached and fresh results are handled alike: each replaces the adapter data, selects the
 * first category and is forwarded to the OnTagViewChange listener. Tapping a tag updates
 * mCurrSelColumnId, which the adapter reads when it rebinds to highlight that tag; tapping the tag
 * that is already selected posts a refresh event instead. release cancels any pending request and
 * releases the adapter.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.ui.event.NewsRefreshEvent;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.snappyscroller.SnapType;
import callara.client.android.uilibrary.snappyscroller.SnappyLinearLayoutManager;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yourpet.client.android.R;

public class NewsHorizonTagView extends RelativeLayout {
    /**
     * Holds a categoryId, not a list index, so the selection survives reordering. It is 0 until
     * data first arrives, and onUpdateViews compares each item against it.
     */
    private int mCurrSelColumnId;   //当前选择的tag
    private ImageView mAddImg;
    private RecyclerView mRecyclerView;
    private NewsColumnAdapter mColumnAdapter;
    /**
     * Full result of the last successful load; it is kept only so the add button can hand it to
     * onClickAddTag.
     */
    private NewsCatesListBean mCatesListBean;

    private OnTagViewChange mOnTagViewChange;
    /**
     * Handle of the latest category request; loadTagData cancels any older one first, so at most
     * one handle is held at a time.
     */
    private Controller mGetNewsCateController;
    private LayoutInflater mLayoutInflater;

    public interface OnTagViewChange {
        void onClickItem(int position, NewsCatesBean bean);

        void onClickAddTag(int id, NewsCatesListBean catesListBean);

        void onCacheComplete(List<NewsCatesBean> list);

        void onNext(List<NewsCatesBean> list);

        void onLoadTagError();

        void onLoadTagCacheFail();
    }

    public NewsHorizonTagView(Context context) {
        super(context);
        initView();
    }

    public NewsHorizonTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewsHorizonTagView(Context context, LayoutInflater inflater) {
        super(context);
        this.mLayoutInflater = inflater;
        initView();
    }

    public NewsHorizonTagView(Context context, AttributeSet attrs, LayoutInflater inflater) {
        super(context, attrs);
        this.mLayoutInflater = inflater;
        initView();
    }

    public NewsHorizonTagView(Context context, AttributeSet attrs, int defStyle, LayoutInflater inflater) {
        super(context, attrs, defStyle);
        this.mLayoutInflater = inflater;
        initView();
    }

    /**
     * Every constructor ends here. A supplied inflater is used; otherwise one is taken from the
     * context. Inflating with this view as root attaches the layout's children directly, so
     * findViewById works right after.
     */
    private void initView() {
        if (this.mLayoutInflater == null) {
            this.mLayoutInflater = LayoutInflater.from(getContext());
        }
        this.mLayoutInflater.inflate(R.layout.layout_news_horizon_tag, this);
        mAddImg = (ImageView) findViewById(R.id.img_add);
        // The adapter starts with no list; content arrives later through setData from loadTagData
        // or resetData.
        mColumnAdapter = new NewsColumnAdapter(null);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mRecyclerView.setHasFixedSize(true);

        // Horizontal scrolling that settles the nearest tag at the centre, slowing down as it
        // lands.
        SnappyLinearLayoutManager layoutManager = new SnappyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSnapType(SnapType.CENTER);
        layoutManager.setSnapInterpolator(new DecelerateInterpolator());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mColumnAdapter);

        // Reports the current selection and the last loaded list; nothing happens if no listener
        // is set.
        mAddImg.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnTagViewChange != null) {
                    mOnTagViewChange.onClickAddTag(mCurrSelColumnId, mCatesListBean);
                }
            }
        });
        initAddImage();
    }

    public List<NewsCatesBean> getNewsCatesBean() {
        return mColumnAdapter != null ? mColumnAdapter.getData() : new ArrayList<NewsCatesBean>();
    }

    public NewsCatesBean getItem(int i) {
        return mColumnAdapter.getItem(i);
    }

    public int getCount() {
        return mColumnAdapter != null ? mColumnAdapter.getDataCount() : 0;
    }

    public void notifyDataSetChanged() {
        if (mColumnAdapter != null) {
            mColumnAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If the skin has no drawable of this name, the image from the layout stays. resetView calls
     * this again so that a skin change is picked up.
     */
    public void initAddImage() {
        Drawable addSelectorBd = SkinManager.getInstance().getDrawableByName("skin_selector_ic_add_column");
        if (addSelectorBd != null && mAddImg != null) {
            mAddImg.setImageDrawable(addSelectorBd);
        }
    }

    public int getCurrSelColumnId() {
        return mCurrSelColumnId;
    }

    /**
     * Loads only when the adapter holds nothing, so repeated calls do not refetch.
     */
    public void onCheckData() {
        if (mColumnAdapter.isDataEmpty()) {
            loadTagData();
        }
    }

    public void release() {
        if (mGetNewsCateController != null) {
            mGetNewsCateController.cancelController();
            mGetNewsCateController = null;
        }
        if (mColumnAdapter != null) {
            mColumnAdapter.release();
        }
    }

    /**
     * Setting the same adapter again discards the current item views, so new ones are bound and
     * read the skin colour selector again.
     */
    public void resetView() {
        initAddImage();
        mRecyclerView.setAdapter(mColumnAdapter);
    }

    /**
     * Keeps the current selection if its categoryId is still in the new list and returns that
     * index; otherwise it falls back to index 0. Example: selected id 7 with list ids [3, 7, 9]
     * gives position 1; if 7 is gone, position is 0 and the first tag becomes selected. A null
     * list changes nothing and returns 0. A non-null list must hold at least one item, since the
     * item at the chosen position is read.
     */
    public int resetData(List<NewsCatesBean> list) {
        int position = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {// 先确认 position
                NewsCatesBean bean = list.get(i);
                if (bean.categoryId == mCurrSelColumnId) {
                    position = i;
                    break;
                }
            }
            mColumnAdapter.setData(list);
            selColumnChange(position, list.get(position));
        }
        return position;
    }

    public void scrollToHead() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * The id is stored before notifying, so the rebind highlights the new tag. A null bean keeps
     * the old id but still refreshes and scrolls.
     */
    public void selColumnChange(int position, NewsCatesBean catesBean) {
        if (catesBean != null) {
            this.mCurrSelColumnId = catesBean.categoryId;
        }
        mColumnAdapter.notifyDataSetChanged();
        scrollToSelPosition(position);
    }

    private void scrollToSelPosition(int position) {
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * Only the newest request is kept. A result whose defaultList is null or empty is ignored.
     * Otherwise the first category becomes selected, which also replaces a selection made earlier
     * from cache or by the user.
     */
    public void loadTagData() {
        if (mGetNewsCateController != null) {
            mGetNewsCateController.cancelController();
            mGetNewsCateController = null;
        }
        mGetNewsCateController = NewsController.getInstance().getNewsCates(AccountManager.getInstance().getLoginAccount(), true, new Listener<NewsCatesListBean>() {

            @Override
            public void onCacheComplete(Controller controller, NewsCatesListBean result) {
                if (result != null && result.defaultList != null && !result.defaultList.isEmpty()) {
                    mCatesListBean = result;
                    mCurrSelColumnId = result.defaultList.get(0).categoryId;
                    mColumnAdapter.setData(result.defaultList);
                    if(mOnTagViewChange != null) {
                        mOnTagViewChange.onCacheComplete(result.defaultList);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                if(mOnTagViewChange != null) {
                    mOnTagViewChange.onLoadTagCacheFail();
                }
            }

            @Override
            public void onNext(Controller controller, NewsCatesListBean result) {
                if (result != null && result.defaultList != null && !result.defaultList.isEmpty()) {
                    mCurrSelColumnId = result.defaultList.get(0).categoryId;
                    mCatesListBean = result;
                    mColumnAdapter.setData(result.defaultList);
                    if(mOnTagViewChange != null) {
                        mOnTagViewChange.onNext(result.defaultList);
                    }
                }
            }

            // An error is passed on only when nothing is on screen; once cached tags are shown, a
            // failed network load stays silent.
            @Override
            public void onError(Controller controller, ClientException error) {
                if(mColumnAdapter.isDataEmpty()) {
                    if(mOnTagViewChange != null) {
                        mOnTagViewChange.onLoadTagError();
                    }
                }
            }
        });
    }

    /**
     * A single listener is held: a later call replaces it, and null turns callbacks off.
     */
    public void setOnClickItem(OnTagViewChange onItemClick) {
        this.mOnTagViewChange = onItemClick;
    }

    private class NewsColumnAdapter extends CommonRcvAdapter<NewsCatesBean> {

        protected NewsColumnAdapter(List<NewsCatesBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<NewsCatesBean> onCreateItem(int viewType) {
            return new AdapterItem<NewsCatesBean>() {

                @Override
                public int getLayoutResId() {
                    return R.layout.item_news_column;
                }


                // Each item keeps its own text view: it is found in onBindViews and written in
                // onUpdateViews.
                public TextView mTvColumn;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    mTvColumn = (TextView) root.findViewById(R.id.tv_news_column_item);
                    // The selector picks the text colour from the selected state set in
                    // onUpdateViews. If the skin lacks this entry, the colour from the layout
                    // remains.
                    ColorStateList selector = SkinManager.getInstance().getColorStateList("skin_sel_color_news_column");
                    if (selector != null) {
                        mTvColumn.setTextColor(selector);
                    }
                }

                @Override
                public void onUpdateViews(NewsCatesBean model, int position) {
                    super.onUpdateViews(model, position);
                    if (model != null) {
                        mTvColumn.setText(model.categoryName);
                        // The selected tag is drawn at 18sp and the others at 16sp.
                        if (mCurrSelColumnId == model.categoryId) {
                            mTvColumn.setSelected(true);
                            mTvColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        } else {
                            mTvColumn.setSelected(false);
                            mTvColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        }
                    }
                }

                @Override
                public void onClickItem(NewsCatesBean model, int position) {
                    // Tapping the tag that is already selected neither reselects it nor tells the
                    // listener; it only posts a refresh event for that category.
                    if (mCurrSelColumnId == model.categoryId) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new NewsRefreshEvent(model));
                        return;
                    }
                    selColumnChange(position, model);
                    if (mOnTagViewChange != null) {
                        mOnTagViewChange.onClickItem(position, model);
                    }
                    // The click statistic records the new category's id under the key "type".
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("type", model.categoryId);

                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_COLUMN_CLICK, params));
                }

                @Override
                public void onLongClickItem(NewsCatesBean model, int position) {

                }
            };
        }
    }
}
