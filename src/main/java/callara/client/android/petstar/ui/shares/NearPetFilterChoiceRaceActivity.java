/*
 * Shows the pet race list for the filter screen and returns the chosen breed to the caller.
 * initData asks PetController for races and fills the adapter from both the cached and the fresh
 * callback. In each case a synthetic "all" entry is put first. Tapping that first row returns at
 * once with a PetBreedBean that carries only its name. Any other row opens
 * PetBreedChoiceThreeActivity, and its OK result is passed on unchanged to this activity's caller.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceThreeActivity;
import callara.client.android.petstar.ui.shares.adapteritem.NearPetFilterRaceItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.LinkedList;
import java.util.List;

public class NearPetFilterChoiceRaceActivity extends PetstarActivity {

    /**
     * Request code for the breed screen opened from a race row; its OK result is forwarded as-is.
     */
    private static final int REQUEST_CODE_CHOICE_FILTER_BREED = 36881;
    private BreedsRecyclerAdapter mBreedsRecyclerAdapter;
    /**
     * Pending race request, kept so it can be cancelled before a new load and on release.
     */
    private Controller            mLastController;

    /**
     * Started for a result so the chosen breed intent reaches the caller; a null context is
     * ignored.
     */
    public static void launch(Activity context,int requestCode) {
        if (context != null) {
            Intent intent = new Intent(context, NearPetFilterChoiceRaceActivity.class);
            context.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_choice_pet_race);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while the adapter has no rows, so repeated checks do not refetch once races
        // are shown.
        if (mBreedsRecyclerAdapter.isDataEmpty()) {
            initData();
        }
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.breed_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        recyclerView.setItemAnimator(null);
        // The adapter starts with null data, which is what lets onSafeCheckData see it as empty
        // and trigger the first load.
        mBreedsRecyclerAdapter = new BreedsRecyclerAdapter(null);
        recyclerView.setAdapter(mBreedsRecyclerAdapter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any race request still in flight, so its callbacks stop writing into the adapter
        // after release.
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mBreedsRecyclerAdapter != null) {
            mBreedsRecyclerAdapter.release();
        }
    }

    private void initData() {
        cancelController(mLastController);
        // Both onCacheComplete and onNext may fire; each one replaces the whole adapter list, so
        // cached rows give way to fresh ones.
        mLastController = PetController.getInstance().getPetRaces(getLoginAccount(), true, new Listener<GetPetRacesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetRacesBean data) {
                if (data != null && data.races != null) {
                    // The races are copied into a new LinkedList, so addFirst does not change
                    // data.races; the synthetic entry makes the list one longer. Example: 5 races
                    // become 6 rows, with the entry at position 0.
                    LinkedList<PetRaceBean> petRaceBeens=new LinkedList<>(data.races);
                    // The synthetic entry gets only a name, and the click handler tells it apart
                    // by position 0, not by any field.
                    PetRaceBean petRaceBea0=new PetRaceBean();
                    petRaceBea0.name = PetStringUtil.getString(R.string.pet_text_304);
                    petRaceBeens.addFirst(petRaceBea0);
                    mBreedsRecyclerAdapter.setData(petRaceBeens);
                }
            }

            @Override
            public void onNext(Controller controller, GetPetRacesBean data) {
                if (data != null && data.races != null) {
                    LinkedList<PetRaceBean> petRaceBeens=new LinkedList<>(data.races);
                    PetRaceBean petRaceBea0=new PetRaceBean();
                    petRaceBea0.name = PetStringUtil.getString(R.string.pet_text_304);
                    petRaceBeens.addFirst(petRaceBea0);
                    mBreedsRecyclerAdapter.setData(petRaceBeens);
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // On failure the list is left as it was, and the exception detail is shown as a
                // toast.
                ToastUtils.show(getContext(), exception.getDetail());
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_191));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private class BreedsRecyclerAdapter extends CommonRcvAdapter<PetRaceBean> {

        protected BreedsRecyclerAdapter(List<PetRaceBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetRaceBean> onCreateItem(int type) {
            return new NearPetFilterRaceItem() {
                @Override
                public void onClickItem(PetRaceBean bean,int position) {
                    // Position 0 is always the synthetic entry that initData puts first.
                    if (position==0) {
                        // Only the name is set on this bean, and RACE_ID goes out as 0 beside it.
                        PetBreedBean item = new PetBreedBean();
                        item.name = bean.name;
                        Intent intent = new Intent();
                        intent.putExtra("result", item);
                        intent.putExtra(NearPetFilterActivity.RACE_ID, 0);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // The breed screen's OK result comes back to onSafeActivityResult under
                        // REQUEST_CODE_CHOICE_FILTER_BREED.
                        PetBreedChoiceThreeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_FILTER_BREED, bean.id, bean.name, bean.icon,true,true);
                    }

                }
            };
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        // The breed screen's intent is passed straight back as this activity's result, so the
        // caller reads the same "result" extra. A canceled breed screen leaves this list open.
        if(requestCode == REQUEST_CODE_CHOICE_FILTER_BREED && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
