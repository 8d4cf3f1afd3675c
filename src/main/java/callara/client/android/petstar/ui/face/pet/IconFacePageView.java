/*
 * Builds the paged face picker. It splits IconFaceItem.DATA into pages of 20 faces, appends the
 * delete key to each page, and wraps each page in an IconFaceGridView held by a ViewPager with a
 * dot indicator. Cell size comes from the given width and height, less 20dp, divided into 7
 * columns and 3 rows. Taps reach OnIconFaceListener as either a face or a backspace. The static
 * backspace and input helpers apply these to an EditText.
 */
package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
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
import java.util.List;

/**
 * Paged picker of the pet icon faces: 20 faces and the delete key per page, in 7 columns by 3
 * rows.
 */
public class IconFacePageView extends FrameLayout {

    public interface OnIconFaceListener {
        void onIconFaceClicked(IconFaceItem iconFaceItem);

        void onIconFaceBackspaceClicked();
    }

    private IconFacePagerAdapter mIconFacePagerAdapter;

    private OnIconFaceListener mOnIconFaceListener;

    /**
     * The delete key is told apart by identity with IconFaceItem.DELETE, not by its name.
     */
    private IconFaceGridView.OnIconFaceItemClickedListener mOnIconFaceItemClickedListener = new IconFaceGridView.OnIconFaceItemClickedListener() {
        @Override
        public void onIconFaceItemClicked(IconFaceItem iconFaceItem) {
            // Taps made before a listener is set are dropped.
            if (mOnIconFaceListener == null) {
                return;
            }
            if (iconFaceItem == IconFaceItem.DELETE) {
                mOnIconFaceListener.onIconFaceBackspaceClicked();
            } else {
                mOnIconFaceListener.onIconFaceClicked(iconFaceItem);
            }
        }
    };

    private int mWidth;
    private int mHeight;

    public IconFacePageView(Context context, int w, int h) {
        super(context);
        mWidth = w;
        // 20dp is taken off the height before it is split into rows. A smaller height clamps to 0
        // rather than going negative.
        mHeight = Math.max(0, h - ScreenUtils.dp2px(getContext(), 20));
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.emojicons, this);

        List<IconFaceGridView> gridViews = new ArrayList<>();
        // 20 faces make one page of 20 faces plus delete, 21 cells. 25 faces would make two pages,
        // the second holding 5 faces, 15 null cells and delete last.
        for (int i = 0; i < IconFaceItem.DATA.length; i += 20) {
            List<IconFaceItem> faces = new ArrayList<>();
            for (int j = 0; j < 20; j++) {
                int position = i + j;
                faces.add(position < IconFaceItem.DATA.length ? IconFaceItem.DATA[position] : null);
            }
            // Delete is always the 21st cell, so it is always the bottom-right cell.
            faces.add(IconFaceItem.DELETE);
            gridViews.add(new IconFaceGridView(getContext(), faces.toArray(new IconFaceItem[]{}), mOnIconFaceItemClickedListener));
        }
        mIconFacePagerAdapter = new IconFacePagerAdapter(gridViews);
        // A width of 1080 px gives cells 154 px wide, because 1080 / 7 is rounded down.
        mIconFacePagerAdapter.setItemSize(mWidth / 7, mHeight / 3);

        ViewPager facePager = (ViewPager) findViewById(R.id.face_pager);
        facePager.setAdapter(mIconFacePagerAdapter);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        circlePageIndicator.setFillColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
        circlePageIndicator.setPageColor(ContextCompat.getColor(BaseApplication.app, R.color.f4f4f4));
        // A count of 0 for a single page so that one lone dot is not drawn.
        circlePageIndicator.setCount(gridViews.size() > 1 ? gridViews.size() : 0);
        circlePageIndicator.setViewPager(facePager);
    }

    /**
     * Same sizing as the constructor. Before initView has made the adapter, it only stores the
     * numbers.
     */
    public void setSize(int w, int h) {
        mWidth = w;
        mHeight = Math.max(0, h - ScreenUtils.dp2px(getContext(), 20));
        if (mIconFacePagerAdapter != null) {
            mIconFacePagerAdapter.setItemSize(mWidth / 7, mHeight / 3);
        }
    }

    public void setOnIconFaceListener(OnIconFaceListener l) {
        mOnIconFaceListener = l;
    }

    /**
     * Deletes the face code before the cursor whole, or else sends one delete key.
     */
    public static void backspace(EditText editText) {
        // Removes a whole face code only when nothing is selected and the cursor is past the
        // start. For "hi[Smile]" with the cursor at 9, chars 2 to 9 are deleted.
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start == end && start > 0) {
            int length = IconFaceItem.faceLengthBefore(text, start);
            if (length > 0) {
                text.delete(start - length, start);
                return;
            }
        }
        // Action 0 is ACTION_DOWN, so the field handles a single delete key press the way it would
        // from a keyboard. A selection is removed, or one char before the cursor.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }

    /**
     * A null field or a null face does nothing.
     */
    public static void input(EditText editText, IconFaceItem item) {
        if (editText == null || item == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative start means the field has no cursor, so the code goes at the end.
        if (start < 0) {
            editText.append(item.name);
        } else {
            // Selection ends can come in either order, so min and max give the range that is
            // replaced by the code.
            editText.getText().replace(Math.min(start, end), Math.max(start, end), item.name, 0, item.name.length());
        }
    }

    /**
     * All pages are built up front and kept. The pager only adds and removes these same views,
     * never creating new ones.
     */
    private static class IconFacePagerAdapter extends PagerAdapter {

        private List<IconFaceGridView> gridviews;

        public IconFacePagerAdapter(List<IconFaceGridView> gridviews) {
            this.gridviews = gridviews;
        }

        public void setItemSize(int w, int h) {
            for (IconFaceGridView gridView : gridviews) {
                gridView.setItemSize(w, h);
            }
        }

        @Override
        public int getCount() {
            return gridviews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(gridviews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(gridviews.get(position));
            return gridviews.get(position);
        }
    }
}
