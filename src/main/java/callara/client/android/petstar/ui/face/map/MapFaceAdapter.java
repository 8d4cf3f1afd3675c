/*
 * Fills a grid with FaceChildBean cells, each showing a thumbnail and a name, at a cell size
 * pushed in through setItemSize. The thumbnail for each entry comes from the logged-in account's
 * face-map store, keyed by the face source given at construction together with the entry. Null
 * entries become blank cells that ignore clicks. A click on a real entry goes to the listener
 * handed over by the grid view.
 */
package callara.client.android.petstar.ui.face.map;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

class MapFaceAdapter extends CommonRcvAdapter<FaceChildBean> {

    private FaceSourceBean mFaceSourceBean;

    private MapFaceGridView.OnMapFaceItemClickedListener mOnMapFaceItemClickedListener;

    protected MapFaceAdapter(FaceSourceBean faceSourceBean, List<FaceChildBean> data, MapFaceGridView.OnMapFaceItemClickedListener l) {
        super(data);
        this.mFaceSourceBean = faceSourceBean;
        this.mOnMapFaceItemClickedListener = l;
    }

    private int mItemWidth;
    private int mItemHeight;

    public void setItemSize(int w, int h) {
        mItemWidth = w;
        // The height has a floor of 28dp in pixels, so a small h still gives a tappable cell; if h
        // is above that floor, it is used as is.
        mItemHeight = Math.max(h, ScreenUtils.dp2px(BaseApplication.app, 28));
        // Asks the list to redraw so that cells pick up the new size fields.
        notifyDataSetChanged();
    }

    @Override
    public AdapterItem<FaceChildBean> onCreateItem(int viewType) {
        return new AdapterItem<FaceChildBean>() {

            private FrescoImageView icon;
            private TextView name;

            @Override
            public int getLayoutResId() {
                return R.layout.mapface_item;
            }

            @Override
            public void onBindViews(View root) {
                super.onBindViews(root);

                // Each cell gets fixed layout params from the adapter's size fields as they are at
                // bind time, so all cells bound after one setItemSize call share one size.
                root.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
                icon = (FrescoImageView) root.findViewById(R.id.icon);
                name = (TextView) root.findViewById(R.id.name);
                // Keeps the thumbnail square whatever the cell's shape.
                icon.setAspectRatio(1.0f);
            }

            @Override
            public void onUpdateViews(FaceChildBean model, int position) {
                super.onUpdateViews(model, position);
                if (model != null) {
                    // The thumbnail URI is looked up afresh on every update from the current login
                    // account.
                    icon.setImageURI(AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().getLocalFaceThumb(AccountManager.getInstance().getLoginAccount(), mFaceSourceBean, model));
                    name.setText(model.name);
                } else {
                    // Blanking both views stops a recycled cell from still showing the face it
                    // held before.
                    icon.setImageURI(Uri.EMPTY);
                    name.setText(null);
                }
            }

            @Override
            public void onClickItem(FaceChildBean model, int position) {
                // Padding cells are null, so clicks on them are dropped here.
                if (model != null && mOnMapFaceItemClickedListener != null) {
                    mOnMapFaceItemClickedListener.onMapFaceItemClicked(model);
                }
            }

            @Override
            public void onLongClickItem(FaceChildBean model, int position) {

            }
        };
    }
}
