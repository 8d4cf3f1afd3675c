/*
 * Wraps one page of faces in a RecyclerView laid out as a five-column grid, backed by a
 * MapFaceAdapter. The faces, source bean and click listener are all fixed at construction, and
 * initView builds the list at once. Size changes arrive later through setItemSize, which only
 * passes them on to the adapter.
 */
package callara.client.android.petstar.ui.face.map;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.petstar.R;

import java.util.Arrays;

public class MapFaceGridView extends FrameLayout {

    public interface OnMapFaceItemClickedListener {
        void onMapFaceItemClicked(FaceChildBean iconFaceItem);
    }

    private MapFaceAdapter mMapFaceAdapter;

    private FaceSourceBean mFaceSourceBean;

    private FaceChildBean[] mData;

    private OnMapFaceItemClickedListener mOnMapFaceItemClickedListener;

    public MapFaceGridView(Context context, FaceSourceBean faceSourceBean, FaceChildBean[] emojicons, OnMapFaceItemClickedListener l) {
        super(context);
        mFaceSourceBean = faceSourceBean;
        mData = emojicons;
        mOnMapFaceItemClickedListener = l;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.mapface_grid, this);
        RecyclerView gridView = (RecyclerView) findViewById(R.id.Emoji_GridView);

        // Five columns; the page view hands ten cells per page, so each page shows two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        gridView.setLayoutManager(gridLayoutManager);
        // With no item animator, the full refresh on a resize redraws without change animations.
        gridView.setItemAnimator(null);
        // Arrays.asList gives a fixed-size list backed by the array, so the adapter cannot add or
        // remove items.
        mMapFaceAdapter = new MapFaceAdapter(mFaceSourceBean, Arrays.asList(mData), mOnMapFaceItemClickedListener);
        gridView.setAdapter(mMapFaceAdapter);
    }

    public void setItemSize(int w, int h) {
        if (mMapFaceAdapter != null) {
            mMapFaceAdapter.setItemSize(w, h);
        }
    }
}
