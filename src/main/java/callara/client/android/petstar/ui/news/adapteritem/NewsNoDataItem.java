/*
 * Supplies only a layout for a NewsReviewBean row: it binds no views, shows no data, and its click
 * and long-click hooks do nothing.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public class NewsNoDataItem extends AdapterItem<NewsReviewBean>{
    @Override
    public int getLayoutResId() {
        return R.layout.news_detail_review_no_data_item;
    }
    @Override
    public void onClickItem(NewsReviewBean model, int position) {
    }

    @Override
    public void onLongClickItem(NewsReviewBean model, int position) {
    }
}
