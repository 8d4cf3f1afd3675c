/*
 * Footer row shown at the end of a RecyclerView while more data loads. onBindViews keeps the title
 * and progress wheel from load_more_layout. onSetViews then puts them into a fixed loading look
 * with a transparent, non-clickable background. onUpdateViews changes nothing, so the footer looks
 * the same every time it is shown.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.utils.ScreenUtils;

/**
 * 加载更多的底部Item
 */
public class LoadMoreFootItem extends AdapterFootItem{

    /**
     * This is the same object as the root passed to onBindViews, kept protected so subclasses can
     * reach the whole footer.
     */
    protected View mLoadingMoreView;
    private TextView mLoadMoreTitle;
    private ProgressWheel mProgressWheel;

    public LoadMoreFootItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.load_more_layout;
    }

    @Override
    public void onBindViews(View root) {
        mLoadingMoreView = root;
        mLoadMoreTitle = (TextView) root.findViewById(R.id.load_more_title);
        mProgressWheel = (ProgressWheel) root.findViewById(R.id.progress_wheel);
    }

    @Override
    public void onSetViews() {
        root.setBackgroundColor(Color.TRANSPARENT);
        root.setClickable(false);
        // The bar width is 2dp converted to pixels, so the wheel keeps the same physical thickness
        // across screen densities.
        mProgressWheel.setBarWidth(ScreenUtils.dp2px(BaseApplication.app, 2.0F));
        mLoadMoreTitle.setText(PetStringUtil.getString(R.string.pet_text_564));
        mLoadMoreTitle.setVisibility(View.VISIBLE);
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUpdateViews() {
    }

}
