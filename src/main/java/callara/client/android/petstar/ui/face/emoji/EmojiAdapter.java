/*
 * Supplies the cells of one emoji grid page, each an EmojiconTextView sized to the shared item
 * width and height. Entries whose value is (char) -1 are drawn as their drawable through an
 * ImageSpan, other entries as emoji text, and null padding entries as blank cells. Taps on
 * non-null cells go to the listener, and setItemSize changes the size of every cell and rebinds
 * them all.
 */
package callara.client.android.petstar.ui.face.emoji;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

class EmojiAdapter extends CommonRcvAdapter<Emojicon> {
    private int mItemWidth;
    private int mItemHeight;
    private EmojiconGridView.OnEmojiconClickedListener mOnEmojiconClickedListener;

    protected EmojiAdapter(List<Emojicon> data, EmojiconGridView.OnEmojiconClickedListener listener) {
        super(data);
        mOnEmojiconClickedListener = listener;
    }

    @Override
    public AdapterItem<Emojicon> onCreateItem(int itemViewType) {
        return new AdapterItem<Emojicon>() {
            private EmojiconTextView icon;

            @Override
            public int getLayoutResId() {
                return R.layout.emojicon_item;
            }

            @Override
            public void onBindViews(View root) {
                super.onBindViews(root);

                // The size may still be 0 here if setItemSize has not run yet; onUpdateViews
                // applies the current size again on each bind.
                root.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
                icon = (EmojiconTextView) root;
                icon.setIconSize(ScreenUtils.dp2px(BaseApplication.app, 27));
            }

            @Override
            public void onUpdateViews(Emojicon model, int position) {
                super.onUpdateViews(model, position);

                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                // The layout params are replaced only when the size changed, so a plain rebind
                // does not request a new layout.
                if (lp.width != mItemWidth || lp.height != mItemHeight) {
                    lp.width = mItemWidth;
                    lp.height = mItemHeight;
                    icon.setLayoutParams(lp);
                }

                if (model != null) {
                    // (char) -1 marks entries that exist only as an image, such as the backspace
                    // key in Other.DATA.
                    if (model.getValue() == (char) -1) {
                        Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, model.getIcon());
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        ImageSpan imgSpan = new ImageSpan(drawable);
                        // The four placeholder characters are fully covered by a span over 0..4,
                        // so only the drawable is seen.
                        SpannableString spanString = new SpannableString("icon");
                        spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        icon.setText(spanString);
                    } else {
                        icon.setText(model.getEmoji());
                    }
                } else {
                    // Clearing null cells keeps a recycled view from showing the emoji it held
                    // before.
                    icon.setText(null);
                }
            }

            @Override
            public void onClickItem(Emojicon model, int position) {
                // Null padding cells ignore taps, so the listener always receives a non-null
                // emoji.
                if (model != null && mOnEmojiconClickedListener != null) {
                    mOnEmojiconClickedListener.onEmojiconClicked(model);
                }
            }

            @Override
            public void onLongClickItem(Emojicon model, int position) {
            }
        };
    }

    public void setItemSize(int itemWidth, int itemHeight) {
        this.mItemWidth = itemWidth;
        // Height is never below 27dp, the icon size set in onBindViews; for example 50px asked at
        // density 2 becomes 54px. Width has no such floor.
        this.mItemHeight = Math.max(itemHeight, ScreenUtils.dp2px(BaseApplication.app, 27));
        notifyDataSetChanged();
    }
}
