/*
 * Shows a paged list of tally entries grouped by day, with a header giving the total for the year
 * of the topmost visible row. PageDataLoader fetches pages through TallyController, and
 * mLoadDataListener merges them into mTallyBeans. getDateTallyList then inserts a summary bean
 * before each day's first entry, and TallyListAdapter renders those summaries and the entries with
 * different items. A long-press deletes an entry locally before the server call. The entry is kept
 * in mDeleteTallyBeans, so later day and year totals subtract its money until the next first-page
 * result clears that list. Scrolling re-reads the top row to keep the year header in step.
 */
package callara.client.android.petstar.ui.services.tools.tally.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyListBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.services.tools.tally.TallyMainActivity;
import callara.client.android.petstar.ui.services.tools.tally.adapter_item.TallyItem;
import callara.client.android.petstar.ui.services.tools.tally.adapter_item.TallyMoneyItem;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.drawable.LineDrawable;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class TallyDetailFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;
    private TallyListAdapter mAdapter;
    private TextView mYearTotal;
    private TextView mYearTotalTitle;
    private View mTotalExpendLayout;

    private PageDataLoader<TallyListBean> mTallyLoader;

    /**
     * Raw entries in loader order, with no summary rows. The adapter's data is always rebuilt from
     * this list by getDateTallyList.
     */
    private List<TallyBean> mTallyBeans = new ArrayList<>();
    /**
     * Entries removed locally since the last first-page result. Their money is subtracted from the
     * server-given day and year totals, and both cache and network first pages clear this list.
     */
    private List<TallyBean> mDeleteTallyBeans = new ArrayList<>();

    public static TallyDetailFragment newInstance() {
        return new TallyDetailFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragement_tally_detail, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.tally_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mYearTotal = (TextView) view.findViewById(R.id.tally_year_total);
        mYearTotalTitle = (TextView) view.findViewById(R.id.tally_year_total_title);
        mTotalExpendLayout = view.findViewById(R.id.total_expend_layout);

        View footerView = new LoadMoreView(getActivity());
        footerView.setVisibility(View.GONE);
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);

        // The arguments after the scroll listener are false, a page size of 20, and a value that
        // is 5 on Wi-Fi and 2 otherwise. The scroll listener re-evaluates the year header on every
        // scroll event.
        mTallyLoader = new PageDataLoader<TallyListBean>(mRecyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // flush is false here, so the header is only rewritten when the top row's year
                // differs from the one stored in the title's tag.
                refreshYearTotal(false);
            }
        }, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<TallyListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Only the first page may be served from cache; next pages at the override below
                // always pass false.
                TallyController.getInstance().getTallybookList(getLoginAccount(), needCache, pageSize, pageNum, pageNextNo, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<TallyListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                TallyController.getInstance().getTallybookList(getLoginAccount(), false, pageSize, pageNum, pageNextNo, listener);
            }
        };
        mTallyLoader.setDepositLoadingView(loadingView);
        // mLoadDataListener receives every load callback and keeps mTallyBeans, the adapter and
        // the header in step.
        mTallyLoader.setDelegateLoadListener(mLoadDataListener);

        // The adapter starts without data, so onSafeCheckData sees it as empty and starts the
        // first load.
        mAdapter = new TallyListAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Checking isLoadingData stops a second first-page request when the fragment rechecks its
        // data while a load is still running.
        if (mAdapter.isDataEmpty() && !mTallyLoader.isLoadingData()) {
            loadFirstPageData(true);
        }
    }

    private void loadFirstPageData(boolean isNeedCache) {
        mTallyLoader.loadFirstPageData(isNeedCache);
    }

    public void showDeleteDialog(final TallyBean tallyBean) {
        new YourPetDialogBuilder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_48))
            .itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int index, CharSequence text) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        // The row is removed and totals are adjusted before the server answers. On
                        // error only a toast is shown, and the entry stays out of the list until a
                        // first page reloads it.
                        deleteTally(tallyBean);

                        TallyController.getInstance().delTally(getLoginAccount(), tallyBean, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                super.onNext(controller, result);
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                super.onError(controller, error);

                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                    } else {
                        ToastUtils.show(getContext(), getString(R.string.pet_text_1459));
                    }
                }
            }).show();
    }

    private void deleteTally(TallyBean tallyBean) {
        // Entries are matched by tallybookId, and only the first match is removed. The break right
        // after remove matters, because continuing the for-each over a modified ArrayList would
        // throw ConcurrentModificationException.
        for (TallyBean item : mTallyBeans) {
            if (item.tallybookId == tallyBean.tallybookId) {
                mTallyBeans.remove(item);
                mDeleteTallyBeans.add(item);
                break;
            }
        }
        // Rebuilding through getDateTallyList recomputes the day summary rows with the deleted
        // money subtracted.
        mAdapter.setData(getDateTallyList(mTallyBeans));
        mAdapter.notifyDataSetChanged();
        // flush true forces the header to be rewritten even when the top year is unchanged. If no
        // entry is left, it also shows the no-data view.
        refreshYearTotal(true);
    }

    private Listener<TallyListBean> mLoadDataListener = new Listener<TallyListBean>() {
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);

        }

        @Override
        public void onCacheComplete(Controller controller, TallyListBean result) {
            super.onCacheComplete(controller, result);

            // A cached first page replaces all entries and forgets local deletions.
            mTallyBeans.clear();
            mDeleteTallyBeans.clear();

            if (result.tallybooks != null && !result.tallybooks.isEmpty()) {
                mTallyBeans.addAll(result.tallybooks);

                TallyBean firstTally = mTallyBeans.get(0);
                // The header starts from the first entry of the result, and flush forces the text
                // to be set.
                refreshYearTotal(firstTally, true);
            } else {
                mTotalExpendLayout.setVisibility(View.GONE);
            }

            mAdapter.setData(getDateTallyList(mTallyBeans));
            mRecyclerView.setBackgroundDrawable(new LineDrawable(getContext()));
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCacheFail(Controller controller) {
            super.onCacheFail(controller);

            mTotalExpendLayout.setVisibility(View.GONE);
        }

        @Override
        public void onNext(Controller controller, TallyListBean result) {
            super.onNext(controller, result);

            if (result != null) {
                // isLoadFirstData tells a first page, which replaces the list, from a later page,
                // which appends to it.
                if (mTallyLoader.isLoadFirstData()) {
                    mTallyBeans.clear();
                    mDeleteTallyBeans.clear();
                }

                if (result.tallybooks != null && !result.tallybooks.isEmpty()) {
                    mTallyBeans.addAll(result.tallybooks);
                }

                if (mTallyLoader.isLoadFirstData()) {
                    if (mTallyBeans.size() > 0) {
                        TallyBean firstTally = mTallyBeans.get(0);
                        refreshYearTotal(firstTally, true);
                    }
                }

                // Load-more stops when a page is empty or when the accumulated entries reach
                // result.count. With count 45 and pages of 20, 20 and 5, the third page brings the
                // size to 45 and disables it.
                if (result.tallybooks == null || result.tallybooks.isEmpty() || (mTallyBeans.size() >= result.count)) {
                    if (mTallyLoader.isLoadMoreEnabled()) {
                        mTallyLoader.setLoadMoreEnabled(false);
                    }
                } else {
                    //可以加载更多数据
                    if (!mTallyLoader.isLoadMoreEnabled()) {
                        mTallyLoader.setLoadMoreEnabled(true);
                    }
                    if (mTallyLoader.isLoadFirstData()) {
                        //可以加载更多数据，判断记录条数是否满足屏幕数
                        if (mTallyBeans.size() < mTallyLoader.getPageSize()) {
                            mTallyLoader.loadNextPageData();
                        }
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // onComplete, not onNext, pushes network results to the adapter. The totals layout is
            // made visible whether or not any entry arrived.
            if (mTallyBeans.isEmpty()) {
                mTallyLoader.setUINoDataVisible( PetStringUtil.getString(R.string.pet_text_54));
            } else {
                mAdapter.setData(getDateTallyList(mTallyBeans));
                mAdapter.notifyDataSetChanged();
                mRecyclerView.setBackgroundDrawable(new LineDrawable(getContext()));
            }

            mTotalExpendLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            super.onError(controller, error);

            // The full-screen failure state is only used when nothing is shown. Otherwise a toast
            // leaves the current list in place.
            if (mTallyBeans.isEmpty()) {
                mTallyLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    class TallyListAdapter extends CommonRcvAdapter<TallyBean> {

        protected TallyListAdapter(List<TallyBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer appears only while a next page is loading, load-more is enabled
            // and at least one row exists.
            return mTallyLoader.isLoadMoreEnabled() && (getDataCount() > 0) && mTallyLoader.isLoadingData();
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new AdapterHeadItem(getContext(), mRecyclerView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.empty_view;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    // The header is a 48dp empty spacer placed above the first row.
                    root.getLayoutParams().height = ScreenUtils.dp2px(getContext(), 48);
                }
            };
        }

        @Override
        public int getItemType(int position, TallyBean tallyBean) {
            // Beans whose isTotal() is true get type 17, which onCreateItem turns into a
            // TallyMoneyItem. Other beans get 18 with a note and 19 without one, which pick the
            // two TallyItem layouts.
            if (tallyBean.isTotal()) {
                return 17;
            } else {
                return tallyBean.hasNote() ? 18 : 19;
            }
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<TallyBean> onCreateItem(int viewType) {
            if (viewType == 17) {
                return new TallyMoneyItem();
            } else {
                TallyItem tallyItem = new TallyItem() {
                    @Override
                    public void onClickPic() {
                        // The picture is opened from the model's url after it passes through
                        // ImageDisplayer.getWebPPicUrl.
                        ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(getModel().url));
                    }

                    @Override
                    public void onLongClickItem(final TallyBean model, int position) {
                        super.onLongClickItem(model, position);
                        showDeleteDialog(model);
                    }

                    @Override
                    public int getLayoutResId() {
                        // viewType is the captured parameter, so a TallyItem made for type 18
                        // always uses the layout with content.
                        return viewType == 18 ? R.layout.tally_list_item : R.layout.tally_list_item_no_content;
                    }
                };
                return tallyItem;
            }
        }
    }

    //yyyy-MM-dd
    long mLastTimeMills = 0;
    //yyyy
    long mLastYear = 2016;

    //年总额
    long mLastYearTotal = 0;
    //日总额
    long mLastDayTotal = 0;

    //yyyy-MM-dd
    public List<TallyBean> getDateTallyList(List<TallyBean> data) {
        // Resetting the last day means the first entry normally opens a new day group.
        // mLastDayTotal and mLastYearTotal are not reset here, so they carry over from the
        // previous call.
        mLastTimeMills = 0;
        // Using the current year makes the first group show its year only when it lies outside the
        // current year. With current year Y, a first group in Y gets isDisplayYear false. The next
        // group in Y-1 gets true, and later Y-1 groups get false.
        mLastYear = TimeUtils.getYear(System.currentTimeMillis());

        List<TallyBean> newData = new ArrayList<>(data);
        List<TallyBean> dateData = new ArrayList<>();
        TallyBean tallyBean = null;
        TallyBean dateBean = null;

        for (int index = 0; index < data.size(); index++) {
            tallyBean = data.get(index);

            // A summary bean is created for each new day and records the entry's index in the raw
            // list. createDateTallyBean runs before mLastYear is updated, so it compares against
            // the previous group's year.
            if (!DateUtils.isSameDay(mLastTimeMills, tallyBean.createTime)) {
                dateBean = createDateTallyBean(index, tallyBean);
                dateData.add(dateBean);
                mLastTimeMills = tallyBean.createTime;
                mLastYear = TimeUtils.getYear(mLastTimeMills);

                // A zero total is treated as missing. The last nonzero value seen is kept and
                // written back into later beans of the input list, which changes those beans in
                // place.
                if (tallyBean.dayTotal != 0) {
                    mLastDayTotal = tallyBean.dayTotal;
                }

                if (tallyBean.yearTotal != 0) {
                    mLastYearTotal = tallyBean.yearTotal;
                } else {
                    tallyBean.yearTotal = mLastYearTotal;
                }

                dateBean.yearTotal = mLastYearTotal;
            } else {
                if (tallyBean.dayTotal == 0) {
                    tallyBean.dayTotal = mLastDayTotal;
                }

                if (tallyBean.yearTotal == 0) {
                    tallyBean.yearTotal = mLastYearTotal;
                }
            }
        }

        if (dateData.size() > 0) {
            // Summaries are inserted from the last one to the first so earlier indices stay valid.
            // For entries [a,b,c,d,e] with summaries for indices 0 and 3, S3 goes first to give
            // [a,b,c,S3,d,e]. S0 then gives [S0,a,b,c,S3,d,e].
            for (int i = dateData.size() - 1; i >= 0; i--) {
                dateBean = dateData.get(i);
                newData.add(dateBean.index, dateBean);
            }
        }

        return newData;
    }

    /**
     * Treats the text as an integer amount in hundredths and places a point before the last two
     * digits. So "5" becomes "0.05", "42" becomes "0.42", "12345" becomes "123.45", and empty
     * becomes "0.00".
     */
    public static String getMoneyFormatString(String text) {
        if (TextUtils.isEmpty(text)) {
            return "0.00";
        } else if (text.length() == 1) {
            return "0.0" + text;
        } else if (text.length() == 2) {
            return "0." + text;
        } else {
            return text.substring(0, text.length() - 2) + "." + text.substring(text.length() - 2, text.length());
        }
    }

    /**
     * Used when no row can be read. It shows the current year with a zero total and stores that
     * year in the tag.
     */
    private void refreshYearTotalDefault() {
        int tallyYear = TimeUtils.getYear(System.currentTimeMillis());
        mYearTotalTitle.setTag(tallyYear);
        mYearTotalTitle.setText(String.valueOf(tallyYear) + PetStringUtil.getString(R.string.pet_text_200));
        mYearTotal.setText("0.00");
    }

    private void refreshYearTotal(boolean flush) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // The first completely visible position may be the spacer header. In that case the row
        // after it is used, unless that position is the footer, which leaves tallyBean null.
        int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        TallyBean tallyBean = null;
        if (!mAdapter.isHeaderPosition(firstPosition)) {
            tallyBean = mAdapter.getItem(firstPosition);
        } else {
            if (!mAdapter.isFooterPosition(firstPosition + 1)) {
                tallyBean = mAdapter.getItem(firstPosition + 1);
            }
        }
        if (tallyBean == null) {
            //空列表
            refreshYearTotalDefault();
            if (flush) {
                mTallyLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        } else {
            Object tag = mYearTotalTitle.getTag();
            int tallyYear = TimeUtils.getYear(tallyBean.createTime);
            // The year is stored as an Integer tag on the title, and a matching year skips the
            // rewrite while scrolling. flush bypasses this check after a deletion.
            if (tag != null && !flush) {
                int year = (Integer) tag;
                if (year == tallyYear) {
                    return;
                }
            }
            mYearTotalTitle.setTag(tallyYear);
            mYearTotalTitle.setText(String.valueOf(tallyYear) + PetStringUtil.getString(R.string.pet_text_200));
            // The shown year total is the bean's yearTotal minus the money of deleted entries from
            // the same year.
            String dayTotalText = String.valueOf(getRealYearTotalFromDelete(tallyBean));
            mYearTotal.setText(getMoneyFormatString(dayTotalText));
        }
    }

    /**
     * Same header update as above, but driven by a given bean instead of the top visible row. It
     * is used when a first page arrives and the list may not be laid out yet.
     */
    private void refreshYearTotal(final TallyBean tallyBean, boolean flush) {
        Object tag = mYearTotalTitle.getTag();
        int tallyYear = TimeUtils.getYear(tallyBean.createTime);
        if (tag != null && !flush) {
            int year = (Integer) tag;
            if (year == tallyYear) {
                return;
            }
        }
        mYearTotalTitle.setTag(tallyYear);
        mYearTotalTitle.setText(String.valueOf(tallyYear) + PetStringUtil.getString(R.string.pet_text_200));
        String dayTotalText = String.valueOf(getRealYearTotalFromDelete(tallyBean));
        mYearTotal.setText(getMoneyFormatString(dayTotalText));
    }

    /**
     * Subtracts the money of every locally deleted entry from the same day. For example, a
     * dayTotal of 500 with one deleted entry of 120 that day gives 380.
     */
    private long getRealDayTotalFromDelete(TallyBean tallyBean) {
        long dayTotal = tallyBean.dayTotal;
        for (TallyBean item : mDeleteTallyBeans) {
            if (DateUtils.isSameDay(tallyBean.createTime, item.createTime)) {
                dayTotal -= item.money;
            }
        }
        return dayTotal;
    }

    /**
     * Same idea as the day version, matched by year. It runs against yearTotal after
     * getDateTallyList has filled in zero values.
     */
    private long getRealYearTotalFromDelete(TallyBean tallyBean) {
        long yearTotal = tallyBean.yearTotal;
        for (TallyBean item : mDeleteTallyBeans) {
            if (DateUtils.isSameYear(tallyBean.createTime, item.createTime)) {
                yearTotal -= item.money;
            }
        }
        return yearTotal;
    }

    private TallyBean createDateTallyBean(int index, TallyBean tallyBean) {
        TallyBean dateBean = new TallyBean();
        // The label formats the day total, adjusted for deletions, into the pet_text_1 string. The
        // adjusted total is also stored numerically on the line after next.
        dateBean.name = String.format(PetStringUtil.getString(R.string.pet_text_1), getMoneyFormatString(String.valueOf(getRealDayTotalFromDelete(tallyBean))));
        dateBean.yearTotal = tallyBean.yearTotal;
        dateBean.dayTotal = getRealDayTotalFromDelete(tallyBean);
        dateBean.createTime = tallyBean.createTime;
        // type 1 and index mark this bean as a synthetic summary row. getDateTallyList uses index
        // to insert the bean before the day's first entry.
        dateBean.type = 1;
        dateBean.index = index;
        dateBean.isDisplayYear = (TimeUtils.getYear(tallyBean.createTime) != mLastYear);
        return dateBean;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CODE_ADD with RESULT_OK reloads from the server without cache, which also clears
        // the deleted tallies kept locally.
        if (requestCode == TallyMainActivity.REQUEST_CODE_ADD) {
            if (resultCode == Activity.RESULT_OK) {
                loadFirstPageData(false);
            }
        }
    }
}
