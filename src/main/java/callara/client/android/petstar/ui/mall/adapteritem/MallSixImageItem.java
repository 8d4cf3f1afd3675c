/*
 * Binds one mall scene bean to a block of six images in two rows, each row led by a wide icon
 * followed by two square ones, plus an optional spacing strip and title row above. onBindViews
 * sizes every icon from the screen width once and attaches one shared click listener. Each
 * onUpdateViews hides the block for a null bean, or otherwise sets spacing, title and images in
 * that order from the inherited model field. Scenes map to icons by list index, and a tap reports
 * that index to the subclass through onClickGoodsItem.
 */
package callara.client.android.petstar.ui.mall.adapteritem;

import android.app.Activity;
import android.graphics.Color;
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

public abstract class MallSixImageItem extends AdapterItem<MallScenesBean> {

    private MallItemTitleView mallItemTitleView;

    private LinearLayout rootLayout;

    /**
     * Five dividers separate six icons; divider i is tinted only when scene i exists.
     */
    private View[] dividers = new View[5];
    private FrescoImageView[] icons = new FrescoImageView[6];
    private View mSpeView;
    /**
     * The order here fixes which scene index each icon shows and reports, and must match the id
     * checks in mOnClickListener.
     */
    private int[] iconIds = new int[]{
            R.id.icon1,
            R.id.icon2,
            R.id.icon3,
            R.id.icon4,
            R.id.icon5,
            R.id.icon6
    };
    private int[] dividerIds = new int[]{
            R.id.divider1,
            R.id.divider2,
            R.id.divider3,
            R.id.divider4,
            R.id.divider5
    };
    private View mRootView;
    /**
     * Last spacing value applied; -1 makes the first bind with any other value set the height.
     */
    private int mSpeNum = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.mall_index_item_view_six_imgs;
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
            // the first icon of each row is twice as wide as the others
            if(i != 0 && i != 3 ) {
                icons[i].setAspectRatio(1f);
                // Example on a 1080 px wide screen: square icons are 1080/4 - 1 = 269 px each way.
                icons[i].getLayoutParams().width =  ScreenUtils.getScreenWidth(BaseApplication.app)/4 - 1;
                icons[i].getLayoutParams().height =  ScreenUtils.getScreenWidth(BaseApplication.app)/4 - 1;
            }else{
                icons[i].setAspectRatio(2f);
                // Wide icons come to 1080/4*2 = 540 by 269 px, so a row uses 540 + 269 + 269 =
                // 1078 px; dividing before doubling means a 1082 px screen also gives 540, not
                // 541.
                icons[i].getLayoutParams().width =  ScreenUtils.getScreenWidth(BaseApplication.app)/4*2;
                icons[i].getLayoutParams().height =  ScreenUtils.getScreenWidth(BaseApplication.app)/4 - 1;
            }
        }
    }

    @Override
    public void onUpdateViews(MallScenesBean model, int position) {
        // The helpers read the inherited model field rather than the parameter; a null bean only
        // hides the block.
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
        // Example: a value of 20 gives dp2px(10) and 5 gives 2 dp after integer division; the
        // colour is set on every bind.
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
            // Built lazily and reused; index 1 is both where it is added and what is removed, so
            // no other child may take that slot.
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
        // With no scenes every icon keeps what an earlier bind left, placeholders included.
        if (scenesList == null || scenesList.isEmpty()) {
            return;
        }
        for (int i = 0; i < icons.length; i++) {
            if (i < scenesList.size()) {
                MallScenes ScenesBean = scenesList.get(i);
                // Wide slots 0 and 3 take their URL from getWebPWh640PicUrl and square slots from
                // getWebP320PicUrl, matching each slot's size.
                if(i != 0 && i != 3 ) {
                    icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(ScenesBean.icon)));
                }else {
                    icons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPWh640PicUrl(ScenesBean.icon)));
                }
                // The sixth icon has no divider after it, so only indices 0 to 4 tint one.
                if (i < 5) {
                    dividers[i].setBackgroundColor(Helper.parseColor(model.color, ContextCompat.getColor(BaseApplication.app, R.color.ce0e0e0)));
                }
            } else {
                // Slots past the end of the list get the default picture on a light grey
                // background; with three scenes, slots 0 to 2 show images and 3 to 5 show
                // placeholders.
                if(i == 0 || i == 1){
                    icons[i].setImageResource(R.drawable.default_pic_m);
                    icons[i].setBackgroundColor(Color.parseColor("#eeeeee"));
                }else {
                    icons[i].setImageResource(R.drawable.default_pic_m);
                    icons[i].setBackgroundColor(Color.parseColor("#eeeeee"));
                }

            }
        }
    }

    /**
     * Shared by all six icons, with the view id choosing the index; a tap on a placeholder still
     * reports its index, so the receiver must check it against the scenes list size.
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
            } else if (v.getId() == R.id.icon5) {
                onClickGoodsItem(model, 4);
            } else if (v.getId() == R.id.icon6) {
                onClickGoodsItem(model, 5);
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
