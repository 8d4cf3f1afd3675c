/*
 * Draws one mall section as a row of up to four image slots, with a spacing strip above it and an
 * optional title view. onBindViews looks up the views once. Each onUpdateViews call then applies
 * spacing, title and images from the bound bean, in that order. The helpers read the inherited
 * model field, not a parameter. A click on a slot's container is turned into a slot index from 0
 * to 3 and passed with the bean to the abstract onClickGoodsItem. Subclasses supply that handler
 * and the Activity used to build the title view.
 */
package callara.client.android.petstar.ui.mall.adapteritem;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

/**
 * 一行四个
 */

public abstract class MallFour2ImageItem extends AdapterItem<MallScenesBean> {


    private LinearLayout rootLayout;
    private MallItemTitleView mallItemTitleView;
    private View mRootView;
    private View mSpeView;
    /**
     * layouts, icons, layoutIds and iconIds are parallel arrays: index i names the same slot in
     * each, and i is also the index reported on click.
     */
    private RelativeLayout[] layouts = new RelativeLayout[4];
    private FrescoImageView[] icons = new FrescoImageView[4];
    private int[] iconIds = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4};
    private int[] layoutIds = {R.id.rl_layout1, R.id.rl_layout2, R.id.rl_layout3, R.id.rl_layout4};
    /**
     * Holds the last spacing value applied. The -1 start makes the first comparison differ for any
     * non-negative value, so the height is set on the first bind.
     */
    private int mSpeNum = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.mall_index_item_view_four_imgs_horizontal;
    }


    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mRootView = view;
        mSpeView = view.findViewById(R.id.spacing);
        rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
        for (int i = 0; i < layoutIds.length; i++) {
            layouts[i] = (RelativeLayout) view.findViewById(layoutIds[i]);
        }
        // Each slot container gets the shared listener, which picks the slot by view id.
        for (int i = 0; i < layoutIds.length; i++) {
            layouts[i] = (RelativeLayout) view.findViewById(layoutIds[i]);
            layouts[i].setOnClickListener(mOnClickListener);
        }
        for (int i = 0; i < iconIds.length; i++) {
            icons[i] = (FrescoImageView) view.findViewById(iconIds[i]);
        }
    }

    @Override
    public void onUpdateViews(MallScenesBean model, int position) {
        super.onUpdateViews(model, position);
        // A null bean hides the whole row instead of clearing each slot.
        if (model == null) {
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            setSpacingView();
            setTitleView();
            setData();
        }
    }

    private void setSpacingView() {
        // The height is recomputed only when the spacing value changes, but the colour is applied
        // again on every bind.
        if (mSpeNum != model.getSpeNum()) {
            mSpeNum = model.getSpeNum();
            // Values of zero or less give no strip, 1 gives one pixel, and larger values give half
            // their value in dp using integer division. For example, 20 gives dp2px(10) and 3
            // gives dp2px(1).
            if (mSpeNum <= 0) {
                mSpeView.getLayoutParams().height = 0;
            } else if (mSpeNum == 1) {
                mSpeView.getLayoutParams().height = mSpeNum;
            } else {
                mSpeView.getLayoutParams().height = ScreenUtils.dp2px(BaseApplication.app, mSpeNum / 2);
            }
        }
        // The app's bg_color resource is passed as the default for the bean's speColor.
        mSpeView.setBackgroundColor(Helper.parseColor(model.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }

    private void setTitleView() {
        // Types 1 and 2 show a title view at child index 1 of the root layout. It is created once
        // and reused on later binds. Any other type removes it again, which assumes it is still
        // the view at index 1.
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
        // An empty or null list hides every slot.
        if (scenesList == null || scenesList.isEmpty()) {
            for (RelativeLayout layout : layouts) {
                layout.setVisibility(View.GONE);
            }
        } else {
            // Slots past the end of the list are hidden, and items after the fourth are ignored.
            // For example, two scenes show slots 0 and 1 and hide slots 2 and 3. A null entry
            // leaves its slot visible with its previous image.
            for (int i = 0; i < layouts.length; i++) {
                if(i < scenesList.size()){
                    layouts[i].setVisibility(View.VISIBLE);
                    MallScenes ScenesBean = scenesList.get(i);
                    if (ScenesBean != null) {
                        icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(ScenesBean.icon)));
                    }
                }else{
                    layouts[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each slot container's id maps to its index, which is sent with the current bean.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.rl_layout1) {
                onClickGoodsItem(model, 0);

            } else if (v.getId() == R.id.rl_layout2) {
                onClickGoodsItem(model, 1);

            }else if(v.getId() == R.id.rl_layout3){
                onClickGoodsItem( model, 2);
            }else if(v.getId() == R.id.rl_layout4){
                onClickGoodsItem( model, 3);
            }
        }
    };

    @Override
    public void onClickItem(MallScenesBean model, int position) {
    }

    @Override
    public void onLongClickItem(MallScenesBean model, int position) {
    }

    /**
     * index is the slot position, which equals the position in the bean's scenes list.
     */
    public abstract void onClickGoodsItem(MallScenesBean model, int index);

    public abstract Activity getCurrentActivity();
}
