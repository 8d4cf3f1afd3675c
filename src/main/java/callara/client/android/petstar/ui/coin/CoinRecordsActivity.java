/*
 * Shows the signed-in account's coin history as a timeline grouped by day, with pull-to-refresh
 * and paging as the list is scrolled. onSafeCreate builds the list, its spacers, the load-more
 * footer and the Mugen attacher. onSafeCheckData starts the first load when nothing has arrived
 * yet, and a SynTaskEvent on the common event bus forces a network refresh. loadData cancels any
 * earlier request and asks ShopController for one page; the listener callbacks append to
 * mUserCoinListHttp, rebuild the grouped mUserCoinListLocal through setListviewBean, and update
 * the loading view, the footer and the paging cursor. The adapter reads only mUserCoinListLocal
 * and picks each row's drawables from the type codes that setListviewBean stores on each bean.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserCoinHistoryBean;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.http.bean.GetUserCoinHistoryListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.mugen.BaseAttacher;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 积分明细
 */

public class CoinRecordsActivity extends PetstarActivity {

    /**
     * Does nothing when given a null activity.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, CoinRecordsActivity.class);
            activity.startActivity(intent);
        }
    }

    private PullToRefreshView mPullToRefreshView;
    private LoadMoreView mLoadMoreView;
    private BaseAttacher mLoadMoreAttacher;

    private final ScoreStatementAdapter mScoreStatementAdapter = new ScoreStatementAdapter();
    /**
     * Raw records from every page received so far, in server order. A response that arrives while
     * the cursor is 0 or 1 replaces them; a later response appends to them.
     */
    private final List<UserCoinHistoryBean> mUserCoinListHttp = new ArrayList<>();
    /**
     * Display list rebuilt from mUserCoinListHttp. It holds the same bean objects plus inserted
     * divider beans, and it is the only list the adapter reads, so it must be rebuilt before each
     * notifyDataSetChanged.
     */
    private final List<UserCoinHistoryBean> mUserCoinListLocal = new ArrayList<>();

    private LayoutInflater mLayoutInflater;
    private LoadingView mLoadingView;

