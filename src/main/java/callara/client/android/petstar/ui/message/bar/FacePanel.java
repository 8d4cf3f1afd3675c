/*
 * Shows a face picker: a ViewPager of face pages above a horizontal RecyclerView strip with one
 * tab per page. Pager page 0 is the icon face page and strip position 0 is its emoji tab. Each
 * later page or tab belongs to one FaceSourceBean loaded from FaceController, so both widgets use
 * the same index and share mSelectPostion. Tapping a tab moves the pager, and a page change moves
 * and re-highlights the strip. While attached, a FaceUpdateEvent reloads the sources and rebuilds
 * both widgets.
 */
package callara.client.android.petstar.ui.message.bar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.FaceCenterActivity;
import callara.client.android.petstar.ui.face.map.MapFacePageView;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Width and height go to every page view; the height first loses 45dp, clamped at zero.
 */
public class FacePanel extends FrameLayout {
    private ViewPager mViewPager;

    private RecyclerView mHorizontalListView;

    private MapFaceAdapter mMapFaceAdapter;

    private IconFacePageView mIconFacePageView;

    /**
     * One page view per loaded face source, in result order; pager page i + 1 shows element i.
     */
    private List<MapFacePageView> mMapFacePageViews = new ArrayList<>();

    private int mWidth;
    private int mHeight;
    /**
     * When false, no sources are loaded, the add button is hidden, and only the icon face page and
     * its tab exist.
     */
    private boolean mIsShowMapFace;

    /**
     * Index of the highlighted tab, equal to the current pager page; reset to 0 on each reload.
     */
    private int mSelectPostion = 0;

    /**
     * Outer click listener; may be null or set at any time, because pages only hold the agent
     * below.
     */
    private MapFacePageView.OnMapFaceListener mOnMapFaceListener;

