/*
 * Grid cell that shows one GiftBean with its icon, name, price and an overlay when the gift cannot
 * be sent. The viewType passed in picks the layout, the discount layout for values above 3, and
 * its value mod 4 gives the column, which sets the cell's side padding. onSetViews sizes the cell
 * to a quarter of the screen width and shrinks the icon on narrow screens. onUpdateViews sets the
 * price currency icon and, for discounted gifts, both prices.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class GiftInfoItem extends AdapterItem<GiftBean> {
    FrescoImageView giftIconView;
    TextView giftNameView;
    TextView giftNumView;
    TextView unSendAbleView;
    TextView discountView;
    /**
     * Values above 3 select the discount layout, and viewType % 4 is the column from 0 to 3. For
     * example 5 gives the discount layout in column 1.
     */
    int viewType;

    public GiftInfoItem(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getLayoutResId() {
        // The plain layout may have no gift_discount view, so discountView can be null;
        // onUpdateViews checks for that.
        return viewType>3?R.layout.item_gift_info_layout_discount:R.layout.item_gift_info_layout;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        giftIconView = (FrescoImageView) root.findViewById(R.id.gift_icon);
        giftNameView = (TextView) root.findViewById(R.id.gift_name);
        giftNumView = (TextView) root.findViewById(R.id.gift_num);
        unSendAbleView = (TextView) root.findViewById(R.id.un_send_able);
        discountView = (TextView) root.findViewById(R.id.gift_discount);
    }

    @Override
    public void onUpdateViews(GiftBean data, int position) {
        super.onUpdateViews(data, position);
        // The overlay is shown exactly when canSend() is false.
        unSendAbleView.setVisibility(data.canSend()?View.GONE:View.VISIBLE);
        giftIconView.setImageURI(UriUtils.parseUri(data.icon));
        giftNameView.setText(data.giftName);
        // consumeType 1 drops only the left drawable and keeps top, right and bottom (indexes 1 to
        // 3). Types 2 and 3 put the gold or diamond icon on the left. Any other value leaves
        // whatever drawable a reused cell already had.
        if (data.consumeType==1) {
            giftNumView.setCompoundDrawables(null, giftNumView.getCompoundDrawables()[1], giftNumView.getCompoundDrawables()[2], giftNumView.getCompoundDrawables()[3]);
        } else if (data.consumeType==2) {
            ViewUtils.setLeftDrawable(giftNumView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_prince_gold_icon));
        } else if (data.consumeType==3) {
            ViewUtils.setLeftDrawable(giftNumView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_prince_diamond_icon));
        }
        // Discounted gifts show getRealCount in discountView and getDisplayCount in giftNumView.
        // This needs the discount layout, so a discount gift in a plain cell falls to the
        // single-price branch.
        if (data.isDisCountGift() && discountView!=null) {
            discountView.setText(String.valueOf(data.getRealCount()));
            giftNumView.setText(String.valueOf(data.getDisplayCount()));
            if (data.consumeType==1) {
                // Same currency rule as above, using the discount-style gold and diamond icons.
                discountView.setCompoundDrawables(null, discountView.getCompoundDrawables()[1], discountView.getCompoundDrawables()[2], discountView.getCompoundDrawables()[3]);
            } else if (data.consumeType==2) {
                ViewUtils.setLeftDrawable(discountView, BaseApplication.app.getResources().getDrawable(R.drawable.gift_gold_discount));
            } else if (data.consumeType==3) {
                ViewUtils.setLeftDrawable(discountView, BaseApplication.app.getResources().getDrawable(R.drawable.gift_diamond_discount));
            }
        } else {
            giftNumView.setText(String.valueOf(data.getDisplayCount()));
        }
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        reSizeItem();
    }

    private void reSizeItem() {
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
        if (lp != null) {
            // Each cell takes a quarter of the screen width and one column, matching the
            // four-column order that viewType % 4 assumes.
            lp.width = ScreenUtils.getScreenWidth(BaseApplication.app) / 4;
            lp.setFullSpan(false);
            root.setLayoutParams(lp);
        }

        // Shrink the icon when four items with their margins don't fit the screen width
        int space = ScreenUtils.dp2px(BaseApplication.app, 12) * 2 + ScreenUtils.dp2px(BaseApplication.app, 8) * 3;
        // The fixed parts are 78dp per icon for four icons plus 48dp of margins, 360dp in all.
        // With a dp-to-px factor of 3 on a 1080px screen that is 936 + 144 = 1080, which is not
        // greater, so the icon keeps its size. On a 1000px screen the icon becomes (1000 - 144) /
        // 4 = 214px square.
        boolean needResize = ScreenUtils.dp2px(BaseApplication.app, 78) * 4 + space > ScreenUtils.getScreenWidth(BaseApplication.app);
        if (needResize) {
            int width = (ScreenUtils.getScreenWidth(BaseApplication.app) - space)/4;
            ViewGroup.LayoutParams params = giftIconView.getLayoutParams();
            params.width = width;
            params.height = width;
            giftIconView.setLayoutParams(params);;
        }
        int sideMargin = ScreenUtils.dp2px(BaseApplication.app, 12);
        int mideMargin = ScreenUtils.dp2px(BaseApplication.app, 4);
        // Outer columns get 12dp on their screen-edge side and 4dp inside; columns 1 and 2 get 4dp
        // on both sides.
        switch (viewType%4) {
            case 0:
                root.setPadding(sideMargin, 0, mideMargin, 0);
                break;
            case 1:
                root.setPadding(mideMargin, 0, mideMargin, 0);
                break;
            case 2:
                root.setPadding(mideMargin, 0, mideMargin, 0);
                break;
            case 3:
                root.setPadding(mideMargin, 0, sideMargin, 0);
                break;
        }
    }

    /**
     * Long clicks on a gift cell do nothing.
     */
    @Override
    public void onLongClickItem(GiftBean model, int position) {

    }
}
