/*
 * Draws one mall section as four images in a compact block, with the first two in one row. It also
 * draws a spacing strip, an optional title view and three coloured dividers. onBindViews looks up
 * the views once and fixes each image's width and aspect ratio. onUpdateViews then applies
 * spacing, title, images and divider colour from the inherited model field. Clicking an image
 * passes its index from 0 to 3 and the bean to the abstract onClickGoodsItem.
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

/**
 * 四个紧凑排列，头两个为一排
 */

public abstract class MallFourImageItem extends AdapterItem<MallScenesBean> {


    private LinearLayout rootLayout;
    private MallItemTitleView mallItemTitleView;
    private View mRootView;
    private View mSpeView;
    /**
     * Three dividers serve four images. Divider i is coloured only when scene i exists.
     */
    private View[] dividers = new View[3];
    private FrescoImageView[] icons = new FrescoImageView[4];
    private int[] iconIds = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4};
    private int[] dividerIds = {R.id.divider1, R.id.divider2, R.id.divider3};
    /**
     * Holds the last spacing value applied. The -1 start makes the first bind set the height.
     */
    private int mSpeNum = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.mall_index_item_view_four_imgs;
    }


    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mRootView = view;
        mSpeView = view.findViewById(R.id.spacing);
        rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
        for (int i = 0; i < dividers.length; i++) {
            dividers[i] = view.findViewById(dividerIds[i]);
        }
        for (int i = 0; i < iconIds.length; i++) {
            icons[i] = (FrescoImageView) view.findViewById(iconIds[i]);
            icons[i].setOnClickListener(mOnClickListener);
            // With an aspect ratio of 2, each image's height follows from the width set below.
            icons[i].setAspectRatio(2f);
            // The first two images take half the screen width and the last two take one pixel
            // less. For example, a 1080 px screen gives widths of 540, 540, 539 and 539.
            if (i == 0 || i == 1) {
                icons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 2;
            } else {
                icons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 2 - 1;
            }
        }
    }

    @Override
    public void onUpdateViews(MallScenesBean model, int position) {
        super.onUpdateViews(model, position);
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
        if (mSpeNum != model.getSpeNum()) {
            mSpeNum = model.getSpeNum();
            // Zero or less gives no strip, 1 gives one pixel, and larger values give half their
            // value in dp with integer division. For example, 20 gives dp2px(10).
            if (mSpeNum <= 0) {
                mSpeView.getLayoutParams().height = 0;
            } else if (mSpeNum == 1) {
                mSpeView.getLayoutParams().height = mSpeNum;
            } else {
                mSpeView.getLayoutParams().height = ScreenUtils.dp2px(BaseApplication.app, mSpeNum / 2);
            }
        }
        // The app's bg_color resource is passed as the default for speColor.
        mSpeView.setBackgroundColor(Helper.parseColor(model.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }


    private void setTitleView() {
        // Types 1 and 2 insert a reused title view at child index 1. Other types remove the view
        // at that index.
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
        // An empty or null list changes no image or divider, so the views keep what the last bind
        // set.
        if (scenesList == null || scenesList.isEmpty()) {
        } else {
            // For example, two scenes set icons 0 and 1 and colour dividers 0 and 1, while icons 2
            // and 3 keep their earlier images.
            for (int i = 0; i < 4; i++) {
                if(i < scenesList.size()){
                    MallScenes ScenesBean = scenesList.get(i);
                    icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPWh640PicUrl(ScenesBean.icon)));
                    // The check stops at index 2 because there are only three dividers.
                    if(i < 3){
                        // ce0e0e0 is passed as the default for the bean's color.
                        dividers[i].setBackgroundColor(Helper.parseColor(model.color, ContextCompat.getColor(BaseApplication.app, R.color.ce0e0e0)));
                    }
                }
            }
        }
    }

    /**
     * Each image's id maps to the index sent with the current bean.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.icon1) {
                onClickGoodsItem(model, 0);

            } else if (v.getId() == R.id.icon2) {
                onClickGoodsItem(model, 1);

            } else if (v.getId() == R.id.icon3) {
                onClickGoodsItem(model, 2);

            } else if (v.getId() == R.id.icon4) {
                onClickGoodsItem(model, 3);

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
     * index is the image position, from 0 to 3, in the bean's scenes list.
     */
    public abstract void onClickGoodsItem(MallScenesBean model, int index);

    public abstract Activity getCurrentActivity();
}
