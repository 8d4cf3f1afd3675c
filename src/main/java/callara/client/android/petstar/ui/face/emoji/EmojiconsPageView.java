/*
 * Builds a paged emoji keyboard: Custom.DATA is split into pages of 20 emojis followed by the
 * backspace key, giving 21 cells laid out as 7 columns by 3 rows. Each page is an EmojiconGridView
 * held in a ViewPager with a circle indicator. Cells measure width / 7 by (height minus 20dp) / 3.
 * A tapped cell whose value is (char) -1 goes to the backspace callback and any other cell goes to
 * the emoji callback. The static helpers apply either action to an EditText.
 */
package callara.client.android.petstar.ui.face.emoji;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiconsPageView extends FrameLayout {
    private EmojisPagerAdapter mEmojisPagerAdapter;
    private OnEmojiconListener mOnEmojiconListener;
    private int mWidth;
    private int mHeight;

    public EmojiconsPageView(Context context, int width, int height) {
        super(context);

        this.mWidth = width;
        // Height is reduced by 20dp and clamped at 0; for example 300px at density 2 leaves 260px,
        // giving cells 86px high.
        this.mHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 20));
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.emojicons, this);

        CirclePageIndicator mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mCirclePageIndicator.setFillColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
        mCirclePageIndicator.setPageColor(ContextCompat.getColor(BaseApplication.app, R.color.f4f4f4));

        ViewPager mEmojisPager = (ViewPager) findViewById(R.id.face_pager);
        final List<Emojicon> allEmojicons = new ArrayList<>();

        allEmojicons.addAll(Arrays.asList(Custom.DATA));


        List<EmojiconGridView> mAllEmojiconGridViews = new ArrayList<>();
        // 20 emojis per page, padded with nulls, followed by the backspace key
        for (int i = 0; i < allEmojicons.size(); i = i + 20) {
            List<Emojicon> emojicons = new ArrayList<>();
            for (int j = 0; j < 20; j++) {
                // With 45 emojis, pages start at 0, 20 and 40, and the last page holds 5 emojis
                // followed by 15 null cells.
                int position = i + j;
                if (position < allEmojicons.size()) {
                    emojicons.add(allEmojicons.get(position));
                } else {
                    emojicons.add(null);
                }
            }
            // The 21st cell of every page is the backspace entry, whose value is -1.
            emojicons.add(Other.DATA[0]);

            // The internal listener field is set by its initializer before the constructor body
            // runs, so it is already non-null here despite being declared later; it reads
            // mOnEmojiconListener at tap time, so a listener set after construction still works.
            mAllEmojiconGridViews.add(new EmojiconGridView(getContext(), emojicons.toArray(new Emojicon[]{}), mOnEmojiconClickedListener));
        }
        mEmojisPagerAdapter = new EmojisPagerAdapter(mAllEmojiconGridViews);
        mEmojisPager.setAdapter(mEmojisPagerAdapter);
        mCirclePageIndicator.setCount(mAllEmojiconGridViews.size());
        mCirclePageIndicator.setViewPager(mEmojisPager);

        // Integer division drops the remainder, so cells may leave a few pixels unused at the
        // right and bottom.
        mEmojisPagerAdapter.setItemSize(mWidth / 7, mHeight / 3);
    }

    /**
     * Applies the same 20dp reduction as the constructor and resizes every page's cells.
     */
    public void setSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 20));
        if (mEmojisPagerAdapter != null) {
            mEmojisPagerAdapter.setItemSize(mWidth / 7, mHeight / 3);
        }
    }

    public void setOnEmojiconListener(OnEmojiconListener onEmojiconListener) {
        this.mOnEmojiconListener = onEmojiconListener;
    }

    private EmojiconGridView.OnEmojiconClickedListener mOnEmojiconClickedListener = new EmojiconGridView.OnEmojiconClickedListener() {

        @Override
        public void onEmojiconClicked(Emojicon emojicon) {
            // Cells with value (char) -1 are the backspace key; the callbacks are skipped while no
            // listener is set.
            if (emojicon.getValue() == (char) -1) {
                if (mOnEmojiconListener != null) {
                    mOnEmojiconListener.onEmojiconBackspaceClicked();
                }
            } else {
                if (mOnEmojiconListener != null) {
                    mOnEmojiconListener.onEmojiconClicked(emojicon);
                }
            }
        }
    };

    /**
     * Keeps every page view for the pager's whole life; instantiateItem adds the existing view and
     * destroyItem removes it without discarding it.
     */
    private static class EmojisPagerAdapter extends PagerAdapter {
        private List<EmojiconGridView> gridviews;

        public EmojisPagerAdapter(List<EmojiconGridView> gridviews) {
            this.gridviews = gridviews;
        }

        public void setItemSize(int itemWidth, int itemHeight) {
            if (gridviews != null) {
                for (EmojiconGridView gridView : gridviews) {
                    if (gridView != null) {
                        gridView.setItemSize(itemWidth, itemHeight);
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
            // Identity works because instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(gridviews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(gridviews.get(position));
            return gridviews.get(position);
        }
    }

    public interface OnEmojiconListener {
        void onEmojiconClicked(Emojicon emojicon);

        void onEmojiconBackspaceClicked();
    }

    /**
     * Sends a delete key event to the given EditText.
     */
    public static void backspace(EditText editText) {
        // Action 0 is ACTION_DOWN; only a down event is dispatched, with no matching up event.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }

    public static void input(EditText editText, Emojicon emoji) {
        if (editText == null || emoji == null) {
            return;
        }

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative selection start means the field has no cursor, so the emoji is appended at
        // the end.
        if (start < 0) {
            editText.append(emoji.getEmoji());
        } else {
            // min and max handle a selection made backwards, for example start 5 and end 2
            // replaces the range 2..5 with the emoji text.
            editText.getText().replace(Math.min(start, end),
                    Math.max(start, end), emoji.getEmoji(), 0,
                    emoji.getEmoji().length());
        }
    }
}
