/*
 * Binds one mall scene bean to a row of three square images side by side, plus an optional spacing
 * strip and title row above. onBindViews sizes the icons from the screen width and gives them one
 * shared click listener. Each onUpdateViews hides the row for a null bean, or otherwise sets
 * spacing, title and images in that order from the inherited model field. Tapping icon n reports
 * index n to the subclass through onClickGoodsItem, and the subclass also supplies the Activity
 * for the title row.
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

public abstract class MallThree2ImageItem extends AdapterItem<MallScenesBean> {

    private MallItemTitleView mallItemTitleView;

    private LinearLayout rootLayout;

    /**
     * Two dividers between three icons, tinted on every bind that has at least one scene.
     */
    private View[] dividers = new View[2];
    private FrescoImageView[] icons = new FrescoImageView[3];
    private View mSpeView;
    private int[] iconIds = new int[]{
            R.id.icon1,
            R.id.icon2,
            R.id.icon3
    };
    private int[] dividerIds = new int[]{
            R.id.divider1,
            R.id.divider2
    };
    private View mRootView;
    /**
     * Last spacing value applied; -1 makes the first bind with any other value set the height.
     */
    private int mSpeNum = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.mall_index_item_view_three_imgs_horizontal;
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
            icons[i].setAspectRatio(1f);
            // The last icon is one pixel narrower; on a 1080 px wide screen the widths are 360,
            // 360 and 359.
            if (i == 2) {
                icons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app)/3 - 1;
            } else {
                icons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app)/3  ;
            }
        }
    }

    @Override
    public void onUpdateViews(MallScenesBean model, int position) {
        super.onUpdateViews(model, position);
        // The helpers read the inherited model field rather than the parameter; a null bean only
        // hides the row.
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
        // Example: a value of 20 gives dp2px(10) and 5 gives 2 dp after integer division; the
        // colour is reapplied on every bind.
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
            // Built lazily and reused; adding and removing both use index 1, so nothing else may
            // occupy that slot in the root layout.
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
        // With no scenes the icons and dividers keep whatever an earlier bind set.
        if (scenesList == null || scenesList.isEmpty()) {
            return;
        }
        for (int i = 0; i < icons.length; i++) {
            // Icons past the end of the list get no new image and keep what an earlier bind set;
            // no placeholder is applied here.
            if (i < scenesList.size()) {
                MallScenes ScenesBean = scenesList.get(i);
                icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(ScenesBean.icon)));
            }
            // Dividers are tinted whether or not the neighbouring scene exists, with ce0e0e0 as
            // the fallback passed to Helper.parseColor.
            if (i < 2) {
                dividers[i].setBackgroundColor(Helper.parseColor(model.color, ContextCompat.getColor(BaseApplication.app, R.color.ce0e0e0)));
            }
        }
    }

    /**
     * Shared by the three icons, with the view id choosing the index; a tap on an icon without a
     * scene still reports its index, so the receiver must check it against the list size.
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
            }
        }
    };

    @Override
    public void onClickItem(MallScenesBean model, int position) {

    }

    @Override
    public void onLongClickItem(MallScenesBean model, int position) {

    }

    public abstract void onClickGoodsItem(MallScenesBean mallScenesBean, int position);

    public abstract Activity getCurrentActivity();
}
