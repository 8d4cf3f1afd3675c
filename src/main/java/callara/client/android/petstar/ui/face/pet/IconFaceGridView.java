/*
 * Shows one picker page as a seven-column RecyclerView inflated from emojicon_grid. The page view
 * builds it with the page's cells and the click listener, and both are handed to IconFaceAdapter.
 */
package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import callara.client.android.petstar.R;

import java.util.Arrays;

/**
 * One page of icon faces laid out in seven columns; the page view passes 21 cells, giving three
 * rows.
 */
public class IconFaceGridView extends FrameLayout {

    /**
     * Receives the tapped cell, including the delete key, and leaves telling the two apart to the
     * caller.
     */
    public interface OnIconFaceItemClickedListener {
        void onIconFaceItemClicked(IconFaceItem iconFaceItem);
    }

    private IconFaceAdapter mIconFaceAdapter;

    /**
     * Cells in page order. The last page's empty cells are null.
     */
    private IconFaceItem[] mData;

    private OnIconFaceItemClickedListener mOnIconFaceItemClickedListener;

    public IconFaceGridView(Context context, IconFaceItem[] faces, OnIconFaceItemClickedListener l) {
        super(context);
        mData = faces;
        mOnIconFaceItemClickedListener = l;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.emojicon_grid, this);
        RecyclerView gridView = (RecyclerView) findViewById(R.id.Emoji_GridView);
        // Seven columns, so 21 cells fill exactly three rows.
        gridView.setLayoutManager(new GridLayoutManager(getContext(), 7));
        // No item animator is set, so cell changes are not animated.
        gridView.setItemAnimator(null);
        // Arrays.asList wraps the array without copying it.
        mIconFaceAdapter = new IconFaceAdapter(Arrays.asList(mData), mOnIconFaceItemClickedListener);
        gridView.setAdapter(mIconFaceAdapter);
    }

    /**
     * Does nothing if called before initView has built the adapter.
     */
    public void setItemSize(int w, int h) {
        if (mIconFaceAdapter != null) {
            mIconFaceAdapter.setItemSize(w, h);
        }
    }
}
