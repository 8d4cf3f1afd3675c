/*
 * A vertical-or-horizontal LinearLayout that adds one child per adapter row, with an optional
 * inflated divider between rows. There is no scrolling and no view recycling. Any change to the
 * adapter, divider or listeners rebuilds every child through refreshViews(), and a DataSetObserver
 * triggers the same rebuild when the adapter reports a data change. Click and long-click listeners
 * are attached to each row as it is built, so they must be set before or trigger a rebuild, which
 * the setters do.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows every row of an adapter at once (for short lists inside scrolling
 * screens), with an optional divider layout between rows. Rows are rebuilt when the adapter's data
 * changes; taps and long presses on a row are reported with the adapter's item.
 */
public class SimpleListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(Object item, View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(Object item, View view, int position);
    }

    private BaseAdapter mAdapter;
    private int mDividerLayoutId;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshViews();
        }

        @Override
        public void onInvalidated() {
            refreshViews();
        }
    };

    public SimpleListView(Context context) {
        super(context);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter is unregistered first, so its later changes no longer rebuild this
            // view.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        refreshViews();
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Layout inflated between two rows; 0 for none.
     */
    public void setDividerView(int layoutResId) {
        mDividerLayoutId = layoutResId;
        refreshViews();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        // A rebuild is needed because listeners are attached to row views only while they are
        // being built.
        refreshViews();
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
        refreshViews();
    }

    private void refreshViews() {
        // Every child, dividers included, is thrown away and made anew, so views returned earlier
        // by the adapter are no longer on screen.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A divider goes only before rows after the first, so n rows get n - 1 dividers.
            if (i > 0 && mDividerLayoutId != 0) {
                // Inflating with this as the parent but not attaching gives the divider
                // LinearLayout params from its XML. It is then added in order.
                addView(LayoutInflater.from(getContext()).inflate(mDividerLayoutId, this, false));
            }
            final int position = i;
            // No view is passed in for reuse, so the adapter inflates a new view for each row.
            final View itemView = mAdapter.getView(i, null, this);
            if (mOnItemClickListener != null) {
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // The item is read from the adapter when tapped, not when built, so it
                            // reflects the adapter's data at that moment.
                            mOnItemClickListener.onItemClick(mAdapter.getItem(position), itemView, position);
                        }
                    }
                });
            }
            if (mOnItemLongClickListener != null) {
                itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mOnItemLongClickListener != null) {
                            mOnItemLongClickListener.onItemLongClick(mAdapter.getItem(position), itemView, position);
                            // Returning true consumes the long press, so no click follows it.
                            return true;
                        }
                        return false;
                    }
                });
            }
            addView(itemView);
        }
    }
}