    public FacePanel(Context context, int width, int height, boolean isShowMapFace) {
        super(context);
        mWidth = width;
        // Example: height 300px on a 2x screen leaves 300 - 90 = 210px for the pages.
        mHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 45.0F));
        mIsShowMapFace = isShowMapFace;
        initView();
        setupMapFace();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering only while attached means reload events are received only while the panel is
        // in a window.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_bar_face_layout, this);

        mHorizontalListView = (RecyclerView) findViewById(R.id.face_scroll_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mHorizontalListView.setLayoutManager(linearLayoutManager);

        mMapFaceAdapter = new MapFaceAdapter();
        mHorizontalListView.setAdapter(mMapFaceAdapter);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setSizeImpl();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Created here, in the constructor, so setOnIconFaceItemClickedListener can use it right
        // after construction.
        mIconFacePageView = new IconFacePageView(getContext(), mWidth, mHeight);

        ImageView mEmojiconAddButton = (ImageView)findViewById(R.id.emojicon_button_add);
        if(mIsShowMapFace) {
            // The add button opens the face center only when the context is an Activity; otherwise
            // the click does nothing.
            mEmojiconAddButton.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if(getContext() instanceof Activity) {
                        FaceCenterActivity.launch((Activity)getContext());
                    }
                }
            });
            mEmojiconAddButton.setVisibility(View.VISIBLE);
        }else {
            mEmojiconAddButton.setVisibility(View.GONE);
        }

        // The first adapter has only the icon page until setupMapFace delivers sources.
        mViewPager.setAdapter(new FacePannelAdapter());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change, from a swipe or a tab tap, updates the shared selection and
                // the strip.
                onFaceSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Asynchronous: the panel shows the icon page alone until onNext replaces the pager adapter.
     */
    private void setupMapFace() {
        if(mIsShowMapFace) {
            Account account = AccountManager.getInstance().getLoginAccount();
            FaceController.getInstance().getFaceSourceList(account, new Listener<List<FaceSourceBean>>() {
                @Override
                public void onNext(Controller controller, List<FaceSourceBean> result) {
                    // New page views are built before the old ones are torn down; each gets the
                    // agent listener, so no per-page rewiring is needed later.
                    List<MapFacePageView> mapFacePageViews = new ArrayList<>();
                    for(int i = 0;i < result.size();i++) {
                        FaceSourceBean faceSourceBean = result.get(i);
                        MapFacePageView mapFacePageView = new MapFacePageView(getContext(), faceSourceBean, mWidth, mHeight);
                        mapFacePageView.setOnMapFaceListener(mOnMapFaceListenerAgent);
                        mapFacePageViews.add(mapFacePageView);
                    }
                    mMapFaceAdapter.update(result);
                    // The old adapter is detached before mMapFacePageViews changes, because its
                    // getCount and destroyItem index into that list.
                    mViewPager.setAdapter(null);
                    mViewPager.removeAllViewsInLayout();
                    mMapFacePageViews.clear();
                    mSelectPostion = 0;
                    mHorizontalListView.scrollToPosition(0);

                    // The list is filled before the new adapter is set, because the adapter reads
                    // its size for the page count.
                    mMapFacePageViews.addAll(mapFacePageViews);
                    mViewPager.setAdapter(new FacePannelAdapter());
                }
            });
        }
    }

    private void onFaceSelected(final int position) {
        mSelectPostion = position;
        mHorizontalListView.smoothScrollToPosition(position);
        // A full rebind moves the grey highlight from the old tab to the new one.
        mMapFaceAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the new size with the same 45dp deduction as the constructor and passes it to every
     * existing page.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 45.0F));
        setSizeImpl();
    }

    /**
     * Null checks let this run at any point; pages added later get the sizes stored when they are
     * built.
     */
    private void setSizeImpl() {
        if(mIconFacePageView != null) {
            mIconFacePageView.setSize(mWidth, mHeight);
        }
        for(MapFacePageView mapFacePageView : mMapFacePageViews) {
            if(mapFacePageView != null) {
                mapFacePageView.setSize(mWidth, mHeight);
            }
        }
    }

    /**
     * Goes straight to the icon page, unlike map face clicks, which pass through the agent.
     */
    public  void setOnIconFaceItemClickedListener(IconFacePageView.OnIconFaceListener listener) {
        mIconFacePageView.setOnIconFaceListener(listener);
    }

    public void setOnMapFaceItemClickedListener(MapFacePageView.OnMapFaceListener listener) {
        mOnMapFaceListener = listener;
    }

    /**
     * Field initializers run before the constructor body, so this agent already exists when
     * setupMapFace hands it to pages.
     */
    private MapFacePageView.OnMapFaceListener mOnMapFaceListenerAgent = new MapFacePageView.OnMapFaceListener() {
        @Override
        public void onMapFaceClicked(FaceSourceBean faceSourceBean, FaceChildBean iconFaceItem) {
            if(mOnMapFaceListener != null) {
                mOnMapFaceListener.onMapFaceClicked(faceSourceBean, iconFaceItem);
            }
        }
    };

    /**
     * Page views are kept in fields and reused, not inflated per call; instantiateItem adds the
     * same instance and destroyItem removes it.
     */
    public class FacePannelAdapter extends PagerAdapter {

        // page 0 is the icon face page, map face pages follow
        @Override
        public int getCount() {
            return mMapFacePageViews.size() + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity check is enough because instantiateItem returns the view itself as the page
            // key.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(position == 0) {
                container.removeView(mIconFacePageView);
            }else {
                // Pages 1 and up map to list index position - 1.
                container.removeView(mMapFacePageViews.get(position - 1));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if(position == 0) {
                container.addView(mIconFacePageView);
                view = mIconFacePageView;
            }else {
                view = mMapFacePageViews.get(position - 1);
                container.addView(view);
            }
            return view;
        }
    }

    /**
     * MAIN mode delivers on the UI thread, so the rebuild can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FaceUpdateEvent event) {
        setupMapFace();
    }

    /**
     * Tab strip: position 0 is the emoji tab, position n + 1 shows faceSourceBeans[n], matching
     * the pager indexing.
     */
    public class MapFaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        static final int TYPE_EMOJI = 1;
        static final int TYPE_ITEM = 2;

        public List<FaceSourceBean> faceSourceBeans = new ArrayList<>();

        /**
         * Copies the list, so later changes to the caller's list do not affect the strip; null
         * gives an empty list with just the emoji tab.
         */
        public void update(List<FaceSourceBean> faceSourceBeans) {
            if(faceSourceBeans != null) {
                this.faceSourceBeans = new ArrayList<>(faceSourceBeans);
            }else {
                this.faceSourceBeans = new ArrayList<>();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0) {
                return TYPE_EMOJI;
            }else {
                return TYPE_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == TYPE_EMOJI) {
                return new MapEmojiItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.face_emoji_button, parent, false));
            }
            return new MapFaceItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.face_button, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The captured position is the tab and pager index at bind time; each selection change
            // triggers notifyDataSetChanged, which rebinds and refreshes it.
            holder.itemView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // false switches pages without a scroll animation; onPageSelected still fires
                    // and sets the highlight.
                    mViewPager.setCurrentItem(position, false);
                }
            });

            // Example: after selecting pager page 2, only tab 2 is opaque grey and all others are
            // transparent.
            if(position == mSelectPostion) {
                holder.itemView.setBackgroundColor(0xffb3b3b3);
            }else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            if(holder instanceof MapFaceItemHolder) {
                MapFaceItemHolder mapFaceItemHolder = (MapFaceItemHolder)holder;
                // Only non-zero positions create this holder type, so position - 1 is never
                // negative.
                mapFaceItemHolder.bindData(faceSourceBeans.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // Plus one for the emoji tab, so it matches FacePannelAdapter.getCount when both use
            // the same source list.
            return faceSourceBeans.size() + 1;
        }
    }


    public static class MapFaceItemHolder extends RecyclerView.ViewHolder {
        FrescoImageView faceButton;

        public MapFaceItemHolder(View itemView) {
            super(itemView);

            faceButton = (FrescoImageView) itemView.findViewById(R.id.icon);
        }

        /**
         * The icon URL comes from the logged-in account's face map store manager, which also
         * receives the account.
         */
        public void bindData(FaceSourceBean faceSourceBean) {
            faceButton.setImageURI(AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().getIconUrl(AccountManager.getInstance().getLoginAccount(),
                    faceSourceBean));
        }
    }

    public static class MapEmojiItemHolder extends RecyclerView.ViewHolder {

        public MapEmojiItemHolder(View itemView) {
            super(itemView);

            TextView iconFaceButton = (TextView)itemView.findViewById(R.id.emojicon_button);
            // The emoji tab has no image; its label is a fixed string resource set once when the
            // holder is created.
            iconFaceButton.setText(PetStringUtil.getString(R.string.pet_text_1319));
        }
    }
}
