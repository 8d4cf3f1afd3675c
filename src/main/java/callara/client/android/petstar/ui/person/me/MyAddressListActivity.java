/*
 * Shows the logged-in account's delivery addresses in a list where the user can add, edit, delete
 * and set a default address. When opened from an exchange order, the user can also pick one
 * address, which is posted on the event bus before the screen closes. The list loads through
 * UserController.getDeliveryAddressList, and both cached and network results feed the adapter.
 * Deletes and default changes are applied to the local list after the request succeeds. Added or
 * edited addresses arrive from the edit screen as EditAddressSuccessEvent and are merged into the
 * adapter's list. The screen listens on the common event bus from onSafePostCreate until
 * onSafeRelease, which also cancels the pending list and delete requests.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.EditAddressSuccessEvent;
import callara.client.android.library.http.bean.GetDeliveryAddressListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChoiceAddressFromExchangeOrderEvent;
import callara.client.android.petstar.ui.person.me.adapteritem.MyAddressListItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的地址列表
 */
public class MyAddressListActivity extends PetstarActivity {

    /**
     * Overlay that shows the loading text, the no-data tip or the retry-on-failure view over the
     * list.
     */
    private LoadingView mLoadingView;
    private AddressAdapter mRecyclerAdapter;
    /**
     * Kept so that a new delete, or dismissing the progress dialog, cancels the delete still in
     * flight.
     */
    private Controller mLastDeleteController;
    /**
     * Cancelled at the start of each getData call, so only the newest list request updates the
     * adapter.
     */
    private Controller mLastController;
    /**
     * True only when started through launchFromExchangeOrder; it turns on item click selection and
     * the chosen-address mark.
     */
    private boolean mIsLaunchFromExchangeOrder;
    /**
     * Id of the address marked as chosen in exchange-order mode; a value of 0 or less means none
     * was passed, and initChoiceAddressId then fills in the default address.
     */
    private long mChoiceAddressId;

    /**
     * Opens the plain management mode; a null activity is ignored.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MyAddressListActivity.class));
        }
    }

    /**
     * addressId is the address the order currently uses; the extra keys must match the ones read
     * in onSafeCreate.
     */
    public static void launchFromExchangeOrder(Activity activity, long addressId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MyAddressListActivity.class).putExtra("launchFromExchangeOrder", true).putExtra("addressId", addressId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address_list);
        // Absent extras give false and 0, which is plain mode with no chosen address.
        mIsLaunchFromExchangeOrder = getIntent().getBooleanExtra("launchFromExchangeOrder", false);
        mChoiceAddressId = getIntent().getLongExtra("addressId", 0);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration pairs with the unregister in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Acts only in exchange-order mode when no positive id is set, and takes the first address
     * flagged as default. Example: with id 0 and list [A, B(default)], the id becomes B's. Once
     * the id is positive, later loads leave it alone, so the user's choice survives refreshes.
     */
    private void initChoiceAddressId(List<DeliveryAddressBean> data) {
        if (data != null) {
            if (mIsLaunchFromExchangeOrder && mChoiceAddressId <= 0) {
                for (DeliveryAddressBean bean : data) {
                    if (bean.isDefaultAddress()) {
                        mChoiceAddressId = bean.id;
                        return;
                    }
                }
            }
        }
    }

