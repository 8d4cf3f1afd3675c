/*
 * Shows the signed-in user's faces in a drag-sort list, with a header above the rows and a footer
 * that opens the face buy list. The title bar's right button switches between normal mode, where
 * each row shows a remove button, and sort mode, where each row shows a drag handle. Leaving sort
 * mode sends the current order to the server. A successful delete or sort posts a FaceUpdateEvent.
 * The two flags isSortMode and isRemoteDataArrive belong to the activity and are read by the inner
 * adapter and holder. Views and the adapter are built in onSafeCreate, before onSafePostCreate
 * calls loadData, whose callbacks use them.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dragsortlistview.DragSortController;
import callara.client.android.uilibrary.dragsortlistview.DragSortListView;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class FaceManageActivity extends PetstarActivity implements DragSortListView.DragSortListener {

    private TitleBar mTitleBar;
    /**
     * True while rows show drag handles. update, removeItem, bindData and refreshSortUi all read
     * it.
     */
    private boolean isSortMode;
    private View mHeaderView;
    private View mFooterView;
    private FaceSortAdapter mAdapter;
    private DragSortController mController;
    private LoadingView mLoadingView;

    /**
     * Set to true only when loadData succeeds. Until then rows show no buttons, and a title click
     * with more than one face takes the sortFace branch.
     */
    private boolean isRemoteDataArrive = false;

    public static void launch(Activity activity) {
        // Starts the screen with request code 0.
        activity.startActivityForResult(new Intent(activity, FaceManageActivity.class), 0);
    }

    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_face_manage);
        initTitleBar();
        initView();

    }

    /**
     * The controller is both the float view manager and the touch listener, so touches on the drag
     * handle and on the remove button both reach it.
     */
    private void initView() {
        DragSortListView mDragSortListView = (DragSortListView) findViewById(R.id.face_sort_list);
        mDragSortListView.setDragSortListener(this);
        mController = buildController(mDragSortListView);
        mDragSortListView.setFloatViewManager(mController);
        mDragSortListView.setOnTouchListener(mController);
        mDragSortListView.setDragEnabled(true);

        // Inflated against the list without attaching, so the list's layout params apply when
        // addHeaderView and addFooterView take the views.
        mHeaderView = getLayoutInflater().inflate(R.layout.face_sort_head_layout, mDragSortListView, false);
        mFooterView = getLayoutInflater().inflate(R.layout.face_sort_foot_layout, mDragSortListView, false);
        // Disabled so the header does not act as a clickable row.
        mHeaderView.setEnabled(false);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                FaceBuyListActivity.launch(FaceManageActivity.this);
            }
        });

        mDragSortListView.addFooterView(mFooterView);
        mDragSortListView.addHeaderView(mHeaderView);
        // A BitmapDrawable with no bitmap draws nothing, so pressed rows show no highlight.
        mDragSortListView.setSelector(new BitmapDrawable());
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        // Starts with an empty list so getCount works before data arrives.
        mAdapter = new FaceSortAdapter(new ArrayList<FaceBean>());
        mDragSortListView.setAdapter(mAdapter);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_299));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_934));
        // The right button starts dimmed until loadData sets its color from the face count.
        mTitleBar.getRightView().setTextColor(Color.parseColor("#80ffffff"));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                /**
                 * 大于1点表格才能被点击
                 */
                if (mAdapter != null && mAdapter.faceBeanList != null && mAdapter.faceBeanList.size() > 1) {
                    // Example with three faces loaded: the first click enters sort mode, and the
                    // second click sends the order. Before data arrives, a click with more than
                    // one face sends at once.
                    if (isSortMode || !isRemoteDataArrive) {
                        FaceUseListBean faceUseListBean = new FaceUseListBean();
                        // The adapter's own list is sent, so it carries whatever order the drops
                        // have left in it.
                        faceUseListBean.useList = mAdapter.faceBeanList;
                        FaceController.getInstance().sortFace(getLoginAccount(), faceUseListBean, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean arrive) {
                                super.onNext(controller, arrive);

                                EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());

                                // The flag is cleared before refreshSortUi, which reads it to
                                // restore the remove buttons and the footer.
                                isSortMode = false;
                                showHeadView();
                                refreshSortUi();
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                super.onError(controller, e);
                                // On failure the screen stays in sort mode, so the user can try
                                // again.
                                ToastUtils.show(getActivity(), e.getDetail());
                            }
                        });
                    } else if (!isSortMode) {
                        isSortMode = true;
                        hideHeadView();
                        refreshSortUi();
                    }
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Runs after onSafeCreate, so mAdapter, mTitleBar and mLoadingView already exist when the
        // callbacks use them.
        loadData();
    }

    private void loadData() {
        FaceController.getInstance().getFaceUseList(getLoginAccount(), new Listener<FaceUseListBean>() {
            @Override
            public void onNext(Controller controller, FaceUseListBean faceUseListBean) {
                // Set before update so that the rebind it triggers shows the row buttons. useList
                // must not be null, because size is read on the next lines.
                isRemoteDataArrive = true;
                mAdapter.update(faceUseListBean.useList);
                if (faceUseListBean.useList.size() > 1) {
                    mTitleBar.getRightView().setTextColor(Color.parseColor("#ffffff"));
                } else {
                    mTitleBar.getRightView().setTextColor(Color.parseColor("#cccccc"));
                }
                mLoadingView.setLoading(false);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // A failure on an empty list just stops the loading view. If faces are already
                // shown, the error detail appears as a toast.
                if (mAdapter.faceBeanList == null || mAdapter.faceBeanList.isEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        });
    }

    /**
     * Nothing happens while dragging. The list is reordered once, in drop.
     */
    @Override
    public void drag(int from, int to) {

    }

    @Override
    public void drop(int from, int to) {
        mAdapter.dragItem(from, to);
    }

    @Override
    public void remove(final int which) {
        // getItem returns null for an index past the end, so nothing is deleted then.
        final FaceBean faceBean = mAdapter.getItem(which);
        if (faceBean != null) {

            FaceController.getInstance().deleteFace(getLoginAccount(), mAdapter.getItem(which).id, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean integer) {
                    super.onNext(controller, integer);

                    // Posted first, so other screens are told before this list changes.
                    EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());


                    // The row is looked up again after the request, because drops or a reload may
                    // have moved or replaced it. If it is gone, nothing is removed.
                    int position = mAdapter.faceBeanList.indexOf(faceBean);
                    if (position >= 0) {
                        mAdapter.removeItem(position);
                    }
                }
            });

        }
    }

    /**
     * Drags start from sort_button and removes from remove_button. refreshSortUi later switches
     * sorting and removing between modes.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.sort_button);
        controller.setClickRemoveId(R.id.remove_button);
        controller.setRemoveEnabled(true);
        controller.setRemoveMode(0);
        controller.setSortEnabled(true);
        return controller;
    }


    /**
     * Both the header root and its text view are toggled together.
     */
    private void hideHeadView() {
        mHeaderView.setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.text).setVisibility(View.GONE);
    }

    private void showHeadView() {
        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderView.findViewById(R.id.text).setVisibility(View.VISIBLE);
    }

    public void refreshSortUi() {
        // In sort mode the color is forced to white. Leaving sort mode keeps whatever color the
        // button already has.
        mTitleBar.setRightView(isSortMode ? PetStringUtil.getString(R.string.pet_text_11) : PetStringUtil.getString(R.string.pet_text_934));
        if (isSortMode) {
            mTitleBar.getRightView().setTextColor(Color.WHITE);
        }
        // Rebinds every row so that the holders swap remove buttons for drag handles, or back.
        mAdapter.notifyDataSetChanged();
        mController.setSortEnabled(isSortMode);
        mController.setRemoveEnabled(!isSortMode);
        mFooterView.setVisibility(isSortMode ? View.GONE : View.VISIBLE);
    }

    /**
     * An inner class, so it reads the activity's isSortMode, isRemoteDataArrive and header helpers
     * directly.
     */
    private class FaceSortAdapter extends BaseAdapter {

        /**
         * The activity reads this field directly to check the count, to send the sort order and to
         * find rows to remove.
         */
        List<FaceBean> faceBeanList;

        public FaceSortAdapter(List<FaceBean> list) {
            this.faceBeanList = list;
        }

        public void update(List<FaceBean> list) {
            // Keeps the given list itself, not a copy. The header is hidden when the list is empty
            // or the screen is in sort mode.
            this.faceBeanList = list;
            notifyDataSetChanged();
            if (faceBeanList.isEmpty() || isSortMode) {
                hideHeadView();
            } else {
                showHeadView();
            }
        }

        /**
         * An out-of-range position removes nothing, but the list still refreshes and the header
         * state is still set again.
         */
        public synchronized void removeItem(int position) {
            if (position < faceBeanList.size()) {
                faceBeanList.remove(position);
            }
            notifyDataSetChanged();
            if (faceBeanList.isEmpty() || isSortMode) {
                hideHeadView();
            } else {
                showHeadView();
            }
        }

        public void dragItem(int from, int to) {
            // Example: with [A, B, C], from 0 to 2 removes A to leave [B, C], then inserts it at
            // index 2 to give [B, C, A].
            FaceBean item = getItem(from);
            faceBeanList.remove(from);
            faceBeanList.add(to, item);
            // Refreshes the title bar, rows and controller, and notifies the list.
            refreshSortUi();
        }

        @Override
        public int getCount() {
            return faceBeanList.size();
        }

        @Override
        public synchronized FaceBean getItem(int i) {
            // Returns null past the end instead of throwing. remove relies on this.
            if (i < faceBeanList.size()) {
                return faceBeanList.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Uses the face id, with no bounds check.
            return faceBeanList.get(i).id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FaceItemHolder faceItemHolder;
            // A new view gets a holder that stores itself as the view's tag. A recycled view gets
            // its holder back from that tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.face_sort_list_item, viewGroup, false);
                faceItemHolder = new FaceItemHolder(view);
            } else {
                faceItemHolder = (FaceItemHolder) view.getTag();
            }

            int count = getCount();
            // Only the last row hides its divider line.
            if (i == count - 1) {
                view.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }

            faceItemHolder.bindData(getItem(i));

            return view;
        }

    }


    /**
     * Sets itself as the item view's tag, so getView can find it again on recycled views.
     */
    class FaceItemHolder {
        TextView faceName;
        FrescoImageView faceIcon;
        TextView remove;
        ImageView sort;

        FaceItemHolder(View itemView) {
            itemView.setTag(this);
            faceName = (TextView) itemView.findViewById(R.id.face_name);
            faceIcon = (FrescoImageView) itemView.findViewById(R.id.face_icon);
            remove = (TextView) itemView.findViewById(R.id.remove_button);
            sort = (ImageView) itemView.findViewById(R.id.sort_button);
        }

        public void bindData(FaceBean faceBean) {
            faceName.setText(faceBean.name);
            faceIcon.setImageURI(Uri.parse(faceBean.icon));
            // Before remote data arrives neither button shows. After that, exactly one shows,
            // depending on the mode.
            if (!isRemoteDataArrive) {
                remove.setVisibility(View.GONE);
                sort.setVisibility(View.GONE);
            } else {
                remove.setVisibility(isSortMode ? View.GONE : View.VISIBLE);
                sort.setVisibility(isSortMode ? View.VISIBLE : View.GONE);
            }
        }
    }
}
