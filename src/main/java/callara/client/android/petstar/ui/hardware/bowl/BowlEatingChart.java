/*
 * Drives a horizontal RecyclerView bar chart with one item per calendar day, from START_YEAR's
 * first day through today, where each item's model is that day's midnight in milliseconds. Callers
 * push daily statistics through notifyUpdate, which records the highest consumption and redraws
 * the list. Each item then looks up its own day's statistic and draws a bar scaled against that
 * maximum. The bar is labelled in grams or through BowlUtils.g2lb, depending on the account's unit
 * setting. Subclasses supply onDayClick to react to taps on a day.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.BowlDailyStatisticListBean;
import callara.client.android.library.bean.BowlDailyStatisticsBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.bowl.adapteritem.BowlEatingItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class BowlEatingChart {

	public static final int START_YEAR = 2016;

	public static class SimpleChartBean{
		public float percent;
		public String value;
	}

	private RecyclerView mRecyclerView;

	private int mMaxConsumption;

	private BowlDailyStatisticListBean mStatisticsListBean;

	private List<Long> mDateList;

	public BowlEatingChart(RecyclerView view) {
		mRecyclerView = view;
		ContextCompat.getDrawable(BaseApplication.app, R.drawable.shape_orange_2);
		LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
		mRecyclerView.setLayoutManager(layoutManager);
		// The date list is built once here, so a chart that stays open past midnight does not gain
		// the new day.
		mDateList = getDateList();
		mRecyclerView.setAdapter(new TestAdapter(mDateList));
	}

	public long getFirstDate(){
		LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
		// Returns the date at the last visible position, which in this ascending list is the
		// latest day on screen.
		int firstPosition = layoutManager.findLastVisibleItemPosition();
		return mDateList.get(firstPosition);
	}

	public void notifyUpdate(BowlDailyStatisticListBean result) {
		// The maximum is computed before the bean is stored and the redraw is requested, so items
		// scale against the new data; result.statistics must be non-null.
		mMaxConsumption = getMaxConsumption(result.statistics);
		mStatisticsListBean = result;
		mRecyclerView.getAdapter().notifyDataSetChanged();
	}

	public static long getMillsFromDate(int year,int month,int day){
		long timeMills = 0;
		// Month and day are not zero-padded, e.g. 2016-3-5, which the yyyy-MM-dd pattern still
		// parses; the result is local midnight, or 0 if parsing fails.
		String dateString = year + "-" + month + "-" + day;
		try {
			timeMills = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dateString).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeMills;
	}

	public List<Long> getDateList(){
		List<Long> list = new ArrayList<>();
		long currentMills = System.currentTimeMillis();
		int currentYear = TimeUtils.getYear(currentMills);
		int currentMonth = TimeUtils.getMonth(currentMills);
		int day = TimeUtils.getDay(currentMills);
		for (int i = START_YEAR; i <= currentYear; i++) {
			List<Long> items2 = new ArrayList<>();
			// Months run 1 to 12 for past years and stop at the current month in the current year;
			// Calendar takes a zero-based month, hence j-1 below.
			for (int j = 1; j <= (i < currentYear?12:currentMonth); j++) {
				List<Long> items3 = new ArrayList<>();
				Calendar cal= Calendar.getInstance();
				cal.set(i, j-1, 1);//直接设置为该月第一天
				//最大天数
                int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Full months are used except for the current one, which stops at today: if today
                // is the 5th of the current month, that month adds only days 1 to 5.
                for (int k = 1; k <= ((i < currentYear || j < currentMonth)?maxDay:day); k++) {
					items3.add(getMillsFromDate(i,j,k));
				}
				items2.addAll(items3);
			}
			list.addAll(items2);
		}
		return list;
	}


	private int getMaxConsumption(List<BowlDailyStatisticsBean> statisticsBeenList){
		// Starts at 0, so an empty list, or one with only non-positive consumptions, yields 0.
		int maxConsumption = 0;
		for (BowlDailyStatisticsBean item : statisticsBeenList) {
			if (item.consumption > maxConsumption) {
				maxConsumption = item.consumption;
			}
		}
		return maxConsumption;
	}

	/**
	 * 根据所选取的单位返回值
	 * @param value  g值
	 */
	public String getValueByUnit(int value) {
		// The unit choice is read from the logged-in account on every call rather than kept.
		boolean mIsPram = BowlController.getInstance().isPram(AccountManager.getInstance().getLoginAccount());
		return mIsPram ? String.valueOf(value) : BowlUtils.g2lb(value);
	}

	class TestAdapter extends CommonRcvAdapter<Long> {

		protected TestAdapter(List<Long> data){
			super(data);
		}

		@Override
		public AdapterItem<Long> onCreateItem(int itemViewType) {
			return new BowlEatingItem() {
				@Override
				public void onSingleTabUp() {
					onDayClick(getModel());
				}

				@Override
				public SimpleChartBean getChartBean() {
					if (mStatisticsListBean == null || mStatisticsListBean.statistics == null) {
						return null;
					}
					for (BowlDailyStatisticsBean item : mStatisticsListBean.statistics) {
						// Matches by exact millisecond equality, so a statistic's day must hold
						// the same midnight value that getMillsFromDate produced; days with no
						// match, or any day before data arrives, get null.
						if (item.day == getModel()) {
							SimpleChartBean simpleChartBean = new SimpleChartBean();
							// Bar height is a share of the busiest day: a consumption of 30
							// against a maximum of 120 gives 0.25.
							simpleChartBean.percent = (float)item.consumption * 1.f /mMaxConsumption;
							simpleChartBean.value = getValueByUnit(item.consumption);
							return simpleChartBean;
						}
					}
					return null;
				}
			};
		}
	}

	public void scrollToToday() {
		// The list ends with today, so its last position is today.
		mRecyclerView.scrollToPosition(mDateList.size()-1);
	}

	/**
	 * Receives the tapped item's date as midnight in milliseconds.
	 */
	public abstract void onDayClick(long day);

}
