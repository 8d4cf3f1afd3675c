/*
 * Shows a paged list of nearby users that fills in as the user scrolls, with pull-to-refresh and
 * taps that open a user's space, a pet's space or a user's other pets. A PageDataLoader owns
 * paging: its two overrides start requests through ServicesController, and every result goes to
 * one delegate listener that fills NearUsersAdapter and turns load-more on or off. On start the
 * first page is loaded with cache allowed and a location fix is requested; once the fix arrives
 * the first page is reloaded without cache. mLastController holds the only request still running,
 * so it can be cancelled before the next one starts and on release.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NearUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.petstar.ui.users.adapteritem.NearUserItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

/**
 * 附近的人
 *
 */
public class NearUsersActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private NearUsersAdapter mUsersRecyclerAdapter;
    /**
     * The request started most recently by the loader, whether first page or next page; it is
     * cancelled before each new request and in onSafeRelease.
     */
    private Controller mLastController;
    private PageDataLoader<NearUserListBean> mUsersPageDataLoader;

    public static void launch(Activity activity){
        if(activity != null){
            Intent intent = new Intent(activity,NearUsersActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(LocationModule.class);

        setContentView(R.layout.activity_near_users);
        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(false);
            }
        });
        // The last constructor argument is read once, here: 5 on Wi-Fi and 2 otherwise, so a
        // network change later does not change it.
        mUsersPageDataLoader = new PageDataLoader<NearUserListBean>(mRecyclerView,
        		true,20,NetworkUtils.isWifiConnected(getContext())?5:2){

            @Override
            protected void onLoadFirstPageData(Listener<NearUserListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first means a refresh or relocation never leaves an older request
                // running beside the new one.
                cancelController(mLastController);
                mLastController = ServicesController.getInstance().getNearUsers(getLoginAccount(), needCache, pageNum,pageSize,listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NearUserListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always pass false for cache; only the first page may be served from
                // cache.
                mLastController = ServicesController.getInstance().getNearUsers(getLoginAccount(), false,pageNum,pageSize,listener);
            }
        };
        mUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mUsersPageDataLoader.setDepositLoadingView(loadingView);
        mUsersPageDataLoader.setDelegateLoadListener(getGetNearUserListsListener());
        mUsersRecyclerAdapter = new NearUsersAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Loading with cache first fills the list at once; the location callback below then
        // reloads without cache.
        initData(true);
        getLocationModule().getClientLocation(true, false, false);
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        // Each location fix, cached or fresh, reloads the first page without cache and replaces
        // the list through the isLoadFirstData branch of the listener.
        initData(false);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        // A toast appears only when no earlier location is stored; otherwise the error is silent
        // and the list from the earlier load stays.
        if(clientLatLng == null){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    public void onCheckGpsDisEnable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_995), PetStringUtil.getString(R.string.pet_text_195), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // If no activity can handle the GPS settings intent, the dialog is
                        // dismissed and a long toast is shown in its place.
                        Intent GPSIntent = IntentUtils.openGPS();
                        if(! IntentUtils.isIntentAvailable(getContext(), GPSIntent)){
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254),Toast.LENGTH_LONG);
                        }else{
                            startActivity(GPSIntent);
                        }
                    }
                }, null);
            }
        }, 500);
    }

    @Override
    public void onGPSChangeEnable() {
        // Once GPS is turned on, a new fix is requested, and when it arrives onGetClientLocation
        // reloads the list.
        getLocationModule().getClientLocation(false, false, false);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is created in onSafeCreate, so the null check only matters if creation
        // stopped before that point.
        if(mUsersRecyclerAdapter != null){
            mUsersRecyclerAdapter.release();
        }
    }

    /**
     * Goes through the loader's first-page path, so which listener branch runs next depends on
     * isLoadFirstData.
     */
    private void initData(boolean isNeedCache){
        mUsersPageDataLoader.loadFirstPageData(isNeedCache);
    }

    /**
     * Receives every result of both paging overrides, because the loader was given it with
     * setDelegateLoadListener.
     */
    private Listener<NearUserListBean> getGetNearUserListsListener(){
        return new Listener<NearUserListBean>() {
            @Override
            public void onCacheComplete(Controller controller, NearUserListBean result) {
                // A cached list that is null or empty is ignored, so rows already shown are not
                // cleared by an empty cache.
                if(result.nearUsers != null && !result.nearUsers.isEmpty()) {
                    if(mUsersPageDataLoader.isLoadFirstData()){
                        mUsersRecyclerAdapter.setData(result.nearUsers);
                    }else{
                        mUsersRecyclerAdapter.addDatas(result.nearUsers);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, NearUserListBean result) {
                if(result != null){
                    // On the first page a non-null list replaces the rows even when it is empty,
                    // which clears stale results; on later pages only a non-empty list is
                    // appended.
                    if(result.nearUsers != null && (mUsersPageDataLoader.isLoadFirstData() || !result.nearUsers.isEmpty())) {
                        if(mUsersPageDataLoader.isLoadFirstData()){
                            mUsersRecyclerAdapter.setData(result.nearUsers);
                        }else{
                            mUsersRecyclerAdapter.addDatas(result.nearUsers);
                        }
                    }
                    // Load-more stays on only while the page brought rows and the adapter holds
                    // fewer than result.count. For example, with count 45 and 40 rows shown it
                    // stays on; after the next 5 it is 45 of 45, so it turns off.
                    if(result.nearUsers != null && (! result.nearUsers.isEmpty())
                	    && mUsersRecyclerAdapter.getDataCount() < result.count) {
                	    // The footer is redrawn only when the flag actually changes, not on every
                	    // page.
                	    if(!mUsersPageDataLoader.isLoadMoreEnabled()) {
                    	    mUsersPageDataLoader.setLoadMoreEnabled(true);
                    	    mUsersRecyclerAdapter.updateHeaderAndFooter();
                	    }
                	    // A short first page pulls the next one at once. With page size 20 and 8
                	    // of 45 rows, loadNextPageData runs straight away and does not wait for a
                	    // scroll.
                	    if(mUsersPageDataLoader.isLoadFirstData()
                			    && mUsersRecyclerAdapter.getDataCount() < mUsersPageDataLoader.getPageSize()) {
                		    mUsersPageDataLoader.loadNextPageData();
                	    }
                    } else{
                	    if(mUsersPageDataLoader.isLoadMoreEnabled()) {
                		    mUsersPageDataLoader.setLoadMoreEnabled(false);
                		    mUsersRecyclerAdapter.updateHeaderAndFooter();
                	    }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data state is shown only after the request has finished and left no rows.
                if(mUsersRecyclerAdapter.isDataEmpty()) {
                    mUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows the failure fills the loading view; with rows already shown only a
                // toast appears and the list stays.
                if(mUsersRecyclerAdapter.isDataEmpty()) {
                    mUsersPageDataLoader.setUILoadFail(error.getDetail());
                }else{
            	    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_416));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Rows are NearUserItem views, and their three click hooks open other screens for the row's
     * user or pet.
     */
    private class NearUsersAdapter extends CommonRcvAdapter<NearUserBean> {

        protected NearUsersAdapter(List<NearUserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<NearUserBean> onCreateItem(int itemViewType) {
            return new NearUserItem() {

                @Override
                public void onClickPet(NearUserBean model, PetBean petBean) {
                    // Passes the tapped pet's id and the owner's uid, together with the whole row
                    // model.
                    PetSpaceActivity.launch(getActivity(), petBean.id, model.uid,model);
                }

                @Override
                public void onClickMorePet(NearUserBean model) {
                    OtherPetListActivity.launch(getActivity(), model.uid, model.nickName);
                }

                @Override
                public void onClickItem(NearUserBean model, int position) {
                    UserSpaceActivity.launch(NearUsersActivity.this, model.uid,model);
                }
            };
        }
        
        @Override
        public boolean hasFootView() {
            // The loading footer shows only while load-more is on, at least one row exists and the
            // loader is fetching, so it goes away as soon as the fetch ends.
            return mUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mUsersPageDataLoader.isLoadingData();
        }
        
        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }
}
