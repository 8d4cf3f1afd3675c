/*
 * Renders one POIBean search result. onBindViews finds the name and address HighlightedTextViews
 * in item_location_search_result_list, and onUpdateViews fills them. When the subclass's
 * getKeyword returns a non-empty string, both texts go through the three-argument setText with
 * that keyword and the R.color.vi color for highlighting. Otherwise plain text is set.
 */
package callara.client.android.petstar.ui.location.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.POIBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.HighlightedTextView;

public abstract class SearchLocationItem extends AdapterItem<POIBean> {

    public HighlightedTextView title;
    public HighlightedTextView content;

    @Override
    public int getLayoutResId() {
        return R.layout.item_location_search_result_list;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        title = (HighlightedTextView) root.findViewById(R.id.search_item_view_name);
        content = (HighlightedTextView) root.findViewById(R.id.search_item_view_content);
    }

    @Override
    public void onUpdateViews(POIBean model, int position) {
        super.onUpdateViews(model, position);

        String keywords = getKeyword();
        // TextUtils.isEmpty treats both null and "" as empty, so either case falls back to plain
        // text.
        if (!TextUtils.isEmpty(keywords)) {
            title.setText(model.name, keywords, ContextCompat.getColor(BaseApplication.app, R.color.vi));
            content.setText(model.address, keywords, ContextCompat.getColor(BaseApplication.app, R.color.vi));
        } else {
            title.setText(model.name);
            content.setText(model.address);
        }
    }

    @Override
    public void onClickItem(POIBean model, int position) {
    }

    @Override
    public void onLongClickItem(POIBean model, int position) {
    }

    /**
     * Called on every update, so a changed keyword takes effect as soon as rows are rebound.
     */
    public abstract String getKeyword();

}
