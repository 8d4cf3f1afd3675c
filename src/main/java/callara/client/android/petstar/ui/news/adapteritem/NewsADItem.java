/*
 * Renders one ad row of a news list from a NewsBean. onBindViews looks up the title, mark, picture
 * and top-label views once, and onUpdateViews fills them from each model. onSetViews attaches
 * click and long-click listeners that forward to onClickItem and onLongClickItem, which are left
 * empty here. A row view can be reused for another model, so for a non-null model each view
 * onUpdateViews touches is set on both branches and nothing from the previous model lingers.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;

/**
 * 广告item
 *
 */

public class NewsADItem extends AdapterItem<NewsBean> {

    /**
     * These view references stay null until onBindViews runs, and onUpdateViews assumes that has
     * already happened.
     */
    public TextView mTvTitle;

    public TextView mTvMark;

    public FrescoImageView mNewsPic;

    public TextView mTvTop;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_ad;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvMark = (TextView) root.findViewById(R.id.tv_mark);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvTop = (TextView) root.findViewById(R.id.tv_top);

    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        // A null model is only logged, and the views keep whatever the previous bind put in them.
        if (model == null) {
            LogUtils.e("model null");
        } else {
            mTvTitle.setText(model.title);
            // The mark is hidden when empty and made visible again when a later model has a mark.
            if (!StringUtils.isEmpty(model.showMark)) {
                mTvMark.setText(model.showMark);
                mTvMark.setVisibility(View.VISIBLE);
            } else {
                mTvMark.setVisibility(View.GONE);
            }
            // Read rows get the read colour and others get the normal title colour. Each colour is
            // looked up by skin name with a resource id passed alongside. Setting it in both cases
            // keeps a recycled row from showing the old colour.
            if (model.isRead) {
                mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
            } else {
                mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
            }

            // With no big image the previous picture is cleared on a recycled row.
            if (model.bigImage != null) {
                mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.bigImage)));
            } else {
                mNewsPic.setImageURI((Uri) null);
            }

            // The label switches between VISIBLE and GONE, so it takes no space on rows where
            // isTop() is false.
            mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);

        }

    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The listeners read the model and position fields when the tap happens rather than
        // capturing them here, so after a rebind a click reports the current model.
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * This hook is empty, and a subclass overrides it to react to taps.
     */
    @Override
    public void onClickItem(NewsBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {

    }

}
