/*
 * Lists the logged-in account's own pets so one can be picked for an adoption listing. It asks
 * AdoptMateController for the account's already-listed pets and keeps them in mAdoptedList, while
 * mPetList holds the account's pets. Each row matches its pet's id against mAdoptedList to decide
 * whether a tap opens AdoptPetPerfectInfoActivity or only shows a toast. The screen refetches
 * whenever an AccountPetInfoChangeEvent arrives. It registers on the common event bus after create
 * and unregisters on release. A footer row links to the agreement page and to adding a new pet.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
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
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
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

public class AdoptPetChoiceActivity extends PetstarActivity {
    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    /**
     * The pets shown in the list, cleared and refilled on each load; while it is empty
     * onSafeCheckData treats the data as not yet loaded.
     */
    private final List<PetBean> mPetList = new ArrayList<>();
    /**
     * Pets returned by getAdoptPublishedList; checkAdopted compares each row's pet id against this
     * list. It is cleared only on a successful response.
     */
    public List<PetBean> mAdoptedList = new ArrayList<>();

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, AdoptPetChoiceActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_adopt_choice_pet_list);
        initTitleBar();
        initView();
    }

    /**
     * The event bus is registered here and unregistered in onSafeRelease, so onEventMainThread
     * only receives events between those two calls.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_746));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();}
        });

    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with null data; the list is handed over by setData or onError once
        // the request finishes.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Fetches only when nothing has been loaded yet, so later passes through this check do not
        // reload; refreshes come from onEventMainThread.
        if (mPetList.isEmpty()) {
            getAdoptPublishedList();
        }
    }

    private void getAdoptPublishedList(){
        AdoptMateController.getInstance().getAdoptPublishedList(getLoginAccount(), new Listener<PetListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, PetListBean result) {
                setData(result);
            }

            // On failure the account's pets are still shown, but mAdoptedList keeps whatever the
            // last successful load left in it (empty on a first failure), so no row is marked as
            // already listed.
            @Override
            public void onError(Controller controller, ClientException error) {
                mPetList.clear();
                mPetList.addAll(getLoginAccount().getPets());
                mPetsRecyclerAdapter.setData(mPetList);
                mLoadingView.setLoading(false);
                mPetsRecyclerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * mAdoptedList is filled before notifyDataSetChanged, so the rows bound by that call already
     * see the new listed pets.
     */
    private void setData(PetListBean result) {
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
        if (mPetsRecyclerAdapter != null) {
            mPetsRecyclerAdapter.release();
        }
    }

    /**
     * Any pet info change on the account triggers a full refetch, even if the list is already
     * loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        getAdoptPublishedList();
    }
    private class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {

        protected PetsRecyclerAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int itemViewType) {
            // onClickItem is left empty; the row's behaviour comes from the listener that
            // checkAdopted puts on root.
            return new AdoptChoicePetItem() {
                @Override
                public void onClickItem(PetBean model, int position) {

                }
                /**
                 * 是否被领养配对
                 */
                @Override
                public void checkAdopted(final PetBean model, int position) {
                    // The publish listener is always set first and only replaced when an id
                    // matches, so a row whose pet is not listed never keeps the toast listener
                    // from an earlier bind on the same root.
                    if(model!=null){
                        //未被领养
                        root.setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View v) {
                                AdoptPetPerfectInfoActivity.launchToPublish(getActivity(),model);
                            }
                        });

                        // If either list is empty the loop is skipped and every row opens the
                        // publish screen. Example: mAdoptedList holds id 5; the row for id 5 gets
                        // the toast listener and the row for id 7 keeps the publish one.
                        if(mAdoptedList!=null&&!mAdoptedList.isEmpty()&&mPetList!=null&&!mPetList.isEmpty()){
                            for(PetBean adoptedBean:mAdoptedList){
                                // The loop does not stop at the first match; a duplicate id only
                                // sets an equivalent listener again.
                                if(adoptedBean.id==model.id){
                                    //被领养,添加点击事件，Toast宠物已被，下次再来吧
                                    root.setOnClickListener(new OnNotFastClickListener() {
                                        @Override
                                        public void onSafeClickNotFast(View v) {
                                            ToastUtils.show(getContext(),model.name+PetStringUtil.getString(R.string.pet_text_1412));
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            };
        }

        /**
         * The footer is always present, so the add-pet and agreement links also show when the
         * account has no pets.
         */
        @Override
        public boolean hasFootView() {
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getContext(), mRecyclerView) {
                private TextView footHintTextView;
                private TextView agreementTextView;
                private TextView add;

                @Override
                public int getLayoutResId() {
                    return R.layout.adopt_choice_pet_footitem_agreement;
                }

                @Override
                public void onBindViews(View root) {
                    footHintTextView = (TextView) root.findViewById(R.id.foot_hint);
                    agreementTextView = (TextView) root.findViewById(R.id.agreement_tv);
                    add = (TextView) root.findViewById(R.id.add);
                }

                @Override
                public void onSetViews() {
                    footHintTextView.setText(PetStringUtil.getString(R.string.pet_text_461));
                    agreementTextView.setText(PetStringUtil.getString(R.string.pet_text_987));
                    // setFlags replaces all paint flags with the underline flag, which is why
                    // anti-aliasing is switched back on in the next step.
                    agreementTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    agreementTextView.getPaint().setAntiAlias(true);
                    agreementTextView.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            PublicWebViewActivity.launch(getActivity(), WebUrlConfig.ADOPT_USER_PROTOCOL_URL, PetStringUtil.getString(R.string.pet_text_987));
                        }
                    });
                    add.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            AddPetActivity.launchToPublicAdopt(getActivity());
                        }
                    });
                }

                // Nothing changes on rebind; the footer's text and listeners are set once in
                // onSetViews.
                @Override
                public void onUpdateViews() {

                }
            };
        }
    }

}
