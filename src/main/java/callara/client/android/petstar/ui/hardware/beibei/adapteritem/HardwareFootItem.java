/*
 * Footer row for a hardware pet list that switches between an add-pet entry and a loading or
 * empty-state panel. onBindViews finds the two child views, and onSetViews routes clicks on the
 * add-pet entry to the subclass's onClickAddPet. setLoading and setNoDataVisible decide which of
 * the two views is shown. While loading, the root is stretched to fill the screen below its own
 * top edge; otherwise it is shrunk back to a fixed 72dp row. The view fields are set in
 * onBindViews, so the state methods need it to have run first.
 */
package callara.client.android.petstar.ui.hardware.beibei.adapteritem;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class HardwareFootItem extends AdapterFootItem {
    private View mAddPetLayout;
    private LoadingView mLoadingView;

    public HardwareFootItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.hardware_list_item_add_pet;
    }

    @Override
    public void onBindViews(View itemView) {
        mAddPetLayout = itemView.findViewById(R.id.add_pets_layout);
        mLoadingView = (LoadingView)itemView.findViewById(R.id.loadingView);
    }

    @Override
    public void onSetViews() {
        mAddPetLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onClickAddPet();
            }
        });
    }

    @Override
    public void onUpdateViews() {

    }

    public abstract void onClickAddPet();

    /**
     * Shows one of the two views and hides the other, then resizes the root to match: the full
     * remaining height while loading, 72dp otherwise.
     */
    public void setLoading(boolean loading) {
        mLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        mAddPetLayout.setVisibility(!loading ? View.VISIBLE : View.GONE);
        mLoadingView.setLoading(loading);
        if (loading) {
            showLoadingView();
        }else {
            showAddView();
        }
    }

    public void showLoadingView() {
        // Works on the root's current params; if the root has none yet, the height is left
        // unchanged.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) root.getLayoutParams();
        if (layoutParams != null) {
            // Height is the screen height minus the item's top and the title plus status bar
            // height. For example, a 1920 screen, a top of 600 and bars of 200 give 1120 px, so
            // the panel reaches the bottom of the screen.
            final int itemViewTop = root.getTop() + TitleBar.getTitleBarAndStatusBarHeight(BaseApplication.app);
            layoutParams.height = ScreenUtils.getScreenHeight(BaseApplication.app) - itemViewTop;
            root.setLayoutParams(layoutParams);
        }
    }

    public void showAddView() {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)root.getLayoutParams();
        if(layoutParams != null) {
            layoutParams.height = ScreenUtils.dp2px(root.getContext(), 72);
            root.setLayoutParams(layoutParams);
        }
    }

    /**
     * Unlike setLoading, this leaves the root height as it was, so the empty message keeps
     * whatever size the last loading or add state set.
     */
    public void setNoDataVisible() {
        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_382));
        mLoadingView.setVisibility(View.VISIBLE);
        mAddPetLayout.setVisibility(View.GONE);
        mLoadingView.setLoadingViewBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.f4f4f4));
    }

}
