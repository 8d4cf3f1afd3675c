/*
 * Shows the logged-in account's pets so the user can pick one to publish for mating, and marks the
 * pets that are already published. When the screen checks its data with nothing loaded, it asks
 * AdoptMateController for the published list. On success that list fills mAdoptedList and the
 * account's own pets fill mPetList, which the adapter displays; on error only mPetList is
 * refreshed. Each row's click either opens MatePublishActivity for that pet or, if the pet's id is
 * in mAdoptedList, shows a toast. While registered on the common event bus, an
 * AccountPetInfoChangeEvent triggers a reload.
 */
package callara.client.android.petstar.ui.services.mate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.services.adopt.adapteritem.AdoptChoicePetItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MatePetChoiceActivity extends PetstarActivity {

    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;

    /**
     * Rows shown by the adapter, always copied from the account's pets. It stays empty until a
     * fetch returns, which is how onSafeCheckData knows to load.
     */
    private final ArrayList<PetBean> mPetList = new ArrayList<>();
    /**
     * Only a successful fetch replaces this list, and rows are matched against it by id to pick
     * their click action.
     */
    public ArrayList<PetBean> mAdoptedList = new ArrayList<>(); //已发布配种的宠物
    /**
     * A null activity is ignored, so nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MatePetChoiceActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_adopt_choice_pet_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so pet-change events reach this
        // screen only between those two calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_746));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mLoadingView = (LoadingView)findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no data; setData or the error path hands it mPetList once the
        // fetch finishes.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Fetches only while nothing is loaded, so returning to the screen does not reload.
        // Changes to the account's pets arrive through the event handler instead.
        if(mPetList.isEmpty()) {
            getMatePublishedList();
        }
    }

    private void getMatePublishedList() {
        AdoptMateController.getInstance().getMatePublishedList(getLoginAccount(), new Listener<PetListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                // The loading view stays up until onNext or onError turns it off.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, PetListBean result) {
                setData(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On failure the account's pets are still listed, but mAdoptedList keeps whatever
                // an earlier successful load put there, so earlier published marks still apply.
                mPetList.clear();
                mPetList.addAll(getLoginAccount().getPets());
                mPetsRecyclerAdapter.setData(mPetList);
                mLoadingView.setLoading(false);
                mPetsRecyclerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 填充数据
     *
     */
    private void setData(PetListBean result) {
        // The published list comes from the result, while the rows are always rebuilt from the
        // account's pets, not from result.pets.
        mAdoptedList.clear();
        mAdoptedList.addAll(result.pets);
        mPetList.clear();
        mPetList.addAll(getLoginAccount().getPets());
        mLoadingView.setLoading(false);
        mPetsRecyclerAdapter.setData(mPetList);
        mPetsRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Releases the adapter only if it was created.
        if (mPetsRecyclerAdapter != null) {
            mPetsRecyclerAdapter.release();
        }
    }

    private class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {

        protected PetsRecyclerAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int type) {
            return new AdoptChoicePetItem() {
                @Override
                public void onClickItem(PetBean model, int position) {

                }

                @Override
                public void checkAdopted(final PetBean model, int position) {
                    // Sets the default click first, which publishes this pet by id. Each published
                    // pet with the same id then replaces that listener with a toast naming the
                    // pet. For example, with published ids {5, 9}, row 9 shows the toast and row 3
                    // opens the publish screen.
                    if(model != null) {
                        root.setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View v) {
                                MatePublishActivity.launchToPublish(MatePetChoiceActivity.this.getActivity(), model.id);
                            }
                        });
                        // If either list is empty the loop is skipped, so every row keeps the
                        // publish click.
                        if(mAdoptedList != null && !mAdoptedList.isEmpty() && mPetList != null && !mPetList.isEmpty()) {
                            for(PetBean adoptedBean : mAdoptedList){
                                if(adoptedBean.id == model.id) {
                                    root.setOnClickListener(new OnNotFastClickListener() {
                                        @Override
                                        public void onSafeClickNotFast(View v) {
                                            ToastUtils.show(MatePetChoiceActivity.this.getContext(), model.name + PetStringUtil.getString(R.string.pet_text_392));
                                        }
                                    });
                                }
                            }
                        }
                    }

                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer is always added, even when the account has no pets, so the add button is
            // always reachable.
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(MatePetChoiceActivity.this.getContext(), mRecyclerView) {
                private TextView add;
                @Override
                public int getLayoutResId() {
                    return R.layout.adopt_choice_pet_footitem_agreement;
                }

                @Override
                public void onBindViews(View root) {
                    add = (TextView)root.findViewById(R.id.add);
                }

                @Override
                public void onSetViews() {
                    // The footer layout's foot_ly section is hidden; only the add button is wired,
                    // and it opens AddPetActivity through launchToPublicMate.
                    root.findViewById(R.id.foot_ly).setVisibility(View.GONE);
                    add.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            AddPetActivity.launchToPublicMate(MatePetChoiceActivity.this.getActivity());
                        }
                    });
                }

                @Override
                public void onUpdateViews() {

                }
            };
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        getMatePublishedList();
    }

}
