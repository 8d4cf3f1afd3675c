/*
 * Loads a user's info, including their pets, through UserController and lists the pets in a
 * pull-to-refresh RecyclerView. The user id comes from the arguments set by newUserPetsInstance.
 * It is read once the activity exists, and that same step starts the first load. Both the cached
 * result and the fresh result pass through setData. setData stores the user bean, fills the
 * adapter, and either hides the loading view or shows an empty message. A pull gesture reloads
 * through the same request, and tapping a row opens that pet's space with the stored owner data.
 */
package callara.client.android.petstar.ui.pet.other;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.adapteritem.PetItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.StikkyViewUtils;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

public class OtherPetListFragment extends PetstarFragment {
    private long mUid;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;

    private RecyclerView mRecyclerView;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    private UserBean mUserBean;
    private UserInfoBean mUserInfoBean;

    private StikkyViewUtils mStikkyViewUtils;

    /**
     * The id travels in the arguments Bundle, not a constructor, so the platform can restore it
     * when it recreates the fragment.
     */
    public static OtherPetListFragment newUserPetsInstance(long userId) {
        OtherPetListFragment petListFragment = new OtherPetListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("uid", userId);
        petListFragment.setArguments(bundle);
        return petListFragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_pet_list, null);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.pets_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // No item animator, so replacing the whole list in setData does not animate every row.
        mRecyclerView.setItemAnimator(null);

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
            }
        });

        // Starts with no data; rows appear only after setData receives a result.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // mUid must be set before refreshData, because the request uses it as the user to fetch.
        mUid = getArguments().getLong("uid");
        refreshData(true);
    }

    private class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {

        protected PetsRecyclerAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int viewType) {
            // Rows use PetItem outside choose mode, with 0 as the chosen pet id. A tap opens that
            // pet's space.
            return new PetItem() {
                @Override
                public boolean isChooseMode() {
                    return false;
                }

                @Override
                public long getChoosePetId() {
                    return 0;
                }

                @Override
                public void onClickItem(PetBean model, int position) {
                    // mUserBean is already set by the time a row exists, because rows come only
                    // from setData, which stores the user first.
                    PetSpaceActivity.launch(getActivity(), model.id, mUid, mUserBean);
                }
            };
        }
    }

    /**
     * Null checks let this run before the view exists. Smooth-scrolling to position 0 returns the
     * list to its top.
     */
    public void resetHeaderAnim() {
        if (mStikkyViewUtils != null) {
            mStikkyViewUtils.reset();
        }

        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    public void setGetStikkyAnimationViewCallBack(StikkyViewUtils.GetStikkyAnimationViewCallBack callBack) {
    }

    private void refreshData(boolean isNeedCache) {
        UserController.getInstance().getUserInfo(getLoginAccount(), mUid, new Listener<UserInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, UserInfoBean data) {
                mUserInfoBean = data;
                setData(mUserInfoBean.user, mUserInfoBean.pets);
            }

            @Override
            public void onNext(Controller controller, UserInfoBean data) {
                mUserInfoBean = data;
                setData(mUserInfoBean.user, mUserInfoBean.pets);
                // Ends the pull animation only after the fresh data is shown.
                mPullToRefreshView.setRefreshComplete();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // On failure, whatever list is already shown stays. Only a toast with the error
                // detail and a failed refresh state are shown.
                ToastUtils.show(getContext(), e.getDetail());
                mPullToRefreshView.setRefreshFail();
            }
        });
    }

    /**
     * For example, a user with 3 pets gets 3 rows and a hidden loading view. A user with no pets
     * gets the empty message in the loading view instead.
     */
    private void setData(UserBean userBean, List<PetBean> pets) {
        mUserBean = userBean;
        mPetsRecyclerAdapter.setData(pets);
        if (!mPetsRecyclerAdapter.isDataEmpty()) {
            mLoadingView.setLoading(false);
        } else {
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1061));
        }
    }
}
