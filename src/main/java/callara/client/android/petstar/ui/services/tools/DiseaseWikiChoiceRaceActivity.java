/*
 * Shows a list of pet breeds and, when one is tapped, opens DiseaseWikiActivity for that breed's
 * name and id. onSafeCreate builds the title bar and an empty recycler adapter, then initData asks
 * PetController for the races. A cached result can fill the list first, and the later network
 * result replaces it. mLastController holds the pending request, so a new request or onSafeRelease
 * can cancel it. The LoadingView shows loading, empty or failed states, and a failure with nothing
 * on screen offers a retry that runs initData again.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class DiseaseWikiChoiceRaceActivity extends PetstarActivity {
    private LoadingView mLoadingView;

    /**
     * The in-flight races request, kept so it can be cancelled before a new request starts and
     * when the screen is released.
     */
    private Controller mLastController;

    private BreedsRecyclerAdapter mBreedsRecyclerAdapter;

    /**
     * A null activity is ignored, so nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, DiseaseWikiChoiceRaceActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_choice_pet_race);
        initTitleBar();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.breed_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerDecoration itemDecoration = new DividerDecoration(getContext(), 0xFFCCCCCC);
        recyclerView.addItemDecoration(itemDecoration);
        // With no item animator, replacing the cached rows with the network rows appears at once
        // instead of animating.
        recyclerView.setItemAnimator(null);
        // Starts with no data; rows appear only after setData is called from the request
        // callbacks.
        mBreedsRecyclerAdapter = new BreedsRecyclerAdapter(null);
        recyclerView.setAdapter(mBreedsRecyclerAdapter);

        initData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancelling here stops the listener from touching the adapter and LoadingView after the
        // screen is released.
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The null check covers a destroy that happens before onSafeCreate assigned the adapter.
        if (mBreedsRecyclerAdapter != null) {
            mBreedsRecyclerAdapter.release();
        }
    }

    private void initData() {
        // Cancelling first means a retry from the fail view does not leave two requests both
        // writing into the adapter.
        cancelController(mLastController);
        mLastController = PetController.getInstance().getPetRaces(getLoginAccount(), true, new Listener<GetPetRacesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetRacesBean rs) {
                if (rs != null) {
                    mBreedsRecyclerAdapter.setData(rs.races);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // A cache miss shows the loading state until onNext or onError arrives.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetPetRacesBean rs) {
                if (rs != null) {
                    mBreedsRecyclerAdapter.setData(rs.races);
                }
                // Checked after setData rather than on rs alone: if the network result is null but
                // cached rows are already shown, the list stays visible and only the loading state
                // is cleared.
                if (!mBreedsRecyclerAdapter.isDataEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_694));
                }
            }

            @Override
            public void onError(Controller controller, ClientException responseThrowable) {
                // When rows are already on screen, for example from the cache, the error is only a
                // toast; with an empty list the full fail view is shown instead.
                if (!mBreedsRecyclerAdapter.isDataEmpty()) {
                    ToastUtils.show(DiseaseWikiChoiceRaceActivity.this.getContext(), responseThrowable.getDetail());
                } else {
                    mLoadingView.setLoadFailVisible(responseThrowable.getDetail());
                    // The retry listener calls initData again, which cancels any earlier request
                    // before starting a new one.
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_700));
        // Only the back button and the title are used on this screen.
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The back button closes this screen and returns to the one that launched it.
                finish();
            }
        });
    }

    private class BreedsRecyclerAdapter extends CommonRcvAdapter<PetRaceBean> {

        protected BreedsRecyclerAdapter(List<PetRaceBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetRaceBean> onCreateItem(int viewType) {
            return new AdapterItem<PetRaceBean>() {
                public FrescoImageView icon;
                public TextView name;

                @Override
                public int getLayoutResId() {
                    // Each row is inflated from this layout; onBindViews then looks up the icon
                    // and name views inside it.
                    return R.layout.wiki_choice_pet_race_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                }

                @Override
                public void onUpdateViews(PetRaceBean model, int position) {
                    super.onUpdateViews(model, position);
                    // The breed's icon address is turned into its WebP 160 variant before being
                    // parsed into a Uri for the Fresco view.
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
                    // The displayed label is the breed name followed by a fixed suffix string from
                    // resources.
                    name.setText(model.name + PetStringUtil.getString(R.string.pet_text_1443));
                }

                // Long presses are deliberately given no action.
                @Override
                public void onLongClickItem(PetRaceBean model, int position) {
                }

                @Override
                public void onClickItem(PetRaceBean model, int position) {
                    // Passes both the breed name and id so the wiki screen can show and query that
                    // breed.
                    DiseaseWikiActivity.launch(DiseaseWikiChoiceRaceActivity.this.getActivity(), model.name, model.id);
                }
            };
        }
    }

}
