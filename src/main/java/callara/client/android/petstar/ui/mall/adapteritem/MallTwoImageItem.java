/*
 * Shows one mall section as a row of two square images, with a spacing strip, a divider and, for
 * section types 1 and 2, a MallItemTitleView header. onBindViews looks up the views once. Each
 * onUpdateViews then either hides the row for a null bean, or sizes the spacing, adds, rebinds or
 * removes the header, and loads up to two scene images through ImageDisplayer.getWebP480PicUrl.
 * Taps on either image pass through a not-fast click listener to the abstract onClickGoodsItem
 * with index 0 or 1. Subclasses also supply the Activity the header is built with.
 */
package callara.client.android.petstar.ui.mall.adapteritem;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.mall.view.MallItemTitleView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class MallTwoImageItem extends AdapterItem<MallScenesBean> {
    private View mRootView;
    private View mSpeView;
    /**
     * Index 0 and 1 match icon1 and icon2, and that index is also the position passed to
     * onClickGoodsItem.
     */
    private FrescoImageView icons[] = new FrescoImageView[2];
    private View dividers;
    /**
     * Last applied spacing value. Starting at -1 makes the first bind always size the spacing
     * view, and later binds resize it only when the bean's value changes.
     */
    private int mSpeNum = -1;
    private LinearLayout rootLayout;
    private MallItemTitleView mallItemTitleView;

    @Override public int getLayoutResId() {
        return R.layout.mall_index_item_view_two_imgs;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mRootView = root;
        mSpeView = root.findViewById(R.id.spacing);
        rootLayout = (LinearLayout) root.findViewById(R.id.root_layout);
        dividers = root.findViewById(R.id.divider1);
        icons[0] = (FrescoImageView) root.findViewById(R.id.icon1);
        icons[1] = (FrescoImageView) root.findViewById(R.id.icon2);
        // Sets the second image's height to half the screen width less one pixel, so a 1080 px
        // wide screen gives 539 px; the aspect ratios below keep both images square.
        icons[1].getLayoutParams().height = ScreenUtils.getScreenWidth(BaseApplication.app) / 2 - 1;
        icons[0].setAspectRatio(1.0f);
        icons[1].setAspectRatio(1.0f);
        icons[0].setOnClickListener(mOnClickListener);
        icons[1].setOnClickListener(mOnClickListener);
    }

    /**
     * Reads the model field last set by onUpdateViews, so a tap reports the currently bound bean
     * rather than the one present when the listener was created.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.icon1) {
                onClickGoodsItem(model, 0);
            } else if (v.getId() == R.id.icon2) {
                onClickGoodsItem(model, 1);
            }
        }
    };

    @Override
    public void onUpdateViews(MallScenesBean model, int position) {
        super.onUpdateViews(model, position);
        // A null bean collapses the whole row instead of leaving content from an earlier bind
        // visible.
        if (model == null) {
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            setSpacingView();
            //标题视图
            setTitleView();
            setData();
        }
    }

    private void setSpacingView() {
        if (mSpeNum != model.getSpeNum()) {
            mSpeNum = model.getSpeNum();
            // Zero or less removes the gap and 1 means a one-pixel line. Larger values are halved
            // with integer division and used as dp, so 5 gives 2 dp.
            if (mSpeNum <= 0) {
                mSpeView.getLayoutParams().height = 0;
            } else if (mSpeNum == 1) {
                mSpeView.getLayoutParams().height = mSpeNum;
            } else {
                mSpeView.getLayoutParams().height = ScreenUtils.dp2px(BaseApplication.app, mSpeNum / 2);
            }
        }
        // The color is reapplied on every bind, with bg_color as the fallback handed to
        // Helper.parseColor.
        mSpeView.setBackgroundColor(Helper.parseColor(model.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }

    private void setTitleView() {
        // Types 1 and 2 need a header. It is created once and inserted at child index 1, and the
        // removal branch relies on it still sitting at that index.
        if (model.type == 1 || model.type == 2) {
            if (mallItemTitleView == null) {
                mallItemTitleView = new MallItemTitleView(getCurrentActivity());
                rootLayout.addView(mallItemTitleView, 1);
            }
            mallItemTitleView.bindData(getCurrentActivity(), model);
        } else {
            if (mallItemTitleView != null) {
                rootLayout.removeViewAt(1);
                mallItemTitleView = null;
            }
        }
    }

    private void setData() {
        List<MallScenes> scenesList = model.scenes;
        // A null or empty list leaves both images as they were; with a single scene only the first
        // image is set.
        if (scenesList != null && !scenesList.isEmpty()) {
            for (int i = 0; i < 2; i++) {
                if (i < scenesList.size()) {
                    MallScenes scene = scenesList.get(i);
                    icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP480PicUrl(scene.icon)));
                }
                dividers.setBackgroundColor(Helper.parseColor(model.color, ContextCompat.getColor(BaseApplication.app, R.color.ce0e0e0)));
            }
        }
    }

    /**
     * Subclasses decide what a tap on image 0 or 1 does and supply the Activity the title view
     * needs.
     */
    public abstract void onClickGoodsItem(MallScenesBean model, int position);

    public abstract Activity getCurrentActivity();

    @Override
    public void onClickItem(MallScenesBean model, int position) {
    }

    @Override
    public void onLongClickItem(MallScenesBean t, int position) {
    }
}
