/*
 * Shows a three-column grid of knowledge entries loaded in one unpaged request from
 * ServicesController.getKnowledgeList. initData sends that request after cancelling the previous
 * one. Its listener fills TypeAdapter and moves the LoadingView and pull-to-refresh through their
 * loading, empty and failed states. The first load runs after creation with cache allowed. Tapping
 * an entry either opens its redirectUrl in a web view or hands it to YourPetCommandHandlers,
 * depending on model.type.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.KnowledgeListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolsTypeActivity extends PetstarActivity {

    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private TypeAdapter mAdpter;
    private Controller mLastController;
    /**
     * Created on the first type-2 tap and reused for later taps.
     */
    private YourPetCommandHandlers mYourPetCommandHandlers;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ToolsTypeActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_type);
        initTitleBar();
        mLoadingView = findViewById(R.id.loadingView);
        mPullToRefreshView = findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(false);
            }
        });
        RecyclerView gridRecyclerView = findViewById(R.id.gridview);
        // Three columns; the first-row margin rule in onUpdateViews relies on this count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        gridRecyclerView.setItemAnimator(null);

        mAdpter = new TypeAdapter(null);
        gridRecyclerView.setAdapter(mAdpter);

    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Runs the first load after creation, allowing cached data to be shown first.
        initData(true);
    }

    private void initData(boolean needCache) {
        // Only one knowledge request is kept; any earlier one is cancelled before the new one is
        // stored.
        cancelController(mLastController);
        mLastController = ServicesController.getInstance().getKnowledgeList(getLoginAccount(), needCache, new Listener<KnowledgeListBean>() {

            @Override
            public void onCacheComplete(Controller controller, KnowledgeListBean value) {
                if (value != null) {
                    // Cached entries are shown at once; onNext later replaces them entirely with
                    // setData.
                    mAdpter.setData(value.knowledgeList);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cache to show, the loading view shows its loading text until the network
                // answers.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, KnowledgeListBean value) {

                if (value != null) {
                    // setData replaces the whole grid, because the list arrives in a single
                    // response with no paging.
                    mAdpter.setData(value.knowledgeList);
                }
                // Ends the refresh indicator on every response, including a null one, which leaves
                // the grid unchanged.
                mPullToRefreshView.setRefreshComplete();
                if (!mAdpter.isDataEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    // A null value or an empty list leaves the adapter empty and shows this
                    // no-data text.
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_333));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // Marks the refresh as failed before deciding how to show the error.
                mPullToRefreshView.setRefreshFail();
                // If rows are already on screen they stay, and the error appears only as a toast.
                if (!mAdpter.isDataEmpty()) {
                    ToastUtils.show(getContext(), exception.getDetail());
                } else {
                    mLoadingView.setLoadFailVisible(exception.getDetail());
                    // Retry asks for cached data (true), unlike pull-to-refresh, which passes
                    // false.
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {

                        @Override
                        public void onClickFailView() {
                            initData(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }


    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mAdpter != null) {
            mAdpter.release();
        }
    }


    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_645));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }


    private class TypeAdapter extends CommonRcvAdapter<KnowledgeBean> {
        protected TypeAdapter(List<KnowledgeBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<KnowledgeBean> onCreateItem(int viewType) {
            return new AdapterItem<KnowledgeBean>() {
                public FrescoImageView icon;
                public TextView name;

                @Override
                public int getLayoutResId() {
                    return R.layout.activity_tools_type_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = root.findViewById(R.id.icon);
                    name = root.findViewById(R.id.name);
                }

                @Override
                public void onSetViews() {
                    super.onSetViews();
                    // Keeps each icon square, once per created item view.
                    icon.setAspectRatio(1.0f);
                }

                @Override
                public void onUpdateViews(KnowledgeBean model, int position) {
                    super.onUpdateViews(model, position);

                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(model.icon)));
                    name.setText(model.name);

                    // Positions 0 to 2 are the first grid row, so only they get a 17 dp top
                    // margin. Other positions reset the margin to 0, because recycled views would
                    // otherwise keep 17 dp. The cast assumes the icon's parent in the item layout
                    // is a LinearLayout.
                    if (position < 3) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
                        layoutParams.topMargin = ScreenUtils.dp2px(getContext(), 17);
                        icon.setLayoutParams(layoutParams);
                    } else {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
                        layoutParams.topMargin = ScreenUtils.dp2px(getContext(), 0);
                        icon.setLayoutParams(layoutParams);
                    }

                }

                @Override
                public void onClickItem(KnowledgeBean model, int position) {

                    // Type 1 opens redirectUrl in the web view with the entry name as title. Type
                    // 2 treats redirectUrl as a command string. Any other type opens nothing, but
                    // the tap is still logged below.
                    if (model.type == 1) {
                        PublicWebViewActivity.launch(getActivity(), model.redirectUrl, model.name);
                    } else if (model.type == 2) {
                        if (mYourPetCommandHandlers == null) {
                            mYourPetCommandHandlers = new YourPetCommandHandlers(getActivity());
                        }
                        mYourPetCommandHandlers.executeCommand(model.redirectUrl);
                    }

                    // Every click is logged with event TOOLS_TYPE, passing the item id under the key
                    // "type".
                    Map<String, Object> statisticsParamsMap = new HashMap<>();
                    statisticsParamsMap.put("type", model.id);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ServicesStatistics.TOOLS_TYPE, statisticsParamsMap));

                }

                @Override
                public void onLongClickItem(KnowledgeBean model, int position) {

                }
            };
        }
    }
}
