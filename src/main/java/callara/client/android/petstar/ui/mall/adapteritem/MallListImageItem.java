/*
 * Draws one mall section as a horizontal SimpleListView of goods, with a spacing strip and an
 * optional title view. onBindViews creates an inner adapter whose items show an image, a title, a
 * price in money or coins, and a sold-out flag. onUpdateViews passes the bean's scenes to that
 * adapter and stores the bean's color in mLineColor, which each inner item reads for its divider
 * when it binds. A tap on a list entry passes that MallScenes and its position to the abstract
 * onClickGoodsItem. The static accuracy helper formats prices stored in hundredths.
 */
package callara.client.android.petstar.ui.mall.adapteritem;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.mall.view.MallItemTitleView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * simpleListView 商城模块横向列表模式
 */

public abstract class MallListImageItem extends AdapterItem<MallScenesBean> {

    /**
     * The adapter is created once per bound view and reused across binds. Its data is replaced
     * only when the list changes.
     */
    private horizontalListAdapter mAdapter;
    private MallItemTitleView mallItemTitleView;
    private View mRootView;
    private View mSpeView;
    /**
     * Shared with the inner items. It must be set before they bind so their dividers use the
     * current section's colour.
     */
    private String mLineColor;
    private LinearLayout rootLayout;
    /**
     * Holds the last spacing value applied. The -1 start makes the first bind set the height.
     */
    private int mSpeNum = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.mall_index_item_view_horizontal_listview;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mRootView = view;
        mSpeView = view.findViewById(R.id.spacing);
        rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
        SimpleListView simpleListView = (SimpleListView)view.findViewById(R.id.horizontal_list);
        // The adapter starts with no data. The first setData call fills it.
        mAdapter = new horizontalListAdapter(null);
        simpleListView.setAdapter(mAdapter);
        simpleListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View v, int position) {
                // The list hands back the entry object, which is cast to MallScenes because the
                // adapter holds only MallScenes.
                onClickGoodsItem((MallScenes)item, position);
            }
        });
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
            // value in dp with integer division.
            if (mSpeNum <= 0) {
                mSpeView.getLayoutParams().height = 0;
            } else if (mSpeNum == 1) {
                mSpeView.getLayoutParams().height = mSpeNum;
            } else {
                mSpeView.getLayoutParams().height = ScreenUtils.dp2px(BaseApplication.app, mSpeNum / 2);
            }
        }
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
        // An empty or null list leaves the adapter and line colour as they were.
        if (scenesList == null || scenesList.isEmpty()) {
        } else {
            this.mLineColor = model.color;
            // List.hashCode combines the hashes of the elements, so a list that hashes like the
            // current data is not set again. Rows already shown then keep their divider colour.
            if(scenesList.hashCode() != mAdapter.getData().hashCode()){
                mAdapter.setData(scenesList);
            }
        }
    }


    @Override
    public void onClickItem(MallScenesBean model, int position) {
    }

    @Override
    public void onLongClickItem(MallScenesBean model, int position) {
    }

    public abstract void onClickGoodsItem(MallScenes item, int position);

    public abstract Activity getCurrentActivity();


    private class horizontalListAdapter extends CommonAdapter<MallScenes>{

        protected horizontalListAdapter(List<MallScenes> data) {
            super(data);
        }

        @Override
        public AdapterItem<MallScenes> onCreateItem(int itemViewType) {
            // Each row is an anonymous AdapterItem. It reads mLineColor from the enclosing item
            // when it binds.
            return new AdapterItem<MallScenes>() {
                private FrescoImageView icon;
                public TextView name;
                public TextView price;
                public TextView oriPrice;
                public TextView priceFlag;
                private ImageView flagLootAll;
                private View divider;

                @Override
                public int getLayoutResId() {
                    return R.layout.mall_index_horizontal_listview_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                    price = (TextView) root.findViewById(R.id.price);
                    oriPrice = (TextView) root.findViewById(R.id.oriPrice);
                    priceFlag = (TextView) root.findViewById(R.id.price_flag);
                    flagLootAll = (ImageView) root.findViewById(R.id.flag_loot_all);
                    divider = root.findViewById(R.id.divider);
                }

                @Override
                public void onUpdateViews(MallScenes model, int position) {
                    super.onUpdateViews(model, position);
                    if (model != null) {
                        name.setText(model.title);

                        // A ratio of 1 draws a square image.
                        icon.setAspectRatio(1f);
                        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(model.icon)));

                        // ce0e0e0 is passed as the default for the section colour.
                        divider.setBackgroundColor(Helper.parseColor(mLineColor, ContextCompat.getColor(BaseApplication.app, R.color.ce0e0e0)));
                        // buyType 1 shows a money price with the flag and no drawable, and a
                        // struck-through original price only when one is set. buyType 2 shows a
                        // coin count with the gold icon and no original price. Any other value
                        // leaves these views as the last row bound set them.
                        if(model.buyType == 1){
                            // Prices are in hundredths. For example, 12350 with one digit shows
                            // "123.5".
                            price.setText(accuracy(model.price, 1));
                            priceFlag.setVisibility(View.VISIBLE);
                            ViewUtils.clearCompoundDrawable(price);
                            if(model.oriPrice > 0){
                                oriPrice.setText(String.format(PetStringUtil.getString(R.string.rmb_num), accuracy(model.oriPrice, 0)));
                                // setFlags replaces all paint flags with anti-aliasing and
                                // strike-through.
                                oriPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
                            }else{
                                oriPrice.setText("");
                            }
                        }else if(model.buyType == 2){
                            priceFlag.setVisibility(View.GONE);
                            price.setText(model.coin+"");
                            ViewUtils.setLeftDrawable(price, R.drawable.gold_mall);
                            oriPrice.setText("");
                        }
                        // A stock of zero or less shows the sold-out flag.
                        flagLootAll.setVisibility(model.stock > 0 ? View.GONE : View.VISIBLE);

                    }
                }

                @Override
                public void onClickItem(MallScenes model, int position) {
                }

                @Override
                public void onLongClickItem(MallScenes model, int position) {
                }
            };
        }
    }

    /**
     * Divides by 100 and formats with the default locale's NumberFormat. It keeps up to Digits
     * fraction digits, rounds half up and drops trailing zeros. For example, 19950 with 0 digits
     * gives "200", and 150000 gives "1,500" in an English locale.
     */
    public static String accuracy(double num, int Digits) {
        String result = "";
        // Zero and negative amounts return "0" without formatting.
        if (num <= 0) {
            return "0";
        }
        DecimalFormat df = null;
        try {
            df = (DecimalFormat) NumberFormat.getInstance();
            df.setMaximumFractionDigits(Digits);
            df.setRoundingMode(RoundingMode.HALF_UP);
            result = df.format(num / 100.0);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
}
