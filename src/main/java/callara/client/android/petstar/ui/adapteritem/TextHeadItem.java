/*
 * Header row with a single TextView from head_text. The view is found in onBindViews and kept in
 * the protected mTextView. onSetViews and onUpdateViews are empty, so subclasses or callers must
 * set its text.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;

public class TextHeadItem extends AdapterHeadItem {

    protected TextView mTextView;

    public TextHeadItem(Context mContext, RecyclerView mRecyclerView) {
        super(mContext, mRecyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.head_text;
    }

    @Override
    public void onBindViews(View root) {
        mTextView = (TextView) root.findViewById(R.id.tv_text);
    }

    @Override
    public void onSetViews() {
    }

    @Override
    public void onUpdateViews() {
    }
}
