/*
 * Shows the account's pets as a list of bowl entries under a fixed top panel, loads that list
 * through BowlController, and sends taps to the bind, unbind, feeding, statistics and settings
 * screens. getBindPetListRequest is the single refresh path. It runs after creation, on a
 * load-failure retry, and on bind-status and pet-info events, and each non-null result replaces
 * the adapter's data. The top panel and adapter are created in initView and released in
 * onSafeDestroy. The two event buses are registered in onSafePostCreate and unregistered in
 * onSafeRelease. Pets whose bowlInfo has onlineStatus 2 form the set handed to the feeding guide
 * and statistics screens.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.hardware.bowl.BowlBindStatusChangeEvent;
import callara.client.android.library.events.hardware.bowl.BowlWarnEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.bowl.adapteritem.BowlMainFootItem;
import callara.client.android.petstar.ui.hardware.bowl.adapteritem.BowlMainTopItem;
import callara.client.android.petstar.ui.hardware.bowl.adapteritem.BowlPetItem;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BowlMainActivity extends PetstarActivity {

    /**
     * Handle of the pet-list request last started; getBindPetListRequest cancels it before it
     * starts another.
     */
    private Controller mPetController;
    /**
     * Header of the list: the adapter returns this same instance from onCreateHeadItem, and the
     * request callbacks drive its loading and failure states.
     */
    private BowlMainTopItem mBowlMainTopItem;
    private BowlPetAdapter mBowlPetAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Does nothing when from is null, so callers need no null check of their own.
     */
    public static void launch(Activity from) {
        if (from != null) {
            Intent i = new Intent(from, BowlMainActivity.class);
            from.startActivity(i);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_bowl_main);
        initView();
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Releases the header item and the adapter that initView created; the null checks cover a
        // destroy that comes before initView has run.
        if (mBowlMainTopItem != null) {
            mBowlMainTopItem.release();
        }
        if (mBowlPetAdapter != null) {
            mBowlPetAdapter.release();
        }
    }

    private void initView() {
        initTitleBar();
        mBowlMainTopItem = new BowlMainTopItem(getContext(), mRecyclerView) {
            @Override
            public boolean onClickInterceptor() {
                boolean result = false;
                if (mBowlPetAdapter.isDataEmpty()) {
                    ToastUtils.show(BowlMainActivity.this.getContext(), BowlMainActivity.this.getString(R.string.pet_text_382));
                } else if (!hasBoundPetList()) {
                    PetListBean petListBean = new PetListBean();
                    petListBean.pets = mBowlPetAdapter.getData();
                    BowlChoosePetListActivity.launch(BowlMainActivity.this, petListBean);
                } else {
                    result = true;
                }
                return result;
            }

            @Override
            public Activity getActivity() {
                return BowlMainActivity.this.getActivity();
            }

            @Override
            public void onClickFeedGuide() {
                // Passes only the pets at onlineStatus 2, built fresh from the adapter data at
                // click time.
                FeedGuideActivity.launch(BowlMainActivity.this, getBoundPetList());
            }

            @Override
            public void onClickStapleFood() {
                PublicWebViewActivity.launch(BowlMainActivity.this, WebUrlConfig.getStapleFoodWebUrl(), BowlMainActivity.this.getString(R.string.choice_staple_food));
            }

            @Override
            public void onClickStatistics() {
                BowlFeedActivity.launch(BowlMainActivity.this, getBoundPetList());
            }

            @Override
            public void onLoadFailClick() {
                getBindPetListRequest();
            }
        };

        // Starts with no data; the header still shows because hasHeadView is always true, and the
        // first rows arrive from getBindPetListRequest.
        mBowlPetAdapter = new BowlPetAdapter(null);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mBowlPetAdapter);
    }

    private void initTitleBar() {
        View backView = findViewById(R.id.img_back);
        View settingView = findViewById(R.id.img_setting);
        View titleLayout = findViewById(R.id.title_layout);

        // Outside full-screen mode the title bar gets a 1dp top margin, converted to pixels for
        // this screen's density.
        if (!Helper.isFullScreen()) {
            UIUtils.setMargins(titleLayout, 0, ScreenUtils.dp2px(this, 1), 0, 0);
        }

        backView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });

        settingView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                BowlSettingActivity.launch(BowlMainActivity.this.getActivity());
            }
        });
    }

    /**
     * Collects, in adapter order, every pet whose bowlInfo is present with onlineStatus 2; pets
     * without bowlInfo are skipped, and an empty adapter yields an empty list.
     */
    private List<PetBean> getBoundPetList() {
        List<PetBean> boundList = new ArrayList<>();
        for (PetBean petBean : mBowlPetAdapter.getData()) {
            if (petBean.bowlInfo != null && petBean.bowlInfo.onlineStatus == 2) {
                boundList.add(petBean);
            }
        }
        return boundList;
    }

    /**
     * Same test as getBoundPetList, but it stops at the first match, so it answers yes or no
     * without building a list.
     */
    private boolean hasBoundPetList() {
        boolean hasBound = false;
        for (PetBean petBean : mBowlPetAdapter.getData()) {
            if (petBean.bowlInfo != null && petBean.bowlInfo.onlineStatus == 2) {
                hasBound = true;
                break;
            }
        }
        return hasBound;
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Both buses are registered before the first request, so events posted while it runs still
        // reach the @Subscribe handlers.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);

        getBindPetListRequest();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
    }

    private void getBindPetListRequest() {
        // Cancels the previous request before storing the new one, so repeated triggers from
        // events or the retry button leave only the newest request in mPetController.
        cancelController(mPetController);
        mPetController = BowlController.getInstance().getDevicePetList(getLoginAccount(), new Listener<PetListBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                if (!mBowlPetAdapter.isDataEmpty()) {
                    mBowlMainTopItem.setLoading(true);
                }
            }

            @Override
            public void onCacheComplete(Controller controller, PetListBean result) {
                if (result != null && result.pets != null) {
                    mBowlPetAdapter.setData(result.pets);
                }
            }

            @Override
            public void onNext(Controller controller, PetListBean result) {
                mBowlMainTopItem.setLoading(false);
                if (result != null && result.pets != null) {
                    mBowlPetAdapter.setData(result.pets);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (!mBowlPetAdapter.isDataEmpty()) {
                    List<BowlHardware> bowlHardwares = new ArrayList<>();
                    List<PetBean> petBeanList = mBowlPetAdapter.getData();
                    for (PetBean petBean : petBeanList) {
                        if (petBean.bowlInfo != null && !TextUtils.isEmpty(petBean.bowlInfo.id)) {
                            bowlHardwares.add(new BowlHardware(petBean.bowlInfo.id));
                        }
                    }

                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (!mBowlPetAdapter.isDataEmpty()) {
                    mBowlMainTopItem.setLoading(false);
                    List<BowlHardware> bowlHardwares = new ArrayList<>();
                    List<PetBean> petBeanList = mBowlPetAdapter.getData();
                    for (PetBean petBean : petBeanList) {
                        if (petBean.bowlInfo != null && !TextUtils.isEmpty(petBean.bowlInfo.id)) {
                            bowlHardwares.add(new BowlHardware(petBean.bowlInfo.id));
                        }
                    }
                } else {
                    mBowlMainTopItem.setLoadingFail();
                }
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BowlBindStatusChangeEvent event) {
        if (event.mPetBean != null) {
            getBindPetListRequest();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        getBindPetListRequest();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BowlWarnEvent event) {
        if (event != null && event.receiveBowlWarnResponseBody != null) {
            String content = event.receiveBowlWarnResponseBody.content;
            showWarnDialog(content);
        }
    }

    private void showWarnDialog(String content) {
        // The single button only dismisses the dialog through the dialog module; no other action
        // follows.
        if (!StringUtils.isEmpty(content)) {
            getDialogModule().showOneButtonDialog(content, getString(R.string.pet_text_508), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    getDialogModule().dismissDialog();
                }
            });
        }
    }

    /**
     * Adapter whose header is always mBowlMainTopItem, whose add-pet footer appears only while
     * there is at least one pet, and whose rows are each a BowlPetItem.
     */
    private class BowlPetAdapter extends CommonRcvAdapter<PetBean> {

        protected BowlPetAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            return !isDataEmpty();
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new BowlMainFootItem(BowlMainActivity.this.getContext(), BowlMainActivity.this.mRecyclerView) {
                @Override
                public void onClickItem() {
                    AddPetActivity.launch(BowlMainActivity.this.getActivity());
                }
            };
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mBowlMainTopItem;
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int viewType) {
            return new BowlPetItem(BowlMainActivity.this) {
                @Override
                public void onClickItem(PetBean data, int position) {
                    super.onClickItem(data, position);
                    // When the item passes no pet, the pet is read from the adapter data at the
                    // tapped position.
                    if (data == null) {
                        data = mBowlPetAdapter.getData().get(position);
                    }
                    if (data.bowlInfo != null && data.bowlInfo.onlineStatus != 3) {
                        UnBindBowlActivity.launch(BowlMainActivity.this, data);
                    } else {
                        PetListBean petListBean = new PetListBean();
                        petListBean.pets = mBowlPetAdapter.getData();
                        BindBowlActivity.launch(BowlMainActivity.this, data, petListBean);
                    }
                }
            };
        }
    }
}
