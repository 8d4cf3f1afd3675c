/*
 * Shows a money summary for one month or one whole year as a list of report rows under a header
 * that holds the date picker and the total. The chosen period lives in mCurrentYear and
 * mCurrentMonth. The date picker, a result from the add screen and a delete event each change or
 * check that period and then call loadData, which asks TallyController for a summary report. Each
 * result passes through calculatePercent, which sets the header total and each row's share, before
 * the adapter gets the list. The fragment stays registered on the common event bus from
 * onSafePostCreate until onSafeRelease.
 */
package callara.client.android.petstar.ui.services.tools.tally.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.tally.TallyDeleteEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.TallyMainActivity;
import callara.client.android.petstar.ui.services.tools.tally.adapter_item.TallyMapHeadItem;
import callara.client.android.petstar.ui.services.tools.tally.adapter_item.TallyMapItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.ChoiceMonthWindow;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.TimeUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TallyMapFragment extends PetstarFragment {

    private RecyclerView mRecyclerView;
    private TallyMapHeadItem mHeadItem;
    private TallyMapAdapter mAdapter;
    /**
     * True from the request's onStart until onNext or onError, so onSafeCheckData does not start a
     * second request while one is running.
     */
    private boolean isLoadingData;

    /**
     * mCurrentMonth 0 means the whole year is selected, not a single month; loadData and the
     * delete handler both branch on that value.
     */
    private int mCurrentYear;
    private int mCurrentMonth;

    public static TallyMapFragment newInstance() {
        return new TallyMapFragment();
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
    }

    @Override
    @Nullable
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is the list itself; onSafeViewCreated casts it back to RecyclerView.
        return new FixedRecyclerView(getContext());
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Must stay paired with the unregister in onSafeRelease so TallyDeleteEvent stops arriving
        // after release.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        // The first period shown is the current year and month. This relies on mHeadItem already
        // having been built in onSafeViewCreated.
        long systemTime = System.currentTimeMillis();
        mCurrentYear = TimeUtils.getYear(systemTime);
        mCurrentMonth = TimeUtils.getMonth(systemTime);
        mHeadItem.setDateText(mCurrentYear, mCurrentMonth);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while the list is empty and no request is running, so repeated checks do not
        // fetch again.
        if (mAdapter.isDataEmpty() && !isLoadingData) {
            loadData();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void loadData() {
        String date;
        // Builds the request period: the year alone for month 0, otherwise the year followed by a
        // two-digit month. Month 3 is padded to "03" before being appended, while month 11 is
        // appended as it is.
        if (mCurrentMonth == 0) {
            date = String.valueOf(mCurrentYear);
        } else {
            date = new StringBuilder().append(mCurrentYear).append(mCurrentMonth > 9 ? "" : "0").append(mCurrentMonth).toString();
        }
        TallyController.getInstance().summaryReport(getLoginAccount(), true, date, new Listener<TallyReportListBean>() {
            @Override
            public void onStart(Controller controller) {
                isLoadingData = true;
            }

            @Override
            public void onCacheComplete(Controller controller, TallyReportListBean result) {
                calculatePercent(result);
                mAdapter.setData(result.reports);
                checkCount();
            }

            @Override
            public void onNext(Controller controller, TallyReportListBean result) {
                isLoadingData = false;
                calculatePercent(result);
                mAdapter.setData(result.reports);
                checkCount();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                isLoadingData = false;
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void checkCount() {
        // Hides the header line when the list has no rows and shows it otherwise.
        mHeadItem.setHeadLineVisible(mAdapter.getDataCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds up every report's money for the header total, then stores each report's share of that
     * total as a fraction. For example, money of 30 and 70 gives a total of 100 and shares of 0.3
     * and 0.7. A null or empty list sets the total to 0 and returns early.
     */
    public void calculatePercent(TallyReportListBean result) {
        long total = 0;
        if (result.reports == null || result.reports.size() == 0) {
            mHeadItem.setTotalText(0);
            return;
        }
        for (TallyReportBean tallyReportBean : result.reports) {
            total += tallyReportBean.money;
        }
        mHeadItem.setTotalText(total);
        for (TallyReportBean tallyReportBean : result.reports) {
            tallyReportBean.percent = ((float) tallyReportBean.money) * 1.0f / total;
        }
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no data; rows arrive through setData once loadData gets a
        // result.
        mAdapter = new TallyMapAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
        // The header reads its rows straight from the adapter and opens the month picker. The
        // adapter hands this same object back as its head item.
        mHeadItem = new TallyMapHeadItem(getContext(), mRecyclerView) {

            @Override
            public List<TallyReportBean> getData() {
                return mAdapter.getData();
            }

            @Override
            public void onDateSelect() {
                ChoiceMonthWindow choiceDayWindow = new ChoiceMonthWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873),
                        2100, 1970, true);
                choiceDayWindow.setOnChoiceMonthListener(new ChoiceMonthWindow.OnChoiceMonthListener() {

                    @Override
                    public void onChoice(ChoiceMonthWindow dialog, int year, int month) {
                        // Stores the picked period before loadData runs, because loadData builds
                        // its request from these fields.
                        mCurrentYear = year;
                        mCurrentMonth = month;
                        loadData();
                        setDateText(mCurrentYear, mCurrentMonth);
                    }
                });
                choiceDayWindow.show(mRecyclerView, mCurrentYear, mCurrentMonth);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_ADD with RESULT_OK carries the entry in the "tallyBean" extra. The view jumps
        // to that entry's month and reloads it.
        if (requestCode == TallyMainActivity.REQUEST_CODE_ADD && resultCode == Activity.RESULT_OK) {
            TallyBean tallyBean = (TallyBean) data.getSerializableExtra("tallyBean");
            if (tallyBean != null) {
                mCurrentYear = TimeUtils.getYear(tallyBean.createTime);
                mCurrentMonth = TimeUtils.getMonth(tallyBean.createTime);
                loadData();
                mHeadItem.setDateText(mCurrentYear, mCurrentMonth);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TallyDeleteEvent event) {
        // Converts the deleted entry's creation time into the year and month used for the
        // comparison below.
        int year = TimeUtils.getYear(event.tallyBean.createTime);
        int month = TimeUtils.getMonth(event.tallyBean.createTime);
        // Reloads only when the deleted entry falls in the year and month being shown, or in the
        // year being shown when the whole year (month 0) is selected.
        if (mCurrentYear == year && (mCurrentMonth == 0 || mCurrentMonth == month)) {
            loadData();
        }
    }

    /**
     * List adapter with one fixed header, mHeadItem, followed by one TallyMapItem per report.
     */
    private class TallyMapAdapter extends CommonRcvAdapter<TallyReportBean> {

        protected TallyMapAdapter(List<TallyReportBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Reads mHeadItem when called, not when the adapter is constructed, so it returns the
            // instance assigned after the adapter was created.
            return mHeadItem;
        }

        @Override
        public AdapterItem<TallyReportBean> onCreateItem(int itemViewType) {
            return new TallyMapItem();
        }
    }
}
