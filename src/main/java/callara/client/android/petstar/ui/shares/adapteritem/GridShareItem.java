/*
 * Renders one grid cell for a share: a square thumbnail loaded from the share's small image URL,
 * plus an overlay image shown only for videos. Views are looked up once in onBindViews and
 * refilled for each model in onUpdateViews; item clicks do nothing here.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.ImageView;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class GridShareItem extends AdapterItem<ShareBean> {

    public ImageView mImageView;
    public FrescoImageView mSimpleDraweeView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_share;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mImageView = (ImageView) root.findViewById(R.id.img_over);
        mSimpleDraweeView = (FrescoImageView) root.findViewById(R.id.img);
        // Ratio 1.0 keeps the cell square.
        mSimpleDraweeView.setAspectRatio(1.0f);
    }

    @Override
    public void onUpdateViews(ShareBean model, int position) {
        super.onUpdateViews(model, position);
        mSimpleDraweeView.setImageURI(UriUtils.parseUri((model.getSmallImageUrl())));
        // Non-video shares get GONE, so a recycled cell drops an overlay left from a video.
        mImageView.setVisibility(model.isVideo() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClickItem(ShareBean model, int position) {

    }

    @Override
    public void onLongClickItem(ShareBean model, int position) {

    }

}
