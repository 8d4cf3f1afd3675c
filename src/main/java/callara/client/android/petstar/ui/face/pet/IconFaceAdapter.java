/*
 * Shows a list of IconFaceItem entries as grid cells, where each cell's root view is an
 * EmojiconTextView displaying the item's name at a 32dp icon size. The cell size is set through
 * setItemSize and applied as layout params when a cell's views are bound. Null items show as empty
 * text and ignore clicks, while a click on a real item goes to the listener passed in at
 * construction.
 */
package callara.client.android.petstar.ui.face.pet;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.emoji.EmojiconTextView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

class IconFaceAdapter extends CommonRcvAdapter<IconFaceItem> {

    private IconFaceGridView.OnIconFaceItemClickedListener mOnIconFaceItemClickedListener;

    protected IconFaceAdapter(List<IconFaceItem> data, IconFaceGridView.OnIconFaceItemClickedListener l) {
        super(data);
        this.mOnIconFaceItemClickedListener = l;
    }

    @Override
    public AdapterItem<IconFaceItem> onCreateItem(int viewType) {
        return new AdapterItem<IconFaceItem>() {
            EmojiconTextView icon;

            @Override
            public int getLayoutResId() {
                return R.layout.petface_item;
            }

            @Override
            public void onBindViews(View root) {
                super.onBindViews(root);

                // Every cell is bound with the adapter's current size, so cells share one size.
                root.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
                // The layout's root is the text view itself, so no child lookup is needed.
                icon = (EmojiconTextView) root;
                icon.setIconSize(ScreenUtils.dp2px(BaseApplication.app, 32));
            }

            @Override
            public void onUpdateViews(IconFaceItem model, int position) {
                super.onUpdateViews(model, position);
                if (model != null) {
                    // The name is shown as text in the EmojiconTextView.
                    icon.setText(model.name);
                } else {
                    // Clearing the text keeps a recycled cell from showing its old face.
                    icon.setText(null);
                }
            }

            @Override
            public void onClickItem(IconFaceItem model, int position) {
                // Null cells are skipped, so clicks on blanks reach no listener.
                if (model != null && mOnIconFaceItemClickedListener != null) {
                    mOnIconFaceItemClickedListener.onIconFaceItemClicked(model);
                }
            }

            @Override
            public void onLongClickItem(IconFaceItem model, int position) {

            }
        };
    }

    private int mItemWidth;
    private int mItemHeight;

    public void setItemSize(int w, int h) {
        mItemWidth = w;
        // The height floor is 32dp in pixels, the same as the icon size set in onBindViews, so a
        // cell is never shorter than its icon.
        mItemHeight = Math.max(h, ScreenUtils.dp2px(BaseApplication.app, 32));
        notifyDataSetChanged();
    }
}
