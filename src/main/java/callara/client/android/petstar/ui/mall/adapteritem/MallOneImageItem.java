/*
 * Binds one mall scene bean to a row with a single banner image, plus an optional spacing strip
 * and an optional title row above it. onBindViews looks up the views once and fixes the banner's
 * aspect ratio. Each onUpdateViews then either hides the row for a null bean or runs the spacing,
 * title and image steps in that order, all reading the inherited model field. A tap on the banner
 * goes to the subclass through onClickGoodsItem with index 0. The subclass also supplies the
 * Activity that the title row is built with.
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
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class MallOneImageItem extends AdapterItem<MallScenesBean> {

    private View mRootView;

    private MallItemTitleView mallItemTitleView;

    private LinearLayout rootLayout;

    private FrescoImageView icon;

    private View mSpeView;
    /**
     * Last spacing value applied, starting at -1 so that the first bind with any other value sets
     * the height; later binds with the same value skip rewriting the layout params.
     */
    private int mSpeNum = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.mall_index_item_view_one_imgs_no_carrying_data;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mRootView = view;

        mSpeView = view.findViewById(R.id.spacing);

        rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);

        icon = (FrescoImageView) view.findViewById(R.id.icon);

        // Set once here because the ratio does not depend on the bound bean.
        icon.setAspectRatio(3.33f);
    }

    @Override
    public void onUpdateViews(MallScenesBean model, int position) {
        // The helpers below read the inherited model field, not the parameter; a null bean only
        // hides the row and leaves the cached views untouched.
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
        // Example: a value of 20 gives dp2px(10), and integer division turns 5 into 2 dp; the
        // colour below is reapplied on every bind since it can change while the number stays the
        // same.
        if (mSpeNum != model.getSpeNum()) {
            mSpeNum = model.getSpeNum();
            // a value of 1 means a one-pixel line, larger values are halved and taken as dp
            if (mSpeNum <= 0) {
                mSpeView.getLayoutParams().height = 0;
            } else if (mSpeNum == 1) {
                mSpeView.getLayoutParams().height = mSpeNum;
            } else {
                mSpeView.getLayoutParams().height = ScreenUtils.dp2px(BaseApplication.app, (mSpeNum / 2));
            }
        }
        mSpeView.setBackgroundColor(Helper.parseColor(model.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }


    private void setTitleView() {
        // types 1 and 2 show a title row below the spacing view
        if (model.type == 1 || model.type == 2) {
            // Built lazily and reused between binds; adding at index 1 and later removing index 1
            // relies on nothing else being placed at that position in the root layout.
            if (mallItemTitleView == null) {
                mallItemTitleView = new MallItemTitleView(getCurrentActivity());
                rootLayout.addView(mallItemTitleView,1);
            }
            mallItemTitleView.bindData(getCurrentActivity(), model);
        } else {
            if(mallItemTitleView != null) {
                rootLayout.removeViewAt(1);
                mallItemTitleView = null;
            }
        }
    }

    private void setData() {
        List<MallScenes> scenesList = model.scenes;
        // With no scenes the banner keeps whatever image and listener an earlier bind gave it.
        if (scenesList == null || scenesList.isEmpty()) {
            return;
        }
        // Only the first scene is shown, even when the list holds more.
        MallScenes ScenesBean = scenesList.get(0);
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(ScenesBean.icon)));

        // A new listener per bind; it reads the model field when tapped, so it reports the bean
        // bound at that moment.
        icon.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickGoodsItem(model, 0);
            }
        });
    }

    /**
     * Row-level clicks do nothing; only the banner reacts.
     */
    @Override
    public void onClickItem(MallScenesBean model, int position) {

    }

    @Override
    public void onLongClickItem(MallScenesBean model, int position) {

    }

    public abstract void onClickGoodsItem(MallScenesBean mallScenesBean, int position);

    public abstract Activity getCurrentActivity();
}
