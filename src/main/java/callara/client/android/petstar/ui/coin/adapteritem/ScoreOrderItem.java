/*
 * List row for one exchange-history entry that pairs an order record with its goods record.
 * onBindViews looks up the row's views once and keeps them in public fields. onUpdateViews then
 * fills those fields for each position. Clicks and long clicks on the row do nothing.
 */
package callara.client.android.petstar.ui.coin.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExchangeHistoryBean;
import callara.client.android.library.bean.GoodsInfoBean;
import callara.client.android.library.bean.OrderInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class ScoreOrderItem extends AdapterItem<ExchangeHistoryBean> {

    /**
     * These view references are null until onBindViews runs, and onUpdateViews assumes it already
     * has.
     */
    public TextView name;
    public FrescoImageView icon;
    public TextView status;
    public TextView shopCountView;
    public TextView scoreView;

    @Override
    public int getLayoutResId() {
        return R.layout.score_order_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        name = (TextView) root.findViewById(R.id.name);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        status = (TextView) root.findViewById(R.id.status);
        shopCountView = (TextView) root.findViewById(R.id.shop_count);
        scoreView = (TextView) root.findViewById(R.id.score);
    }

    @Override
    public void onUpdateViews(ExchangeHistoryBean model, int position) {
        super.onUpdateViews(model, position);
        // Both nested beans are dereferenced without checks, so every entry must carry orderInfo
        // and goodsInfo.
        OrderInfoBean orderInfoBean = model.orderInfo;
        GoodsInfoBean goodsInfoBean = model.goodsInfo;
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(goodsInfoBean.icon)));
        name.setText(goodsInfoBean.name);
        status.setText(orderInfoBean.expressStatusName);
        // expressStatus 2 or 3 colours the status text with c507daf; every other value uses
        // cccccc.
        if (orderInfoBean.expressStatus == 2 || orderInfoBean.expressStatus == 3) {
            status.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
        } else {
            status.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        }
        // pet_text_223 is a format pattern filled with the number of goods in the order.
        shopCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_223), orderInfoBean.goodsCount));
        // The total is the per-item coin price times the quantity, for example 50 coins times 3
        // goods shows 150.
        scoreView.setText(String.valueOf(orderInfoBean.coinCount * orderInfoBean.goodsCount));
    }

    /**
     * Intentionally empty, so tapping an order row triggers nothing.
     */
    @Override
    public void onClickItem(ExchangeHistoryBean model, int position) {

    }

    @Override
    public void onLongClickItem(ExchangeHistoryBean model, int position) {

    }
}
