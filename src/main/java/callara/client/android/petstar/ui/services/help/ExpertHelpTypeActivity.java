/*
 * Lets the user pick one help category from a list and hands the pick back to the calling
 * activity. launch starts the screen for a result and passes in the type that is currently chosen.
 * That type is kept in mChooseType and read by every row through getChooseType. Categories come
 * from ExpertHelpController: a cached list may fill the rows first, then a fresh result replaces
 * it, while the LoadingView shows the loading, empty or failure state. Tapping a row records its
 * type, redraws the rows and finishes with RESULT_OK, with "type" and "name" extras in the result
 * Intent.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpTypeItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

public class ExpertHelpTypeActivity extends PetstarActivity {

    /**
     * Intent extra key that carries the preselected type from launch into onSafeCreate.
     */
    private static final String CHOOSE_TYPE = "choose_type";

    private LoadingView mLoadingView;
    private CategoryAdapter mAdapter;
    /**
     * Type of the category marked as chosen. It starts from the launch extra and changes when a
     * row is tapped.
     */
    private int mChooseType;

    /**
     * Does nothing when activity is null. requestId comes back to the caller along with the "type"
     * and "name" extras set in save.
     */
    public static void launch(Activity activity, int requestId, int chooseType) {
        if(activity != null) {
            Intent intent = new Intent(activity, ExpertHelpTypeActivity.class)
                    .putExtra(CHOOSE_TYPE, chooseType);
            activity.startActivityForResult(intent, requestId);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_type);
        // Falls back to 0 when the caller passed no type.
        mChooseType = getIntent().getIntExtra(CHOOSE_TYPE, 0);
        initTitleBar();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // With no item animator, the notifyDataSetChanged after a tap redraws the rows without
        // change animations.
        recyclerView.setItemAnimator(null);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        // Starts with no data, so isDataEmpty is true and onSafeCheckData starts the first load.
        mAdapter = new CategoryAdapter(null);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while the list is empty, so rows already shown are not fetched again each
        // time this check runs.
        if(mAdapter.isDataEmpty()) {
            loadCategoryData(true);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_174));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * needCache is handed to the controller. The first load passes true, and the retry from the
     * failure view passes false.
     */
    private void loadCategoryData(boolean needCache) {
        ExpertHelpController.getInstance().getCategoryList(getLoginAccount(), needCache,new Listener<CategoryListBean>(){
            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // Shows the loading text until onNext or onError replaces that state.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onCacheComplete(Controller controller, CategoryListBean result) {
                // A null category list leaves the current rows untouched.
                if(result.categorys != null) {
                    mAdapter.setData(result.categorys);
                }
            }

            @Override
            public void onNext(Controller controller, CategoryListBean result) {
                if(result.categorys != null) {
                    mAdapter.setData(result.categorys);
                }
                // If the fresh list was null but cached rows were already set, those rows stay and
                // the loading view is hidden. The empty message appears only when no rows exist at
                // all.
                if(!mAdapter.isDataEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1421));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The full failure view with retry appears only when nothing is on screen.
                // Otherwise a toast reports the error and keeps the existing rows.
                if(mAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            // The retry skips the cache and asks for fresh data.
                            loadCategoryData(false);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    /**
     * Builds ExpertHelpTypeItem rows. Each row reads the outer mChooseType, so the marked row
     * follows that field.
     */
    private class CategoryAdapter extends CommonRcvAdapter<HelpCategoryBean> {

        protected CategoryAdapter(List<HelpCategoryBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<HelpCategoryBean> onCreateItem(int itemViewType) {
            return new ExpertHelpTypeItem() {
                @Override
                public int getChooseType() {
                    return mChooseType;
                }

                @Override
                public void onClickItem(HelpCategoryBean model, int position) {
                    // mChooseType is updated before notifyDataSetChanged, so every rebound row
                    // compares against the new type and the tapped row shows as chosen before the
                    // screen closes.
                    mChooseType = model.type;
                    notifyDataSetChanged();
                    save(model.type, model.name);
                }
            };
        }

        private void save(int type,String name){
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.putExtra("name", name);
            // setResult comes before finish so that the caller receives the type and name.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
