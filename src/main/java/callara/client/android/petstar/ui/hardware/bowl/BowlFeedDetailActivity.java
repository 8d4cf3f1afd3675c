/*
 * Shows one pet's bowl feedings for a single day as a list under a header row that holds the day's
 * total consumption, and lets the user delete feedings when that day is today. launch passes the
 * pet and the day's timestamp through the Intent. onSafeCreate reads them and builds the title bar
 * and list, then onSafePostCreate calls loadData, whose cached and network results replace
 * mFeedListBean and redraw the adapter. Adapter position 0 is the header and position n shows info
 * index n-1. A deletion removes the row and lowers the total at once, then asks the server and
 * takes its total when it replies.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BowlDailyInfoBean;
import callara.client.android.library.bean.BowlDailyInfoListBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.FeedInfoDeleteEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

public class BowlFeedDetailActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    private LayoutInflater mLayoutInflater;
    private FeedDetailAdapter mAdapter;

    private PetBean mPetBean;
    /**
     * Latest result from loadData. The adapter, both holders and checkEmptyData read it, and
     * deletions change it in place.
     */
    private BowlDailyInfoListBean mFeedListBean;
    /**
     * Day being shown, as a millisecond timestamp from the Intent, or 0 if the extra is absent; it
     * also decides whether editing is offered.
     */
    private long mDate;
    /**
     * Set once at create from the login account. When true, values are shown as given with one
     * unit label; otherwise they go through BowlUtils.g2lb and get the other label.
     */
    private boolean mIsProm;

    /**
     * Both extras are read back in onSafeCreate under the same keys, so renaming a key on one side
     * breaks the other; the PetBean travels as a Serializable.
     */
    public static void launch(Activity activity, PetBean petBean, long date) {
        Intent intent = new Intent(activity, BowlFeedDetailActivity.class);
        intent.putExtra("petBean", petBean);
        intent.putExtra("date", date);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);
        mPetBean = (PetBean) getIntent().getSerializableExtra("petBean");
        mDate = getIntent().getLongExtra("date", 0);
        mIsProm = BowlController.getInstance().isPram(getLoginAccount());
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Runs after onSafeCreate, so mAdapter, mLoadingView and mPullToRefreshView are already
        // set when the listener callbacks use them.
        loadData();
    }

    /**
     * Used for the first load and for every pull-to-refresh. A cached result is shown at once and
     * a cache miss shows the loading state. The network result then replaces it, ends the refresh
     * and chooses between the list and the no-data view. On error the refresh is marked failed and
     * whatever data was last shown stays.
     */
    private void loadData() {
        BowlController.getInstance().getBowlDailyInfo(getLoginAccount(), mPetBean.id, mDate, new Listener<BowlDailyInfoListBean>() {

            @Override
            public void onCacheComplete(Controller controller, BowlDailyInfoListBean result) {
                super.onCacheComplete(controller, result);
                updateListView(result);
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, BowlDailyInfoListBean result) {
                super.onNext(controller, result);
                mPullToRefreshView.setRefreshComplete();
                updateListView(result);
                // Only network outcomes run checkEmptyData, so the loading view set on a cache
                // miss stays until the server answers or fails.
                checkEmptyData();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                mPullToRefreshView.setRefreshFail();
                checkEmptyData();
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    /**
     * Example: with mIsProm true, 250 is shown as "250"; otherwise the text is whatever
     * BowlUtils.g2lb returns for 250.
     */
    public String getValueByUnit(int value) {
        return mIsProm ? String.valueOf(value) : BowlUtils.g2lb(value);
    }

    /**
     * Flipped by the title bar's right button, which exists only when the day is today; item
     * holders read it to show or hide their delete buttons.
     */
    private boolean isEditMode = false;

    private void updateListView(BowlDailyInfoListBean result) {
        mFeedListBean = result;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null info gives no rows at all, not even the header, while an empty but non-null info
     * still yields the header alone.
     */
    private boolean hasData() {
        return mFeedListBean != null && mFeedListBean.info != null;
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());

        RecyclerView mRecyclerView = findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FeedDetailAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mLoadingView = findViewById(R.id.loadingView);
        mPullToRefreshView = findViewById(R.id.pull_to_refresh);
        // Each pull reruns loadData with the same pet and day.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    /**
     * Hides the title bar's right button once nothing is left, so a deletion that empties the list
     * also removes the way into edit mode; nothing here shows the button again when data returns.
     */
    private void checkEmptyData(){
        if (mFeedListBean == null || mFeedListBean.info == null || mFeedListBean.info.size() == 0){
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            mTitleBar.setRightViewIsGone();
        }else {
            mLoadingView.setLoading(false);
        }
    }


    class FeedDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns 1 only for position 0, so only the header row gets the head
            // layout.
            if (viewType == 1) {
                return new FeedDetailHeadHolder(mLayoutInflater.inflate(R.layout.feed_detail_head_layout, parent, false));
            }else {

                return new FeedDetailItemHolder(mLayoutInflater.inflate(R.layout.feed_detail_item_layout, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FeedDetailHeadHolder) {
                FeedDetailHeadHolder detailHeadHolder = (FeedDetailHeadHolder) holder;
                // The header reads totalConsumption from the shared bean, which lets
                // refreshTotalConsumption update it by rebinding row 0 alone.
                detailHeadHolder.bindData(mPetBean.name, mFeedListBean.totalConsumption);
            } else {
                FeedDetailItemHolder itemHolder = (FeedDetailItemHolder) holder;
                // Shift by one because row 0 is the header: adapter position 3 shows info index 2.
                itemHolder.bindData(position - 1);
            }
        }

        // position 0 is the header, the rest are feed items
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            }
            return 2;
        }

        @Override
        public int getItemCount() {
            // Example: three feedings give four rows, the header plus three items.
            return hasData() ? mFeedListBean.info.size() + 1 : 0;
        }
    }

    class FeedDetailItemHolder extends RecyclerView.ViewHolder {

        public TextView rank;
        public TextView eat;
        public TextView time;
        public TextView delete;

        public FeedDetailItemHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.rank);
            eat = itemView.findViewById(R.id.eat);
            time = itemView.findViewById(R.id.time);
            delete = itemView.findViewById(R.id.delete);
        }

        /**
         * position is the index into info, shown to the user as position + 1, so index 0 reads as
         * rank 1.
         */
        public void bindData(final int position) {
            final BowlDailyInfoBean infoBean =  mFeedListBean.info.get(position);
                if (mFeedListBean.info != null) {
                    rank.setText(String.format(PetStringUtil.getString(R.string.pet_text_2120), position + 1));
                    eat.setText(String.format(PetStringUtil.getString(R.string.pet_text_2118), getValueByUnit(infoBean.consumption), getString(mIsProm ? R.string.pet_text_1560 : R.string.pet_text_2011)));
                    time.setText(String.format(PetStringUtil.getString(R.string.pet_text_2119), TimeUtils.formatTime(infoBean.time)));
                    delete.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
                }
                // The screen changes before the server call: the entry is removed and the header
                // total lowered by its consumption, then the delete is sent. On success
                // FeedInfoDeleteEvent is posted, and a non-null result overwrites the total with
                // the server's value. An error only shows a toast, and the row stays removed on
                // screen.
                delete.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        mFeedListBean.info.remove(position);
                        checkEmptyData();
                        // Adapter positions are info indices plus one, so deleting index 1 removes
                        // adapter row 2 and rebinds from row 2 on, giving later rows their new
                        // rank numbers.
                        mAdapter.notifyItemRemoved(position + 1);
                        mAdapter.notifyItemRangeChanged(position + 1, mAdapter.getItemCount());
                        // Example: a total of 300 and an entry of 80 leave 220 in the header until
                        // the server's total arrives.
                        mFeedListBean.totalConsumption -= infoBean.consumption;
                        refreshTotalConsumption();
                        BowlController.getInstance().deleteDailyInfo(getLoginAccount(), infoBean.id, new Listener<BowlDailyInfoListBean>() {
                            @Override
                            public void onNext(Controller controller, BowlDailyInfoListBean result) {
                                super.onNext(controller, result);
                                EventBusUtil.getInstance().getCommonEventBus().post(new FeedInfoDeleteEvent());
                                 if (result != null) {
                                    mFeedListBean.totalConsumption = result.totalConsumption;
                                    refreshTotalConsumption();
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                super.onError(controller, error);
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });

                    }
                });
        }
    }

    /**
     * Rebinds only the header row, which takes its total from mFeedListBean.
     */
    private void refreshTotalConsumption() {
        mAdapter.notifyItemChanged(0);
    }

    class FeedDetailHeadHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView valueText;

        public FeedDetailHeadHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            valueText = itemView.findViewById(R.id.value);
        }


        /**
         * The title is the shown day formatted by PetTimeUtils.timeFormat5, followed by a fixed
         * string. The value uses the same unit choice as the item rows.
         */
        public void bindData(String petName, int totalConsume) {
            title.setText(PetTimeUtils.timeFormat5(mDate) + getString(R.string.pet_text_2027));
            valueText.setText(getValueByUnit(totalConsume) + getString(mIsProm ? R.string.pet_text_1560 : R.string.pet_text_2011));
        }
    }

    /**
     * The edit toggle is added only when mDate falls on the current day, so other days can't be
     * edited. Each tap flips isEditMode, swaps the button text and rebinds every row so the delete
     * buttons appear or vanish.
     */
    private void initTitleBar() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });

        mTitleBar.setTitleView(getString(R.string.pet_text_2004));
        if (DateUtils.isSameDay(System.currentTimeMillis(), mDate)) {
            mTitleBar.setRightView(getString(R.string.pet_text_550));
            mTitleBar.setRightViewOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    isEditMode = !isEditMode;
                    mTitleBar.setRightView(getString(isEditMode ? R.string.pet_text_11 : R.string.pet_text_550));
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }


}
