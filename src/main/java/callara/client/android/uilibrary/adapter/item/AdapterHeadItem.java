/*
 * Base for a header row: each constructor inflates the layout from getLayoutResId with the list as
 * parent but not attached, stores it in root, then calls onBindViews with it; the other hooks are
 * empty.
 */
package callara.client.android.uilibrary.adapter.item;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

public class AdapterHeadItem {
    public View root;

    public AdapterHeadItem(Context context, RecyclerView recyclerView) {
        root = LayoutInflater.from(context).inflate(getLayoutResId(), recyclerView, false);
        onBindViews(root);
    }

    public AdapterHeadItem(Context context, ListView listView) {
        root = LayoutInflater.from(context).inflate(getLayoutResId(), listView, false);
        onBindViews(root);
    }

    /**
     * Overriding this picks the layout both constructors inflate.
     */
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
