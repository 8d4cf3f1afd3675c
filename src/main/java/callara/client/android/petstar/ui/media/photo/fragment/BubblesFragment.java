/*
 * Shows a horizontal list that starts empty and is filled when ResourceController's getAllBubbles
 * answers. Tapping a bubble passes the Bubble object to the listener. The close button, hidden in
 * high screen mode, asks the listener to close the list. The running request is kept in
 * mLastController, so the owner's call to release can cancel it and free the adapter together.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Bubble;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.io.File;
import java.util.List;

/**
 * The speech bubbles unpacked from the app's assets; choosing one puts it on the photo.
 */
public class BubblesFragment extends PetstarFragment {

    /**
     * Implemented by the host. Both calls are skipped while no listener is set.
     */
    public interface BubblesFragmentListener {
        void onChoiceBubble(Bubble bubble);

        void onCloseBubbles();
    }

    private BubblesFragmentListener mBubblesFragmentListener;
    private BubblesAdapter mBubblesAdapter;
    /**
     * The request started in onSafeViewCreated. Only the latest one is kept, so a second view
     * creation replaces it here.
     */
    private Controller mLastController;

    public static BubblesFragment newInstance(boolean isHighScreenMode) {
        BubblesFragment fragment = new BubblesFragment();
        Bundle args = new Bundle();
        args.putBoolean("isHighScreenMode", isHighScreenMode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setBubblesFragmentListener(BubblesFragmentListener listener) {
        mBubblesFragmentListener = listener;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prettify_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        View close = view.findViewById(R.id.close);
        // In high screen mode the list has no close button of its own, so closing it is up to the
        // host.
        if (getArguments().getBoolean("isHighScreenMode")) {
            close.setVisibility(View.GONE);
        } else {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mBubblesFragmentListener != null) {
                        mBubblesFragmentListener.onCloseBubbles();
                    }
                }
            });
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Starts with no data, so the list stays empty until the request below answers.
        mBubblesAdapter = new BubblesAdapter(null);
        recyclerView.setAdapter(mBubblesAdapter);

        mLastController = ResourceController.getInstance().getAllBubbles(getLoginAccount(), new Listener<List<Bubble>>() {
            @Override
            public void onNext(Controller controller, List<Bubble> result) {
                // A null result leaves the list empty and shows no message.
                if (result != null) {
                    mBubblesAdapter.setData(result);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // A failure is shown only as a toast with the error's detail, and the list stays
                // empty.
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    /**
     * Cancels the pending load, if any, and releases the adapter. The owner calls this when the
     * fragment is finished.
     */
    public void release() {
        cancelController(mLastController);
        releaseCommonAdapter(mBubblesAdapter);
    }

    private class BubblesAdapter extends CommonRcvAdapter<Bubble> {

        BubblesAdapter(List<Bubble> data) {
            super(data);
        }

        @Override
        public AdapterItem<Bubble> onCreateItem(int viewType) {
            return new AdapterItem<Bubble>() {
                private FrescoImageView icon;

                @Override
                public int getLayoutResId() {
                    return R.layout.prettify_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    // Bubble cells show only the icon; the name text of the shared item layout is
                    // hidden.
                    root.findViewById(R.id.name).setVisibility(View.GONE);
                }

                @Override
                public void onUpdateViews(Bubble model, int position) {
                    super.onUpdateViews(model, position);
                    // defaultIconName is used as a file path, and the icon loads from that local
                    // file through a file Uri.
                    icon.setImageURI(Uri.fromFile(new File(model.defaultIconName)));
                }

                @Override
                public void onClickItem(Bubble model, int position) {
                    // Hands over the model itself. The list does not mark the bubble as chosen.
                    if (mBubblesFragmentListener != null) {
                        mBubblesFragmentListener.onChoiceBubble(model);
                    }
                }

                @Override
                public void onLongClickItem(Bubble model, int position) {
                }
            };
        }
    }
}
