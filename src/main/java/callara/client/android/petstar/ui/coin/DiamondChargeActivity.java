/*
 * Shows the user's diamond balance and a list of diamond packages from PayController, and starts a
 * payment for the package that is tapped. getDiamondList feeds one listener that fills both the
 * balance text and the adapter. It runs on the first data check, on pull-to-refresh scrolling, on
 * the load-fail retry and after a payment returns RESULT_OK. mPayController holds the running
 * request so each new call cancels the previous one first. mGetDiamondListBean keeps the last
 * result and shows that the list has loaded once.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DiamondChargeBean;
import callara.client.android.library.controller.PayController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetDiamondListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.pay.PayActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class DiamondChargeActivity extends PetstarActivity {

    private TextView mValueView;
    private FrescoImageView mIconView;
    private RecyclerView mDiamondChargeListView;

    private DiamondChargeAdapter mDiamondChargeAdapter;

    /**
     * Handle for the running list request, kept so that getDiamondList can cancel it before
     * starting another.
     */
    private Controller mPayController;

    /**
     * Stays null until the first successful result, so onSafeCheckData loads the list only once.
     */
    private GetDiamondListBean mGetDiamondListBean;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;

    /**
     * Request code passed to PayActivity and matched again in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_PAY = 0x0101;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, DiamondChargeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond_charge);

        initTitleBar();
        initView();
        // initView must run first, because it looks up the list view that this adapter is set on.
        mDiamondChargeAdapter = new DiamondChargeAdapter(null);
        mDiamondChargeListView.setAdapter(mDiamondChargeAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The avatar comes from the login account's big icon uri, not from the list response.
        mIconView.setImageURI(getLoginAccount().getBigIconUri());
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Once a result has arrived, coming back to the screen does not reload; only refresh,
        // retry and a successful payment do.
        if (mGetDiamondListBean == null) {
            getDiamondList();
        }
    }

    private void getDiamondList() {
        // Cancels any earlier request, so mPayController refers only to the latest one.
        cancelController(mPayController);
        mPayController = PayController.getInstance().getDiamondList(getLoginAccount(), new Listener<GetDiamondListBean>() {

            @Override
            public void onStart(Controller controller) {
                // The full loading state appears only when the list has no rows; with rows already
                // shown, the refresh spinner is the only progress sign.
                if (mDiamondChargeAdapter.isDataEmpty()) {
                    mLoadingView.setLoading(true);
                }
            }

            @Override
            public void onNext(Controller controller, GetDiamondListBean result) {
                // Storing the result here is what stops onSafeCheckData from requesting again.
                mGetDiamondListBean = result;
                mValueView.setText(String.valueOf(result.diamond));
                mDiamondChargeAdapter.setData(result.diamonds);
            }

            @Override
            public void onComplete(Controller controller) {
                // Ends both the refresh spinner and the loading state after a request that did not
                // fail.
                mPullToRefreshView.setRefreshComplete();
                mLoadingView.setLoading(false);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mPullToRefreshView.setRefreshFail();
                // With no rows, the failure replaces the list with a retry view that calls
                // getDiamondList again. With rows, it only shows a toast and keeps them.
                if (mDiamondChargeAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            getDiamondList();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.coin_recharge_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.coin_helper_title));
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The right title button opens UserMessageActivity for this fixed uid, not for one
                // taken from the response.
                long uid = 10001;
                UserMessageActivity.launch(getActivity(), uid);

            }
        });
    }

    private void initView(){
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mDiamondChargeListView = (FixedRecyclerView) findViewById(R.id.diamond_charge_list);

        mIconView = (FrescoImageView) findViewById(R.id.icon);
        mValueView = (TextView) findViewById(R.id.value);

        mDiamondChargeListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDiamondChargeListView.addItemDecoration(new DividerDecoration(getContext(), -3355444));
        mDiamondChargeListView.setItemAnimator(null);

        // Every scroll reported by the pull-to-refresh view calls getDiamondList. Each call
        // cancels the one before it, so repeated scrolls restart the request.
        mPullToRefreshView.setOnRefreshScrollListener(new PullToRefreshView.OnRefreshScrollListener() {
            @Override
            public void onScrolled(PullToRefreshView pullToRefreshView, int dy) {
                getDiamondList();
            }
        });
    }


    private class DiamondChargeAdapter extends CommonRcvAdapter<DiamondChargeBean> {

        protected DiamondChargeAdapter(List<DiamondChargeBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<DiamondChargeBean> onCreateItem(int itemViewType) {
            return new DiamondChargeItem() {

                @Override
                public void onClickItem(DiamondChargeBean model, int position) {
                    // Records the pay click, then opens PayActivity for the package's goodsId with
                    // REQUEST_CODE_PAY, so its result returns to onSafeActivityResult.
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_GIFTS_CLICK_PAY));
                    PayActivity.launch(DiamondChargeActivity.this.getActivity(), model.goodsId, REQUEST_CODE_PAY);
                }
            };
        }
    }

    /**
     * Binds one package row: icon, name, content text in the model's colour, and the price in
     * yuan-style two-decimal form.
     */
    private abstract class DiamondChargeItem extends AdapterItem<DiamondChargeBean> {

        private FrescoImageView icon;
        private TextView diamondValueView;
        private TextView moneyView;
        private TextView diamondContentView;

        @Override
        public int getLayoutResId() {
            return R.layout.item_diamond_charge_layout;
        }

        @Override
        public void onBindViews(View itemView) {
            super.onBindViews(itemView);
            icon = (FrescoImageView)itemView.findViewById(R.id.icon);
            diamondValueView = (TextView) itemView.findViewById(R.id.diamond_value);
            moneyView = (TextView) itemView.findViewById(R.id.money);
            diamondContentView = (TextView) itemView.findViewById(R.id.diamond_content);
        }

        @Override
        public void onSetViews() {
            super.onSetViews();
        }

        @Override
        public void onUpdateViews(DiamondChargeBean model, int position) {
            super.onUpdateViews(model, position);

            icon.setImageURI(UriUtils.parseUri(model.icon));
            diamondValueView.setText(model.goodsName);
            diamondContentView.setText(model.content);
            // The c999999 resource colour is passed as the default when parseColor handles
            // model.color.
            diamondContentView.setTextColor(DiamondChargeActivity.this.getUIModule().parseColor(model.color, ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
            // The pattern always prints two decimals, so a price of 500 becomes 5.00 and 1999
            // becomes 19.99 once divided, rounded half-up to scale 2 and formatted into
            // pet_text_2099.
            DecimalFormat myformat = new DecimalFormat("0.00");

            // Price is given in cents
            BigDecimal bigDecimal = new BigDecimal(model.price).divide(new BigDecimal(100.0));
            moneyView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2099), myformat.format(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue())));
        }

        /**
         * Empty, because the override created in DiamondChargeAdapter handles the click.
         */
        @Override
        public void onClickItem(DiamondChargeBean model, int position) {
        }

        @Override
        public void onLongClickItem(DiamondChargeBean model, int position) {
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a payment that returns RESULT_OK reloads; a cancelled or failed payment keeps the
        // current balance and list.
        if (requestCode == REQUEST_CODE_PAY && resultCode == RESULT_OK) {
            getDiamondList();
        }
    }
}
