/*
 * Splits a face source's list of faces into pages of ten and shows them in a ViewPager, one
 * MapFaceGridView per page, with a CirclePageIndicator tied to the pager. The width and height
 * given to it are turned into a per-cell size (five columns, two rows) and pushed down through the
 * pager adapter to every grid; setSize repeats this later. Clicks from any grid come back through
 * one shared listener, which adds the face source and forwards to the OnMapFaceListener set with
 * setOnMapFaceListener. All pages are built once in the constructor, so the face list is read only
 * then.
 */
package callara.client.android.petstar.ui.face.map;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MapFacePageView extends FrameLayout {

    public interface OnMapFaceListener {
        void onMapFaceClicked(FaceSourceBean faceSourceBean, FaceChildBean faceChildBean);
    }

    private MapFacePagerAdapter mMapFacePagerAdapter;

    private OnMapFaceListener mOnMapFaceListener;

    /**
     * One listener is shared by all pages; since it reads mOnMapFaceListener when a click happens,
     * a listener set after construction still receives clicks.
     */
    private MapFaceGridView.OnMapFaceItemClickedListener mOnMapFaceItemClickedListener = new MapFaceGridView.OnMapFaceItemClickedListener() {
        @Override
        public void onMapFaceItemClicked(FaceChildBean iconFaceItem) {
            if (mOnMapFaceListener != null) {
                mOnMapFaceListener.onMapFaceClicked(mFaceSourceBean, iconFaceItem);
            }
        }
    };

    private FaceSourceBean mFaceSourceBean;
    private int mItemWidth;
    private int mItemHeight;

    public MapFacePageView(Context context, FaceSourceBean faceSourceBean, int w, int h) {
        super(context);
        mFaceSourceBean = faceSourceBean;
        mItemWidth = w;
        // 30dp is taken off the height before it is split into rows, and the result is kept at
        // zero or more.
        mItemHeight = Math.max(0, h - ScreenUtils.dp2px(getContext(), 30));
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.mapfaces, this);

        List<FaceChildBean> allIconFaces = new ArrayList<FaceChildBean>();
        allIconFaces.addAll(mFaceSourceBean.maps);

        final List<MapFaceGridView> mAllIconFaceGridViews = new ArrayList<MapFaceGridView>();

        // Steps in tens; e.g. 23 faces give pages starting at 0, 10 and 20, and the last holds 3
        // faces plus 7 nulls, so every grid has exactly ten cells.
        for (int i = 0; i < allIconFaces.size(); i += 10) {
            List<FaceChildBean> faceicons = new ArrayList<FaceChildBean>();
            // Ten cells per page; the last page is padded with empty cells
            for (int j = 0; j < 10; j++) {
                int position = i + j;
                if (position < allIconFaces.size()) {
                    faceicons.add(allIconFaces.get(position));
                } else {
                    faceicons.add(null);
                }
            }
            MapFaceGridView mapFaceGridView = new MapFaceGridView(getContext(), mFaceSourceBean, faceicons.toArray(new FaceChildBean[]{}), mOnMapFaceItemClickedListener);
            mAllIconFaceGridViews.add(mapFaceGridView);
            // toArray has already copied the entries into a new array, so clearing this list
            // leaves the grid's data untouched.
            faceicons.clear();
        }

        allIconFaces.clear();
        mMapFacePagerAdapter = new MapFacePagerAdapter(mAllIconFaceGridViews);
        // E.g. w=720 and a 400px usable height give cells 144 wide and 200 high.
        mMapFacePagerAdapter.setItemSize(mItemWidth / 5, mItemHeight / 2);
        ViewPager iconFacesPager = (ViewPager) findViewById(R.id.face_pager);
        iconFacesPager.setAdapter(mMapFacePagerAdapter);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        circlePageIndicator.setFillColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
        circlePageIndicator.setPageColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        // A single page sets the count to zero, so the indicator counts dots only when there is
        // more than one page.
        circlePageIndicator.setCount((mAllIconFaceGridViews.size() > 1 ? mAllIconFaceGridViews.size() : 0));
        circlePageIndicator.setViewPager(iconFacesPager);
    }

    public void setSize(int w, int h) {
        mItemWidth = w;
        // Same sizing as the constructor, so a resize gives the same cells as building the view
        // anew.
        mItemHeight = Math.max(0, h - ScreenUtils.dp2px(getContext(), 30));
        if (mMapFacePagerAdapter != null) {
            mMapFacePagerAdapter.setItemSize(mItemWidth / 5, mItemHeight / 2);
        }
    }

    public void setOnMapFaceListener(OnMapFaceListener l) {
        mOnMapFaceListener = l;
    }

    /**
     * Serves the prebuilt grid views as pages; each view is its own page key, so pages are added
     * and removed, never created here.
     */
    private static class MapFacePagerAdapter extends PagerAdapter {

        private List<MapFaceGridView> gridviews;

        public MapFacePagerAdapter(List<MapFaceGridView> gridviews) {
            this.gridviews = gridviews;
        }

        public void setItemSize(int w, int h) {
            if (gridviews != null) {
                for (MapFaceGridView gridView : gridviews) {
                    if (gridView != null) {
                        gridView.setItemSize(w, h);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return gridviews == null ? 0 : gridviews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The modulo maps the position onto the list; with getCount equal to its size, the
            // position is already in range.
            position = position % gridviews.size();
            container.removeView(gridviews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            position = position % gridviews.size();
            container.addView(gridviews.get(position));
            return gridviews.get(position);
        }

    }
}
