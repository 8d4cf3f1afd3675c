/*
 * Renders a clickable row whose arrow image turns between two positions, and reports each toggle
 * to a subclass through onClickArrow. The expanded flag lives on the item instance. The row's
 * click listener flips it, and onRefresh resets it. Both turn the arrow with the same 150 ms
 * rotation animation.
 */
package callara.client.android.petstar.ui.services.game.adapteritem;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

import callara.client.android.library.bean.GameBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class FineGameArrowItem extends AdapterItem<GameBean> {
    private View rootView;
    private ImageView gameArrowView;
    /**
     * True while the arrow is turned to 180 degrees; it starts false, so the first click expands.
     */
    private boolean mIsShowAll;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_fine_game_arrow_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        rootView = root.findViewById(R.id.root_view);
        gameArrowView = (ImageView)root.findViewById(R.id.game_arrow);
    }

    /**
     * Collapses only when currently expanded, so a call in the collapsed state neither changes the
     * flag nor replays the animation.
     */
    public void onRefresh() {
        if (mIsShowAll) {
            mIsShowAll = false;
            ObjectAnimator.ofFloat(gameArrowView, "rotation", 180f, 0f).setDuration(150).start();
        }
    }

    @Override
    public void onUpdateViews(final GameBean gameBean, int position) {
        super.onUpdateViews(gameBean, position);

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Flipped before onClickArrow, so the subclass receives the new state: on the
                // first click false becomes true and the arrow turns from 0 to 180 degrees.
                mIsShowAll = !mIsShowAll;

                onClickArrow(mIsShowAll);

                if (mIsShowAll) {
                    ObjectAnimator.ofFloat(gameArrowView, "rotation", 0f, 180f).setDuration(150).start();
                } else {
                    ObjectAnimator.ofFloat(gameArrowView, "rotation", 180f, 0f).setDuration(150).start();
                }
            }
        });
    }

    @Override
    public void onClickItem(GameBean item, int position) {

    }

    @Override
    public void onLongClickItem(GameBean item, int position) {

    }

    public abstract void onClickArrow(boolean isShowAll);
}
