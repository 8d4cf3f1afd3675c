/*
 * Wraps a ListAdapter so a RecyclerView can show it: counts and view types are forwarded, each
 * holder is an empty FrameLayout, and onBindViewHolder asks the ListAdapter for the row view and
 * puts it inside. setDialog has to be called before any tap, otherwise the callback receives a
 * null dialog.
 */
package callara.client.android.uilibrary.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Shows the rows of a ListAdapter in a dialog's list (which takes a RecyclerView adapter) and
 * hands a tapped row to the dialog's list callback.
 */
class ListAdapterRecyclerAdapter extends RecyclerView.Adapter<ListAdapterRecyclerAdapter.Holder> {

    private final ListAdapter mListAdapter;
    private final MaterialDialog.ListCallback mCallback;
    private MaterialDialog mDialog;

    ListAdapterRecyclerAdapter(ListAdapter listAdapter, MaterialDialog.ListCallback callback) {
        mListAdapter = listAdapter;
        mCallback = callback;
    }

    void setDialog(MaterialDialog dialog) {
        mDialog = dialog;
    }

    @Override
    public int getItemCount() {
        return mListAdapter.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Forwarding the view type means a holder is only reused for rows of the same type, so the
        // old row passed as convertView fits.
        return mListAdapter.getItemViewType(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(container);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        ViewGroup container = (ViewGroup) holder.itemView;
        // The row bound earlier, if any, is offered for reuse as in a ListView.
        View convertView = container.getChildCount() > 0 ? container.getChildAt(0) : null;
        final View row = mListAdapter.getView(position, convertView, container);
        // The container is only rebuilt when the adapter returned a different view.
        if (row != convertView) {
            container.removeAllViews();
            container.addView(row);
        }
        // Set again on every bind so the listener holds the current position and row.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // Text is passed only when the row itself is a TextView, otherwise null.
                    CharSequence text = row instanceof TextView ? ((TextView) row).getText() : null;
                    mCallback.onSelection(mDialog, row, position, text);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
