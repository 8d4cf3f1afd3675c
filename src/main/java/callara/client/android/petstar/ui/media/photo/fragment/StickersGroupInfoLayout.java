/*
 * A sliding panel that lists one group's stickers in a four-column grid. It hides itself once
 * inflated. setUp shows the group name, expands the panel and loads the stickers, unless that same
 * group is already loaded. Each load cancels the previous request, clears the grid and records the
 * group id. Results from cache or network are shown only when their id matches the recorded one,
 * so a late reply for an earlier group cannot replace the current one. Sticker taps and the close
 * button go to a listener set by the host.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.StickerBean;
import callara.client.android.library.bean.StickerGroupBean;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.slidinguppanel.SlidingUpPanelLayout;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

/**
 * The panel that slides up with the stickers of one group; choosing a sticker puts it on the
 * photo.
 */
public class StickersGroupInfoLayout extends SlidingUpPanelLayout {

    public interface StickerGroupInfoFragmentListener {
        void onChoiceSticker(StickerBean stickerBean);

        void onCloseStickersPannel();
    }

    private StickerGroupInfoFragmentListener mStickerGroupInfoFragmentListener;
    private TextView mGroupNameView;
    private StickersAdapter mStickersAdapter;
    private Controller mLastController;
    /**
     * Id of the group the grid should show, and -1 until setUp first runs. showStickers compares
     * every result against it.
     */
    private long mGroupId = -1;

    public StickersGroupInfoLayout(Context context) {
        super(context);
    }

    public StickersGroupInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGroupNameView = (TextView) findViewById(R.id.sticker_group_name);
        findViewById(R.id.sticker_group_close).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mStickerGroupInfoFragmentListener != null) {
                    mStickerGroupInfoFragmentListener.onCloseStickersPannel();
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sticker_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mStickersAdapter = new StickersAdapter(null);
        recyclerView.setAdapter(mStickersAdapter);
        // The panel stays hidden until setUp expands it.
        setPanelState(PanelState.HIDDEN);
    }

    public void setStickersFragmentListener(StickerGroupInfoFragmentListener listener) {
        mStickerGroupInfoFragmentListener = listener;
    }

    /**
     * Opens the panel on the given group and loads its stickers; the group shown last stays
     * loaded.
     */
    public void setUp(long groupId, StickerGroupBean stickerGroup) {
        // The name and the expand happen on every call, even when the reload below is skipped.
        mGroupNameView.setText(stickerGroup.name);
        setPanelState(PanelState.EXPANDED);
        // Reopening the same group with its stickers on screen skips the reload. For example, a
        // second setUp(7, g) only expands the panel. If the first load left the grid empty, the
        // group is fetched again.
        if (groupId == mGroupId && !mStickersAdapter.isDataEmpty()) {
            return;
        }
        // The id is set before the request so the check in showStickers already refers to the new
        // group.
        mGroupId = groupId;
        // Cleared so the old group's stickers don't show under the new name while the request
        // runs.
        mStickersAdapter.clearDatas();
        if (mLastController != null) {
            mLastController.cancelController();
        }
        // Uses AccountManager's login account, since this view has no getLoginAccount of its own.
        mLastController = ResourceController.getInstance().getStickerGroupInfo(AccountManager.getInstance().getLoginAccount(), groupId, new Listener<StickerGroupInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, StickerGroupInfoBean result) {
                showStickers(result);
            }

            @Override
            public void onNext(Controller controller, StickerGroupInfoBean result) {
                showStickers(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Unlike the groups list, every error is shown as a toast here, even when cached
                // stickers are already on screen.
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void showStickers(StickerGroupInfoBean result) {
        // The id check drops replies for any other group. For example, with mGroupId 9, a result
        // for group 7 is ignored.
        if (result != null && result.id == mGroupId && result.stickers != null) {
            mStickersAdapter.setData(result.stickers);
        }
    }

    private class StickersAdapter extends CommonRcvAdapter<StickerBean> {

        StickersAdapter(List<StickerBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<StickerBean> onCreateItem(int viewType) {
            return new AdapterItem<StickerBean>() {
                private FrescoImageView icon;
                private TextView name;

                @Override
                public int getLayoutResId() {
                    return R.layout.prettify_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                }

                @Override
                public void onUpdateViews(StickerBean model, int position) {
                    super.onUpdateViews(model, position);
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(model.icon)));
                    name.setText(model.name);
                }

                @Override
                public void onClickItem(StickerBean model, int position) {
                    if (mStickerGroupInfoFragmentListener != null) {
                        mStickerGroupInfoFragmentListener.onChoiceSticker(model);
                    }
                }

                @Override
                public void onLongClickItem(StickerBean model, int position) {
                }
            };
        }
    }
}
