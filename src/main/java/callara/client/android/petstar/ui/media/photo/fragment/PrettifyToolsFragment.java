/*
 * Gives three tab views one shared click listener, which tells the host by view id which tool was
 * chosen. The isHighScreenMode flag travels in the arguments Bundle that newInstance writes. When
 * it is set, the listener also keeps exactly one tab selected, and filters is selected at the
 * start.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

/**
 * The tool tabs of the photo editor: filters, stickers and bubbles. On a tall screen the chosen
 * tab stays marked, since its content shows beside the tabs.
 */
public class PrettifyToolsFragment extends PetstarFragment {

    public interface PrettifyToolsFragmentListener {
        void onClickFilters();

        void onClickStickers();

        void onClickBubbles();

        void onClickTags();
    }

    private PrettifyToolsFragmentListener mPrettifyToolsFragmentListener;
    /**
     * Ordered filters, stickers, bubbles. Index 0 is the tab selected first in tall mode.
     */
    private View[] mTabs;

    public static PrettifyToolsFragment newInstance(boolean isHighScreenMode) {
        PrettifyToolsFragment fragment = new PrettifyToolsFragment();
        Bundle args = new Bundle();
        args.putBoolean("isHighScreenMode", isHighScreenMode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPrettifyToolsFragmentListener(PrettifyToolsFragmentListener listener) {
        mPrettifyToolsFragmentListener = listener;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prettify_tools, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Read from the arguments written by newInstance, and final so the anonymous listener
        // below can use it.
        final boolean isHighScreenMode = getArguments().getBoolean("isHighScreenMode");
        mTabs = new View[]{view.findViewById(R.id.filters), view.findViewById(R.id.stickers), view.findViewById(R.id.bubbles)};
        OnNotFastClickListener listener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The clicked tab is found by identity. For example, a click on stickers sets
                // filters false, stickers true and bubbles false.
                if (isHighScreenMode) {
                    for (View tab : mTabs) {
                        tab.setSelected(tab == v);
                    }
                }
                // Selection is updated before this check, so tabs still change their marked state
                // when no host listener is set.
                if (mPrettifyToolsFragmentListener == null) {
                    return;
                }
                if (v.getId() == R.id.filters) {
                    mPrettifyToolsFragmentListener.onClickFilters();
                } else if (v.getId() == R.id.stickers) {
                    mPrettifyToolsFragmentListener.onClickStickers();
                } else if (v.getId() == R.id.bubbles) {
                    mPrettifyToolsFragmentListener.onClickBubbles();
                }
            }
        };
        for (View tab : mTabs) {
            tab.setOnClickListener(listener);
        }
        if (isHighScreenMode) {
            // Before any click, filters is the marked tab.
            mTabs[0].setSelected(true);
        }
    }
}
