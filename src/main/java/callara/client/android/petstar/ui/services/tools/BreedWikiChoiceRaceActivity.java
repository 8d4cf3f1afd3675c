/*
 * Shows a list of pet breeds and opens PetBreedChoiceThreeActivity in breed-wiki mode for the one
 * tapped. onSafeCreate builds the title bar, the LoadingView and a RecyclerView whose adapter
 * starts with no rows, then calls initData to request the races. The request listener fills the
 * list from cache first, if present, and then from the network result. It moves the LoadingView
 * between loading, hidden, no-data and load-failure states depending on whether the adapter
 * already holds rows. mLastController keeps the request in flight so a retry or a release can
 * cancel it first.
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
import callara.client.android.petstar.ui.pet.PetBreedChoiceThreeActivity;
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

public class BreedWikiChoiceRaceActivity extends PetstarActivity {

    private BreedsRecyclerAdapter mBreedsRecyclerAdapter;

    private LoadingView mLoadingView;

    /**
     * A null activity makes this a no-op; the screen takes no extras.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, BreedWikiChoiceRaceActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_choice_pet_race);

        initTitleBar();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.breed_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The divider colour is an ARGB int with full alpha.
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // With no item animator, a cache list replaced by the network list redraws at once,
        // without RecyclerView's default change animations.
        recyclerView.setItemAnimator(null);

        // Rows arrive later through setData in initData's listener.
        mBreedsRecyclerAdapter = new BreedsRecyclerAdapter(null);
        recyclerView.setAdapter(mBreedsRecyclerAdapter);

        initData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the races request still held in mLastController when the screen is released.
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mBreedsRecyclerAdapter != null) {
            mBreedsRecyclerAdapter.release();
        }
    }

    /**
     * Most recent races request; each call to initData replaces it.
     */
    private Controller mLastController;

    private void initData() {
        // Cancelling first matters on retry from the failure view, where a second request would
        // otherwise start beside the first.
        cancelController(mLastController);
        mLastController = PetController.getInstance().getPetRaces(getLoginAccount(), true, new Listener<GetPetRacesBean>() {

                @Override
                public void onCacheComplete(Controller controller, GetPetRacesBean result) {
                    // A null cache result leaves the list as it is.
                    if (result != null) {
                        mBreedsRecyclerAdapter.setData(result.races);
                    }

                }

                @Override
                public void onCacheFail(Controller controller) {
                    // No cached races, so a loading message shows until the network answers.
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }

                @Override
                public void onNext(Controller controller, GetPetRacesBean result) {
                    if (result != null) {
                        mBreedsRecyclerAdapter.setData(result.races);
                    }

                    // Rows may come from this result or from an earlier cache hit; either way a
                    // non-empty list hides the loading view, and only an empty one shows the
                    // no-data text.
                    if (!mBreedsRecyclerAdapter.isDataEmpty()) {
                        mLoadingView.setLoading(false);
                    } else {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_694));
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // If cached rows are already on screen the error is only toasted; otherwise
                    // the failure view is shown with a retry.
                    if (!mBreedsRecyclerAdapter.isDataEmpty()) {
                        ToastUtils.show(getContext(), error.getDetail());
                    } else {
                        mLoadingView.setLoadFailVisible(error.getDetail());
                        mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                @Override
                                public void onClickFailView() {
                                    // Retrying runs the whole request again, cancelling the
                                    // previous controller first.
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
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_choice_breed));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    finish();
                }
            });
    }

    /**
     * Binds PetRaceBean rows to wiki_choice_pet_race_list_item views through CommonRcvAdapter's
     * item callbacks.
     */
    private class BreedsRecyclerAdapter extends CommonRcvAdapter<PetRaceBean> {
        protected BreedsRecyclerAdapter(List<PetRaceBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetRaceBean> onCreateItem(int itemViewType) {
            return new AdapterItem<PetRaceBean>() {
                public FrescoImageView icon;
                public TextView name;

                @Override
                public int getLayoutResId() {
                    return R.layout.wiki_choice_pet_race_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    // Views are looked up once per created item here and reused by onUpdateViews
                    // for every model bound to it.
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                }

                @Override
                public void onUpdateViews(final PetRaceBean model, int position) {
                    super.onUpdateViews(model, position);
                    // The breed icon is turned into a URL by ImageDisplayer.getWebP160PicUrl and
                    // then into a Uri for the Fresco view.
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
                    name.setText(model.name);
                }

                @Override
                public void onLongClickItem(PetRaceBean model, int position) {
                }

                @Override
                public void onClickItem(PetRaceBean model, int position) {
                    // Passes the breed's id and name on, with both boolean flags false.
                    PetBreedChoiceThreeActivity.launchWithBreedWiki(getActivity(), model.id,
                        model.name, false, false);
                }
            };
        }
    }
}
