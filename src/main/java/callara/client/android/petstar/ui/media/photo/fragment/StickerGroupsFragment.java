/*
 * Loads the sticker groups for the login account through ResourceController and shows them in a
 * horizontal list. A result can arrive twice, first from cache through onCacheComplete and then
 * from the network through onNext, and each time it replaces the list with setData. An error is
 * shown as a toast only when neither source has filled the list, so a cached list stays quietly on
 * screen. Tapping a group hands its StickerGroupBean to the listener. Outside tall mode, a close
 * button asks the listener to close. The request's controller is kept so that release can cancel
 * it and free the adapter.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.StickerGroupBean;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetStickerGroupBean;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

/**
 * The sticker groups from the server; choosing one opens its stickers in the panel.
 */
public class StickerGroupsFragment extends PetstarFragment {

    public interface StickerGroupsFragmentListener {
        void onChoiceStickerGroup(StickerGroupBean stickerGroup);

        void onCloseStickers();
    }

    private StickerGroupsFragmentListener mStickerGroupsFragmentListener;
    private GroupsAdapter mGroupsAdapter;
    /**
     * Handle of the groups request, kept only so release can cancel it.
     */
    private Controller mLastController;

    public static StickerGroupsFragment newInstance(boolean isHighScreenMode) {
        StickerGroupsFragment fragment = new StickerGroupsFragment();
        Bundle args = new Bundle();
        args.putBoolean("isHighScreenMode", isHighScreenMode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setStickersFragmentListener(StickerGroupsFragmentListener listener) {
        mStickerGroupsFragmentListener = listener;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prettify_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        View close = view.findViewById(R.id.close);
        // In tall mode the close button is hidden. Otherwise it is shown and forwards taps to
        // onCloseStickers.
        if (getArguments().getBoolean("isHighScreenMode")) {
            close.setVisibility(View.GONE);
        } else {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mStickerGroupsFragmentListener != null) {
                        mStickerGroupsFragmentListener.onCloseStickers();
                    }
                }
            });
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Created with no data. The groups arrive later through showGroups.
        mGroupsAdapter = new GroupsAdapter(null);
        recyclerView.setAdapter(mGroupsAdapter);

        mLastController = ResourceController.getInstance().getStickerGroups(getLoginAccount(), new Listener<GetStickerGroupBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetStickerGroupBean result) {
                showGroups(result);
            }

            @Override
            public void onNext(Controller controller, GetStickerGroupBean result) {
                showGroups(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Toasts only when the list is still empty. For example, if cached groups are
                // shown and the network call then fails, no toast appears.
                if (mGroupsAdapter.isDataEmpty()) {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    private void showGroups(GetStickerGroupBean result) {
        // A result without categoryList leaves the current list alone, so cached groups survive a
        // network reply that lacks the list.
        if (result != null && result.categoryList != null) {
            mGroupsAdapter.setData(result.categoryList);
        }
    }

    /**
     * Called by the host. It cancels the pending groups request before freeing the adapter the
     * request's callbacks write into.
     */
    public void release() {
        cancelController(mLastController);
        releaseCommonAdapter(mGroupsAdapter);
    }

    private class GroupsAdapter extends CommonRcvAdapter<StickerGroupBean> {

        GroupsAdapter(List<StickerGroupBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<StickerGroupBean> onCreateItem(int viewType) {
            return new AdapterItem<StickerGroupBean>() {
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
                public void onUpdateViews(StickerGroupBean model, int position) {
                    super.onUpdateViews(model, position);
                    // The group icon is turned into a URL by ImageDisplayer.getS100PicUrl before
                    // it is parsed into a Uri.
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(model.icon)));
                    name.setText(model.name);
                }

                @Override
                public void onClickItem(StickerGroupBean model, int position) {
                    if (mStickerGroupsFragmentListener != null) {
                        // The whole bean is passed on, and the host opens that group's stickers
                        // from it.
                        mStickerGroupsFragmentListener.onChoiceStickerGroup(model);
                    }
                }

                @Override
                public void onLongClickItem(StickerGroupBean model, int position) {
                }
            };
        }
    }
}