    /**
     * The request in flight. It is cancelled before each new load and on release, so one page
     * request runs at a time.
     */
    private Controller mLastController;
    /**
     * Paging cursor sent with each request. A refresh resets it to 0, and each successful response
     * replaces it with result.time, so the next page continues from the value the server returned
     * rather than from a page count.
     */
    private long mPageNextNo = 1;
    /**
     * Mugen reads this through isLoading() and starts no further load while it is true. onStart
     * sets it, and both onNext and onError clear it.
     */
    private boolean isLoading;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.fragment_score_statement);

        initTitleBar();

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pulling to refresh skips the cache and reloads from the first page.
                refreshData(false);
            }
        });

        mLayoutInflater = LayoutInflater.from(getContext());

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        ListView mRecyclerView = (ListView) findViewById(R.id.recycler_view);
        // Blank 17dp header and footer spacers. The spacer footer is added first, so the load-more
        // footer sits below it.
        View foodView = new View(getActivity());
        foodView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(getContext(), 17)));
        mRecyclerView.addFooterView(foodView);
        View headView = new View(getActivity());
        headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(getContext(), 17)));
        mRecyclerView.addHeaderView(headView);

        mLoadMoreView = new LoadMoreView(getActivity());
        // Hidden until a later page starts loading; onStart decides its visibility for each
        // request.
        mLoadMoreView.setVisibility(View.GONE);
        mRecyclerView.addFooterView(mLoadMoreView);

        mRecyclerView.setAdapter(mScoreStatementAdapter);

        mLoadMoreAttacher = Mugen.with(mRecyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // The offset is chosen once at creation, 5 on Wi-Fi and 2 otherwise, and is not updated if
        // the connection changes.
        mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 5 : 2);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.account_detailed));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so SynTaskEvent refreshes reach only
        // a live screen.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while no record has arrived, so data already on screen is kept. The first
        // load allows cached data.
        if (mUserCoinListHttp.isEmpty()) {
            refreshData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the pending request so its listener stops updating views after release.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SynTaskEvent event) {
        // Any SynTaskEvent triggers a full reload from the network, whatever the event holds.
        refreshData(false);
    }

    private void refreshData(boolean isNeedCache) {
        // A cursor of 0 makes onStart hide the load-more footer, lets onCacheFail show the full
        // loading view, and makes onNext replace the old records instead of appending to them.
        mPageNextNo = 0;
        loadData(isNeedCache);
    }

    private void loadMoreData() {
        // Keeps the current cursor, so the request continues from the value stored by the last
        // response.
        loadData(true);
    }

    private void loadData(boolean needCache) {
        // Without this cancel, a refresh response and a load-more response could both reach the
        // listener and mix pages in the list.
        cancelController(mLastController);

        int mPageSize = 20;
        mLastController = ShopController.getInstance().getUserScoreStatements(getLoginAccount(), mPageNextNo, mPageSize, needCache, new Listener<GetUserCoinHistoryListBean>() {
            @Override
            public void onStart(Controller controller) {
                if (getActivity() != null) {
                    isLoading = true;
                    // A cursor above 0 means a later page, so the footer shows loading text. A
                    // first page relies on the loading view instead.
                    if (mPageNextNo > 0) {
                        mLoadMoreView.setVisibility(View.VISIBLE);
                        mLoadMoreView.loadMoreText();
                    } else {
                        mLoadMoreView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCacheComplete(Controller controller, GetUserCoinHistoryListBean result) {
                // Cached data is applied only while the cursor is 0 or 1, so it can fill the first
                // page but never adds to later pages.
                if (getActivity() != null && mPageNextNo <= 1) {
                    if (mPageNextNo <= 1) {
                        mUserCoinListHttp.clear();
                        mScoreStatementAdapter.notifyDataSetInvalidated();
                    }
                    if (result.coinHistoryList != null && !result.coinHistoryList.isEmpty()) {
                        mUserCoinListHttp.addAll(result.coinHistoryList);
                        setListviewBean(mUserCoinListHttp);
                        mScoreStatementAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                if (getActivity() != null) {
                    // The full loading view appears only for a first page with no cached copy.
                    // When the cache did fill the list, it stays visible while the network loads.
                    if (mPageNextNo <= 0) {
                        mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetUserCoinHistoryListBean result) {
                if (getActivity() != null) {

                    // The cursor is 0 or 1 only for the first page, so the server result replaces
                    // the list rather than extending it.
                    if (mPageNextNo <= 1) {
                        mUserCoinListHttp.clear();
                        mScoreStatementAdapter.notifyDataSetInvalidated();
                    }
                    if (result.coinHistoryList != null && !result.coinHistoryList.isEmpty()) {
                        mUserCoinListHttp.addAll(result.coinHistoryList);
                        // The whole display list is rebuilt from every record, not just the new
                        // page, because new records can change the grouping and background of the
                        // previous last entry.
                        setListviewBean(mUserCoinListHttp);
                        mScoreStatementAdapter.notifyDataSetChanged();
                    }
                    if (result.coinHistoryList != null && !result.coinHistoryList.isEmpty()) {
                        // result.count serves as the total. For example, with a total of 45 and
                        // pages of 20, the counts after each page are 20, 40 and 45; only 45
                        // reaches the total and turns paging off. Earlier pages re-enable and
                        // restart the attacher, and an empty page turns paging off.
                        if (mUserCoinListHttp.size() >= result.count) {
                            mLoadMoreAttacher.setLoadMoreEnabled(false);
                        } else {
                            mLoadMoreAttacher.setLoadMoreEnabled(true);
                            mLoadMoreAttacher.start();
                        }
                    } else {
                        mLoadMoreAttacher.setLoadMoreEnabled(false);
                    }

                    if (!mUserCoinListHttp.isEmpty()) {
                        mLoadingView.setLoading(false);
                    } else {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                    }

                    // The footer text is reset after every response. Whether the footer is visible
                    // is decided again in the next onStart.
                    mLoadMoreView.noMoreText();
                    mPageNextNo = result.time;
                    isLoading = false;
                    mPullToRefreshView.setRefreshComplete();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null) {
                    // With nothing on screen, the error replaces the list with a retry view that
                    // reloads from the network. Otherwise a toast keeps the rows that are already
                    // shown.
                    if (mUserCoinListHttp.isEmpty()) {
                        mLoadingView.setLoadFailVisible(error.getDetail());
                        mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {

                            @Override
                            public void onClickFailView() {
                                refreshData(false);
                            }
                        });
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }

                    mLoadMoreView.noMoreText();
                    mPullToRefreshView.setRefreshFail();
                    isLoading = false;
                    // The cursor is left unchanged on error, so re-enabling load-more lets further
                    // scrolling retry the same page.
                    mLoadMoreAttacher.setLoadMoreEnabled(true);
                }
            }
        });

    }

    // Groups the records by day: inserts divider entries between days and marks
    // each record's timeline and background position within its group.
    private void setListviewBean(List<UserCoinHistoryBean> mUserCoinListHttp) {

        // Precondition: the list must not be empty, since the last entry is read after the loop.
        // Callers only reach here after adding at least one record. Codes used here: timelineTpye
        // is 1 for the first record, 2 for a continuation, 3 for the first record of a later day,
        // 4 for a lone record and 5 for a last day with one record. backgroundType is 1 for top, 2
        // for middle, 3 for bottom and 4 for single.
        String last_date = "";
        UserCoinHistoryBean last_bean = null;

        mUserCoinListLocal.clear();

        // Number of records in the current day group. The first record counts as 1, and each new
        // day resets the count to 1.
        int count = 0;

        for (int i = 0; i < mUserCoinListHttp.size(); i++) {

            UserCoinHistoryBean bean = mUserCoinListHttp.get(i);

            if (i == 0) {
                bean.timelineTpye = 1;
                bean.backgroundType = 1;
                mUserCoinListLocal.add(bean);
                count++;
            }

            // Only neighbouring records are grouped. Records with the same formatted date that are
            // separated by another day start separate groups.
            String date = TimeUtils.timeFormat3(bean.date);

            if (last_date.equals(date)) {
                bean.isHaveLine = true;
                bean.timelineTpye = 2;
                bean.backgroundType = 2;
                mUserCoinListLocal.add(bean);
                count++;
            } else {

                // Closes the previous day group: its last record becomes bottom (3), or single (4)
                // when the group holds one record.
                if (last_bean != null && !TextUtils.isEmpty(last_date)) {
                    if (count == 1) {
                        last_bean.backgroundType = 4;
                    } else {
                        last_bean.backgroundType = 3;
                    }
                    count = 1;

                    // If the entry before the previous record is a divider, that record was alone
                    // in its day, so it is also marked single.
                    if (mUserCoinListLocal.size() >= 2) {
                        UserCoinHistoryBean last_bean2 = mUserCoinListLocal.get((mUserCoinListLocal.size() - 2));
                        if (last_bean2.isDivider) {
                            last_bean.backgroundType = 4;
                        }
                    }

                    UserCoinHistoryBean dividerBean = new UserCoinHistoryBean();
                    dividerBean.isDivider = true;

                    mUserCoinListLocal.add(dividerBean);

                    bean.timelineTpye = 3;
                    bean.backgroundType = 1;
                    mUserCoinListLocal.add(bean);
                }
            }
            last_date = date;

            last_bean = bean;
        }
        // The final entry always starts as a bottom piece; the checks below refine it.
        mUserCoinListLocal.get((mUserCoinListLocal.size() - 1)).backgroundType = 3;

        // A list with one record gets the single timeline and the single background.
        if (mUserCoinListLocal.size() == 1) {
            UserCoinHistoryBean last_bean2 = mUserCoinListLocal.get(0);

            last_bean2.timelineTpye = 4;

            last_bean2.backgroundType = 4;
        } else if (mUserCoinListLocal.size() >= 2) {
            UserCoinHistoryBean bean = mUserCoinListLocal.get((mUserCoinListLocal.size() - 2));
            // A divider just before the last entry means the last day has one record. That record
            // gets the bottom timeline (5) and a single background.
            if (bean.isDivider) {
                UserCoinHistoryBean last_bean2 = mUserCoinListLocal.get((mUserCoinListLocal.size() - 1));

                last_bean2.timelineTpye = 5;
                last_bean2.backgroundType = 4;
            }
        }
    }


    private class PetViewHolder {
        public TextView date;
        public ImageView timeline;
        public FrescoImageView icon;
        public TextView name;
        public TextView scoreChange;
        public View line;
        public ImageView coinType;
        public ImageView detailLayout;

        public PetViewHolder(View view) {
            date = (TextView) view.findViewById(R.id.date);

            timeline = (ImageView) view.findViewById(R.id.timeline);

            icon = (FrescoImageView) view.findViewById(R.id.icon);

            name = (TextView) view.findViewById(R.id.name);

            scoreChange = (TextView) view.findViewById(R.id.scoreChange);

            line = view.findViewById(R.id.line);

            coinType = (ImageView) view.findViewById(R.id.coinType);

            detailLayout = (ImageView) view.findViewById(R.id.detail_layout);
            // Replaces the view's layout params with match-parent RelativeLayout params so the
            // background image fills its parent.
            detailLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private class ScoreStatementAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUserCoinListLocal.size();
        }

        @Override
        public UserCoinHistoryBean getItem(int position) {

            return mUserCoinListLocal.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            UserCoinHistoryBean bean = mUserCoinListLocal.get(position);
            // Divider beans use view type 1 and records use view type 0, which matches the two
            // types reported by getViewTypeCount.
            return bean.isDivider ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PetViewHolder holder = null;

            if (convertView == null) {
                if (getItemViewType(position) == 1) {
                    convertView = mLayoutInflater.inflate(R.layout.score_statement_list_divider, null);
                } else if (getItemViewType(position) != 0) {
                    convertView = mLayoutInflater.inflate(R.layout.empty_view, null);
                    return convertView;
                } else {
                    convertView = mLayoutInflater.inflate(R.layout.score_statement_list_item, null);
                    holder = new PetViewHolder(convertView);
                    convertView.setTag(holder);
                }
            }

            // Only record rows carry a PetViewHolder tag. Divider rows have no tag, so they return
            // below without binding.
            if (convertView.getTag() != null) {
                holder = (PetViewHolder) convertView.getTag();
            }

            if (holder == null || getItemViewType(position) != 0) {
                return convertView;
            }

            UserCoinHistoryBean bean = mUserCoinListLocal.get(position);

            // Types 1, 3, 4 and 5 begin a day group, so they show the date and a timeline piece
            // that matches their position in the list.
            if (bean.timelineTpye == 1 || bean.timelineTpye == 3 || bean.timelineTpye == 4 || bean.timelineTpye == 5) {
                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(TimeUtils.timeFormat3(bean.date));

                if (bean.timelineTpye == 1) {
                    holder.timeline.setBackgroundResource(R.drawable.shop_statement_timeline_top);
                } else if (bean.timelineTpye == 3) {
                    holder.timeline.setBackgroundResource(R.drawable.shop_statement_timeline_middle);
                } else if (bean.timelineTpye == 4) {
                    holder.timeline.setBackgroundResource(R.drawable.shop_statement_timeline_single);
                } else if (bean.timelineTpye == 5) {
                    holder.timeline.setBackgroundResource(R.drawable.shop_statement_timeline_bottom);
                }
            } else {
                // INVISIBLE keeps the date's space, so continuation rows stay aligned with the
                // first row of their group.
                holder.date.setVisibility(View.INVISIBLE);
                holder.timeline.setBackgroundResource(R.drawable.shop_statement_timeline_line);
            }

            holder.icon.setImageURI(UriUtils.parseUri(bean.icon));
            holder.name.setText(bean.taskName);
            if (bean.coinCount >= 0) {
                // Zero and positive amounts get an explicit plus sign, and currency type 2 gets a
                // different colour. Negative amounts already carry their minus sign, so they are
                // printed as they are and shown in red.
                holder.scoreChange.setText("+" + bean.coinCount);
                holder.name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                if (bean.currencyType == 2) {
                    holder.scoreChange.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
                } else {
                    holder.scoreChange.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ffa632));
                }

            } else {
                holder.scoreChange.setText("" + bean.coinCount);
                holder.name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ff5555));
                holder.scoreChange.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ff5555));
            }

            // isHaveLine is set only on continuation records, so the separator line appears
            // between records of the same day.
            if (bean.isHaveLine) {
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
            }

            if (bean.backgroundType == 1) {
                holder.detailLayout.setBackgroundResource(R.drawable.shop_statement_bg_top);
            } else if (bean.backgroundType == 2) {
                holder.detailLayout.setBackgroundResource(R.drawable.shop_statement_bg_middle);
            } else if (bean.backgroundType == 3) {
                holder.detailLayout.setBackgroundResource(R.drawable.shop_statement_bg_bottom);
            } else if (bean.backgroundType == 4) {
                holder.detailLayout.setBackgroundResource(R.drawable.shop_statement_bg_single);
            }

            // Currency type 2 shows the diamond icon, and every other type shows the other coin
            // icon.
            if (bean.currencyType == 2) {
                holder.coinType.setImageResource(R.drawable.gift_diamond_icon);
            } else {
                holder.coinType.setImageResource(R.drawable.icon_god);
            }

            return convertView;
        }
    }
}
