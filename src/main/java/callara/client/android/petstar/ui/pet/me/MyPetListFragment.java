/*
 * Shows a list of pets in a RecyclerView, fed by setData, in one of two modes set through the
 * fragment arguments. In browse mode a tap opens the pet's space page. In choose mode a tap
 * returns the pet to the host activity under "result_from_choose" and finishes that activity. A
 * footer row always follows the list and starts AddPetActivity with REQUEST_CODE_CHOICE_PET;
 * onActivityResult passes a newly added pet on as the chosen one only in choose mode. setData
 * needs onSafeViewCreated to have built the adapter first.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.adapteritem.AddPetItem;
import callara.client.android.petstar.ui.pet.adapteritem.EmptyPetItem;
import callara.client.android.petstar.ui.pet.adapteritem.PetItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.List;

public class MyPetListFragment extends PetstarFragment {

    private static final int REQUEST_CODE_CHOICE_PET = 30585;

    private RecyclerView mRecyclerView;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    private boolean mIsChoose;
    private long mDefaultChoicePetId;

    /**
     * Choose-mode factory; the no-argument factory below sets no arguments, so mIsChoose stays
     * false and the list opens in browse mode.
     */
    public static MyPetListFragment newMyPetsInstance(boolean isChoose, long petid) {
        MyPetListFragment petListFragment = new MyPetListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_choose", isChoose);
        bundle.putLong("pet_id", petid);
        petListFragment.setArguments(bundle);
        return petListFragment;
    }

    public static MyPetListFragment newMyPetsInstance() {
        return new MyPetListFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_pet_list, null);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        // Without arguments, both fields keep their defaults, false and 0.
        if (getArguments() != null) {
            mIsChoose = getArguments().getBoolean("is_choose");
            mDefaultChoicePetId = getArguments().getLong("pet_id");
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.pets_recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        mRecyclerView.setItemAnimator(null);
        // Starts with null data; rows appear once setData is called.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    /**
     * Throws NullPointerException if called before onSafeViewCreated, because the adapter is
     * created there.
     */
    public void setData(List<PetBean> petBeans) {
        mPetsRecyclerAdapter.setData(petBeans);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying a non-null pet in choose mode forwards the pet to the host
        // activity and finishes it; in browse mode the result is ignored.
        if (requestCode == REQUEST_CODE_CHOICE_PET) {
            if (resultCode == Activity.RESULT_OK) {
                PetBean petBean = (PetBean) data.getSerializableExtra("result");
                if (petBean != null && mIsChoose) {
                    Intent i = new Intent();
                    i.putExtra("result_from_choose", petBean);
                    getActivity().setResult(Activity.RESULT_OK, i);
                    getActivity().finish();
                }
            }
        }
    }

    private class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {

        protected PetsRecyclerAdapter(List<PetBean> data) {
            super(data);
        }

        /**
         * The type argument is ignored: every data row is the same anonymous PetItem, whose mode
         * and selected id read the fragment's fields at bind time.
         */
        @Override
        public AdapterItem<PetBean> onCreateItem(int type) {
            return new PetItem() {
                @Override
                public boolean isChooseMode() {
                    return mIsChoose;
                }

                @Override
                public long getChoosePetId() {
                    return mDefaultChoicePetId;
                }

                @Override
                public void onClickItem(PetBean petBean, int position) {
                    if (mIsChoose) {
                        Intent i = new Intent();
                        i.putExtra("result_from_choose", petBean);
                        MyPetListFragment.this.getActivity().setResult(Activity.RESULT_OK, i);
                        MyPetListFragment.this.getActivity().finish();
                    } else {
                        PetSpaceActivity.launch(MyPetListFragment.this.getActivity(), petBean.id,
                                MyPetListFragment.this.getLoginAccount().getUid(),
                                MyPetListFragment.this.getLoginAccount().makeUserBean());
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // EmptyPetItem is used only in choose mode with no data, and AddPetItem in every other
            // case; both start AddPetActivity for a result with the same request code, so
            // onActivityResult handles either.
            return (mIsChoose && isDataEmpty()) ? new EmptyPetItem(MyPetListFragment.this.getContext(), mRecyclerView) {
                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            AddPetActivity.launchForResult(MyPetListFragment.this, REQUEST_CODE_CHOICE_PET);
                        }
                    });
                }
            } : new AddPetItem(MyPetListFragment.this.getContext(), mRecyclerView) {
                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            AddPetActivity.launchForResult(MyPetListFragment.this, REQUEST_CODE_CHOICE_PET);
                        }
                    });
                }
            };
        }
    }
}