    /**
     * With needCache true, the controller may first deliver a cached list through onCacheComplete;
     * if there is none, onCacheFail shows the loading text until onNext arrives.
     */
    private void getData(boolean needCache) {
        cancelController(mLastController);
        mLastController = UserController.getInstance().getDeliveryAddressList(getLoginAccount(), needCache, new Listener<GetDeliveryAddressListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetDeliveryAddressListBean result) {
                super.onCacheComplete(controller, result);
                // The chosen id is resolved before setData, so the items render with the correct
                // mark.
                initChoiceAddressId(result.list);
                mRecyclerAdapter.setData(result.list);
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetDeliveryAddressListBean result) {
                super.onNext(controller, result);
                // The network result replaces whatever the cache showed; an empty list then shows
                // the no-data tip.
                mLoadingView.setLoading(false);
                initChoiceAddressId(result.list);
                mRecyclerAdapter.setData(result.list);
                if (result.list.isEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.me_my_address_nodata_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // The full failure view with retry appears only when nothing is shown yet;
                // otherwise a toast leaves the cached or earlier list in place.
                if (mRecyclerAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            getData(true);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new ListDividerDecoration(this, 1, R.drawable.divider_height11dp_bg));
        // Having no item animator makes notifyItemChanged and notifyDataSetChanged redraw rows
        // without change animations.
        mRecyclerView.setItemAnimator(null);
        // Starts empty; onSafeCheckData triggers the first load.
        mRecyclerAdapter = new AddressAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Both requests are cancelled so their listeners no longer touch the views after release.
        cancelController(mLastController);
        cancelController(mLastDeleteController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mRecyclerAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while the adapter is empty, so coming back to a filled screen does not
        // refetch; the cache is allowed.
        if (mRecyclerAdapter.isDataEmpty()) {
            getData(true);
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.me_my_address_title));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.me_my_address_add));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Passes the current emptiness of the list and the exchange-order mode along to
                // the edit screen.
                EditReceiveAddressActivity.launch(getActivity(), true, mRecyclerAdapter.isDataEmpty(), mIsLaunchFromExchangeOrder);
            }
        });
    }

    /**
     * position is the row index at the time of the click; the removal below is skipped if that
     * index is no longer inside the list.
     */
    private void delete(final DeliveryAddressBean bean, final int position) {
        cancelController(mLastDeleteController);
        mLastDeleteController = UserController.getInstance().
                deleteDeliveryAddress(getLoginAccount(), bean.id, new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        // Dismissing the progress dialog, for example with back, cancels the
                        // delete request.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelController(mLastDeleteController);
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        super.onNext(controller, result);
                        getDialogModule().dismissDialog();
                        if (mRecyclerAdapter.getData().size() > position) {
                            mRecyclerAdapter.removeData(position);
                        }
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_48));
                        // If the deleted address was the default and others remain, the first
                        // remaining row is marked default at once, and the list is refetched
                        // without cache to match the server. Example: [A(default), B, C] with A
                        // deleted gives [B(default), C] and then a reload. If nothing remains, the
                        // no-data tip is shown.
                        if (bean.isDefaultAddress() && !mRecyclerAdapter.getData().isEmpty()) {
                            mRecyclerAdapter.getData().get(0).setDefaultAddress(true);
                            mRecyclerAdapter.notifyItemChanged(0);
                            getData(false);
                        } else if (mRecyclerAdapter.getData().isEmpty()) {
                            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.me_my_address_nodata_tip));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1256));
                    }
                });
    }

    /**
     * On success, exactly the address with a matching id is flagged default and every other one is
     * cleared. The order of the list is not changed here.
     */
    private void setDefaultAddress(final long addressId) {
        UserController.getInstance().
                setDefaultDeliveryAddress(getLoginAccount(), addressId, new Listener<Boolean>() {
                    
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        super.onNext(controller, result);
                        List<DeliveryAddressBean> beans = mRecyclerAdapter.getData();
                        for (int i = 0; i < beans.size(); i++) {
                            DeliveryAddressBean bean = beans.get(i);
                            if (bean.id == addressId) {
                                bean.setDefaultAddress(true);
                            } else {
                                bean.setDefaultAddress(false);
                            }
                        }
                        mRecyclerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
    }

    /**
     * For an add, a default address goes to index 0 and clears the flag of the old first row,
     * because the default is kept on top. A non-default address is inserted at index 1 when the
     * top row is default, and appended otherwise; for example [D(default), X] plus N gives [D, N,
     * X]. For an edit, a default address clears every flag and moves to the front, while a
     * non-default one replaces its row in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditAddressSuccessEvent o) {
        List<DeliveryAddressBean> datas = mRecyclerAdapter.getData();
        if (o.isAdd) {
            if (o.bean.isDefaultAddress()) {
                if (!datas.isEmpty()) {
                    datas.get(0).setDefaultAddress(false);
                }
                datas.add(0, o.bean);
                mRecyclerAdapter.setData(datas);
            } else {
                if (!datas.isEmpty() && datas.get(0).isDefaultAddress()) {
                    mRecyclerAdapter.insertData(1, o.bean);
                } else {
                    mRecyclerAdapter.insertData(mRecyclerAdapter.getDataCount(), o.bean);
                }
            }
            // Hides the overlay, including a visible no-data tip, now that the list has a row.
            mLoadingView.setLoading(false);
        } else {
            for (int i = 0; i < datas.size(); i++) {
                DeliveryAddressBean bean = datas.get(i);
                if (o.bean.isDefaultAddress()) {
                    bean.setDefaultAddress(false);
                }
                if (bean.id == o.bean.id) {
                    if (o.bean.isDefaultAddress()) {
                        datas.remove(i);
                        datas.add(0, o.bean);
                    } else {
                        datas.remove(i);
                        datas.add(i, o.bean);
                    }
                }
            }
            mRecyclerAdapter.setData(datas);
        }
    }

    /**
     * Adapter whose row callbacks route delete, edit, set-default and selection back to the
     * activity.
     */
    private class AddressAdapter extends CommonRcvAdapter<DeliveryAddressBean> {
        protected AddressAdapter(List<DeliveryAddressBean> data) {
            super(data);
        }

        @Override
        public AdapterItem onCreateItem(int itemViewType) {
            return new MyAddressListItem() {
                @Override
                public void onClickDelete(final DeliveryAddressBean bean, final int position) {
                    // The delete runs only on the confirming button; the other button just closes
                    // the dialog.
                    getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.me_my_address_delete_dialog_title), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            delete(bean, position);
                        }
                    }, null);
                }

                @Override
                public void onClickEdit(DeliveryAddressBean bean, int position) {
                    EditReceiveAddressActivity.launch(getActivity(), bean, mIsLaunchFromExchangeOrder);
                }

                @Override
                public void onClickSetDefalt(DeliveryAddressBean bean, int position) {
                    // A request is made only when the address is not already the default.
                    if (!bean.isDefaultAddress()) {
                        setDefaultAddress(bean.id);
                    }
                }

                @Override
                public void onClickItem(DeliveryAddressBean addressBean, int position) {
                    super.onClickItem(addressBean, position);
                    // In exchange-order mode the click records the choice, refreshes the mark,
                    // posts the chosen address and closes the screen; in plain mode nothing
                    // happens here.
                    if (mIsLaunchFromExchangeOrder) {
                        mChoiceAddressId = addressBean.id;
                        AddressAdapter.this.notifyDataSetChanged();
                        EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(addressBean));
                        MyAddressListActivity.this.finish();
                    }
                }

                @Override
                public boolean hasOnClickItemListener() {
                    return mIsLaunchFromExchangeOrder;
                }

                @Override
                public boolean hasOnLongClickItemListener() {
                    return mIsLaunchFromExchangeOrder;
                }

                @Override
                public long getChoiceAddressId() {//from exchange order ,set default choice address id
                    return mChoiceAddressId;
                }
            };
        }
    }

}
