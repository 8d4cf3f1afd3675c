/*
 * A header item that places a LoadingView above subclass content. The layout is fixed to
 * with_loadingview_head_item. onBindViews finds the loading view, inflates getContentLayoutResId()
 * into the content container, and only then calls the base binding. So subclasses that call
 * super.onBindViews first, as WebInfoHeadItem does, can find their own views. The setLoading,
 * setLoadedFailed and setNoDataView methods switch the loading view between states and do nothing
 * before binding. Subclasses supply the content layout, the loading height in dp and the retry
 * action.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.utils.ScreenUtils;

public abstract class WithLoadingViewHeadItem extends AdapterHeadItem {

    private LoadingView mHeadLoadingView;

    public WithLoadingViewHeadItem(Context mContext, RecyclerView mRecyclerView) {
        super(mContext, mRecyclerView);
    }

    public WithLoadingViewHeadItem(Context mContext, ListView mListView) {
        super(mContext, mListView);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.with_loadingview_head_item;
    }

    public LoadingView getLoadingView(){
        return mHeadLoadingView;
    }

    @Override
    public void onBindViews(View root) {
        mHeadLoadingView = (LoadingView) root.findViewById(R.id.head_loading_view);
        LayoutInflater layoutInflater = LayoutInflater.from(BaseApplication.app);
        // attachToRoot true adds the content straight into the container, so its views can be
        // found from root right after this call.
        layoutInflater.inflate(getContentLayoutResId(), (ViewGroup)root.findViewById(R.id.with_loadingview_head_item_content_layout), true);
        super.onBindViews(root);
    }

    @Override
    public void onSetViews() {
        ViewGroup.LayoutParams layoutParams = mHeadLoadingView.getLayoutParams();
        // getLoadingViewHeight is in dp, so at density 3 a value of 200 becomes 600px.
        layoutParams.height = ScreenUtils.dp2px(mHeadLoadingView.getContext(), getLoadingViewHeight());
        mHeadLoadingView.setLayoutParams(layoutParams);
        mHeadLoadingView.setProgressLoadingStyle(true);
        super.onSetViews();
    }

    /**
     * true shows the view and starts loading; false hides it with GONE so it takes no space.
     */
    public final void setLoading(boolean showLoading) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(showLoading ? View.VISIBLE : View.GONE);
            mHeadLoadingView.setLoading(showLoading);
        }
    }

    public final void setLoading(String showProgress) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setLoading(showProgress);
        }
    }

    public final void setLoadedFailed(String msg) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setLoadFailVisible(msg);
            // Each call sets a new listener that replaces the earlier one. A tap on the failure
            // view calls onClickLoadFailView.
            mHeadLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    onClickLoadFailView();
                }
            });
        }
    }

    /**
     * Uses the default no_data_icon; the overload below takes a custom drawable.
     */
    public final void setNoDataView(String hint) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(R.drawable.no_data_icon);
            mHeadLoadingView.setNoDataVisible(hint);
        }
    }

    public final void setNoDataView(String hint, int drawableResId) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(drawableResId);
            mHeadLoadingView.setNoDataVisible(hint);
        }
    }

    public abstract int getContentLayoutResId();
    public abstract int getLoadingViewHeight();
    public abstract void onClickLoadFailView();
}
