/*
 * Hosts one page of emojis as a seven-column RecyclerView grid inside a FrameLayout. The
 * constructor inflates the layout and builds the adapter from the given array and listener, and
 * setItemSize passes cell sizes on to that adapter.
 */
package callara.client.android.petstar.ui.face.emoji;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import callara.client.android.petstar.R;

import java.util.Arrays;

public class EmojiconGridView extends FrameLayout {
    private Emojicon[] mData;
    private OnEmojiconClickedListener mOnEmojiconClickedListener;
    private EmojiAdapter mEmojiAdapter;

    public EmojiconGridView(Context context, Emojicon[] emojicons, OnEmojiconClickedListener onEmojiconClickedListener) {
        super(context);

        this.mData = emojicons;
        this.mOnEmojiconClickedListener = onEmojiconClickedListener;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.emojicon_grid, this);
        RecyclerView gridView = (RecyclerView) findViewById(R.id.Emoji_GridView);
        // Seven columns match the width / 7 cell width computed by EmojiconsPageView.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 7);
        gridView.setLayoutManager(gridLayoutManager);
        // Without an item animator, the full rebind after a size change redraws cells without
        // animation.
        gridView.setItemAnimator(null);

        // The list is a fixed-size view over the array, so the page holds exactly the cells it was
        // built with.
        mEmojiAdapter = new EmojiAdapter(Arrays.asList(mData), mOnEmojiconClickedListener);
        gridView.setAdapter(mEmojiAdapter);
    }

    public void setItemSize(int itemWidth, int itemHeight) {
        // The adapter is set in initView, which the constructor calls, so this check only matters
        // for calls that come earlier.
        if (mEmojiAdapter != null) {
            mEmojiAdapter.setItemSize(itemWidth, itemHeight);
        }
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
