/*
 * Shows the logged-in user's coin balance and a list of score tasks, and opens the matching screen
 * when a task is tapped. The balance is first taken from the login account, then replaced by the
 * result of a wallet request. The task list comes from getUserTaskStatusList, which is always
 * followed by syncUserTaskStatusList while the activity is present; that second request also
 * serves pull-to-refresh, SynTaskEvent and the load-fail retry. Both event handlers work only
 * while the screen is registered with the common event bus, from onSafePostCreate until
 * onSafeRelease. A SignFinishEvent marks the sign task as done locally, without any request.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.http.bean.GetScoreTaskListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.adapteritem.ScoreTaskItem;
import callara.client.android.petstar.ui.event.SignFinishEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.webview.CoinTaskWebViewActivity;
import callara.client.android.petstar.ui.webview.SignTaskWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ActivitiesHelper;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoinTasksActivity extends PetstarActivity {

	private TextView mScoreTextView;
	private PullToRefreshView mPullToRefreshView;
	private LoadingView mLoadingView;

	/**
	 * Does nothing when given a null activity.
	 */
	public static void launch(Activity activity) {
		if (activity != null) {
			Intent intent = new Intent(activity, CoinTasksActivity.class);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		setContentView(R.layout.activity_coin_tasks);
		initTitleBar();
		mScoreTextView = (TextView) findViewById(R.id.score_count);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		// Pull-to-refresh skips the first request in loadData and calls syncUserTaskStatusList
		// directly; its listener ends the spinner with setRefreshComplete or setRefreshFail.
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadServerData();
			}
		});

		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), -3355444));
		mRecyclerView.setItemAnimator(null);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

		// Opens the mall through MainActivity, then asks ActivitiesHelper to close every activity
		// except MainActivity, and records the shop click as a statistics event.
		getUIModule().setViewInertOnClickListener(R.id.exchange, new OnNotFastClickListener() {

			@Override
			public void onSafeClickNotFast(View v) {
				MainActivity.launchToMall(getActivity());
				ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
				StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_PET_GOLD_SHOP));
			}
		});

		// The adapter starts with null data and is filled only by the two task listeners. Both
		// listeners and the SignFinishEvent handler dereference it, so it must be set here.
		mScoreTasksRecyclerAdapter = new ScoreTasksRecyclerAdapter(null);
		mRecyclerView.setAdapter(mScoreTasksRecyclerAdapter);
	}

	@Override
	protected void onSafePostCreate() {
		super.onSafePostCreate();
		// Shows the coin count stored in the login account at once, before getUserVealth returns
		// the wallet value.
		refreshAccountInfo();
		// Registering here makes both onEventMainThread handlers receive events; onSafeRelease
		// unregisters the screen again.
		EventBusUtil.getInstance().getCommonEventBus().register(this);
	}

	@Override
	protected void onSafeCheckData() {
		super.onSafeCheckData();
		getUserVealth();
		loadData();
	}

	@Override
	protected void onSafeRelease() {
		super.onSafeRelease();
		EventBusUtil.getInstance().getCommonEventBus().unregister(this);
	}

	@Override
	public void onSafeDestroy() {
		super.onSafeDestroy();
		releaseCommonAdapter(mScoreTasksRecyclerAdapter);
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftViewIsBack();
		titleBar.setTitleView(PetStringUtil.getString(R.string.coin_tasks_activity_title));
		titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

			@Override
			public void onSafeClickNotFast(View v) {
				finish();
			}
		});
	}

	/**
	 * Writes the count as plain decimal text, so 1250 shows as "1250".
	 */
	private void refreshGodInfo(long godCount) {
		mScoreTextView.setText(String.valueOf(godCount));
	}

	private void refreshAccountInfo() {
		refreshGodInfo(getLoginAccount().getCoin());
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SynTaskEvent e) {
		loadServerData();
	}

	/**
	 * Only onNext is overridden, so after a failure the balance keeps the value set by
	 * refreshAccountInfo.
	 */
	private void getUserVealth() {
		UserController.getInstance().getWalletInfo(
				getLoginAccount(),
				new Listener<UserWalletInfo>() {

					@Override
					public void onNext(Controller controller, UserWalletInfo result) {
						refreshGodInfo(result.coin);
					}
				});
	}

	/**
	 * First of two task requests. Its result replaces the adapter data only when the list holds at
	 * least one task, so a null or empty list leaves the earlier rows in place. Whether it
	 * succeeds or fails, it ends by calling loadServerData, provided getActivity() is non-null.
	 */
	private void loadData() {
		ShopController.getInstance().getUserTaskStatusList(getLoginAccount(), new Listener<GetScoreTaskListBean>() {
			@Override
			public void onNext(Controller controller, GetScoreTaskListBean result) {
				// All view work is skipped once getActivity() returns null.
				if (getActivity() != null) {
					if (result.tasks != null && !result.tasks.isEmpty()) {
						mScoreTasksRecyclerAdapter.setData(result.tasks);
					}
					if (!mScoreTasksRecyclerAdapter.isDataEmpty()) {
						mLoadingView.setLoading(false);
					} else {
						mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_972));
					}

					loadServerData();
				}
			}

			@Override
			public void onError(Controller controller, ClientException error) {
				if (getActivity() != null) {
					// A failure here shows only a loading message; the error view appears only if
					// the follow-up loadServerData call also fails.
					mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
					loadServerData();
				}
			}
		});
	}

	/**
	 * Second task request, also used by refresh, SynTaskEvent and retry. Unlike loadData, it sets
	 * any non-null list, even an empty one. An empty list then shows the no-data text instead of
	 * keeping the old rows.
	 */
	private void loadServerData() {
		ShopController.getInstance().syncUserTaskStatusList(getLoginAccount(), new Listener<GetScoreTaskListBean>() {
			@Override
			public void onNext(Controller controller, GetScoreTaskListBean result) {
				if (result.tasks != null) {
					mScoreTasksRecyclerAdapter.setData(result.tasks);
				}
				if (!mScoreTasksRecyclerAdapter.isDataEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_972));
                }
				mPullToRefreshView.setRefreshComplete();

			}

			@Override
			public void onError(Controller controller, ClientException error) {
                // Each failure installs a new retry listener, and that listener calls this method
                // again.
                mPullToRefreshView.setRefreshFail();
                mLoadingView.setLoadFailVisible(error.getDetail());
                mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
						loadServerData();
                    }
                });
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SignFinishEvent e) {
		// Marks only the first task whose type equals the sign task type: finishCount goes up by
		// one, todayFinish becomes 1, and only that row is redrawn. For example, a sign task at
		// index 2 with finishCount 4 becomes 5, and updateItem(2) runs.
		List<ScoreTaskBean> list =  mScoreTasksRecyclerAdapter.getData();
		ScoreTaskBean bean;
		int count = list.size();
		for (int i = 0; i < count; i++) {
			bean = list.get(i);
			if (bean.taskType == SignTaskWebViewActivity.TASK_TYPE) {
				bean.finishCount++;
				bean.todayFinish = 1;
				mScoreTasksRecyclerAdapter.updateItem(i);
				break;
			}
		}
	}

	private ScoreTasksRecyclerAdapter mScoreTasksRecyclerAdapter;
	private class ScoreTasksRecyclerAdapter extends CommonRcvAdapter<ScoreTaskBean> {

		protected ScoreTasksRecyclerAdapter(List<ScoreTaskBean> data) {
			super(data);
		}

		@Override
		public AdapterItem<ScoreTaskBean> onCreateItem(int itemViewType) {
			return new ScoreTaskItem() {
				@Override
				public void onClickItem(ScoreTaskBean model, int position) {
					// These two tasks open their own screens. Every other type opens a web page
					// built from the task's id, count, limit and coin reward.
					if (model.taskType == InviteCodeTaskDetailActivity.TASK_TYPE) {
						// The invite code screen receives the whole task model, while the sign
						// screen needs none of it.
						InviteCodeTaskDetailActivity.launch(CoinTasksActivity.this.getActivity(), model);
					} else if (model.taskType == SignTaskWebViewActivity.TASK_TYPE) {
						SignTaskWebViewActivity.launch(CoinTasksActivity.this.getActivity());
					} else {
						String url = WebUrlConfig.getCoinShopTaskDetailUrl(model.id, model.finishCount, model.limit, model.coinCount);
						CoinTaskWebViewActivity.launch(CoinTasksActivity.this.getActivity(), model.taskType, url);
					}
				}
			};
		}
	}

}
