/*
 * Base for a count row: either constructor inflates the layout id returned by getLayoutResId into
 * the given RecyclerView or ListView and hands the root to onBindViews, while onSetViews and
 * onUpdateViews do nothing here.
 */
package callara.client.android.uilibrary.adapter.item;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

public class AdapterCountItem {
    public View root;
    
    public AdapterCountItem(Context context, RecyclerView recyclerView) {
        // The parent only supplies layout params; attachToRoot false leaves adding the view to the
        // list itself.
        root = LayoutInflater.from(context).inflate(getLayoutResId(), recyclerView, false);
        onBindViews(root);
    }
    
    public AdapterCountItem(Context context, ListView listView) {
        root = LayoutInflater.from(context).inflate(getLayoutResId(), listView, false);
        onBindViews(root);
    }
    
    @LayoutRes
    public int getLayoutResId() {
        return 0;
    }
    
    public void onBindViews(View root) {
    }
    
    public void onSetViews() {
    }
    
    public void onUpdateViews() {
    }
}
