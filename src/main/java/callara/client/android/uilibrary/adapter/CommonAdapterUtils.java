/*
 * Collects the item objects of on-screen data rows in a RecyclerView backed by CommonRcvAdapter,
 * keeping those whose class directly extends a given class. It treats child i as adapter position
 * firstVisible + i and skips head, foot and count rows.
 */
package callara.client.android.uilibrary.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.ArrayList;
import java.util.List;

public class CommonAdapterUtils {

    @SuppressWarnings("unchecked")
    public static <T extends AdapterItem> List<T> getVisibleItems(RecyclerView recyclerView, CommonRcvAdapter adapter, Class<T> clazz){
        List<T> items = new ArrayList<>();
        // The layout manager must be a LinearLayoutManager or a subclass of it, or this cast
        // throws ClassCastException.
        int firstVisibleItemPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            int position = firstVisibleItemPosition + i;
            if (adapter.isDataPosition(position)) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder != null) {
                    if (holder instanceof CommonRcvAdapter.RcvAdapterItem) {
                        AdapterItem adapterItem = ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                        // Only the direct superclass is compared, so an instance of clazz itself
                        // or of a deeper subclass is skipped.
                        if (adapterItem != null && adapterItem.getClass().getSuperclass() == clazz) {
                            T item = (T) adapterItem;
                            items.add(item);
                        }
                    }
                }
            }
        }
        return items;
    }

}
