/*
 * Makes a list show a fixed number of rows: setAdapter wraps the given adapter in a
 * DelegateAdapter, which reports mMaxCount rows when it is nonzero and fills the leading positions
 * with hidden rows. Call setMaxCount before setAdapter, because the wrapper computes its offset
 * once, in its constructor.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import callara.client.android.uilibrary.widget.SimpleListView;

public class UserPetListView extends SimpleListView {

    private int mMaxCount;

    public UserPetListView(Context context) {
        super(context);
    }

    public UserPetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(new DelegateAdapter(adapter));
    }

    /**
     * getCount reads this live, but an adapter that is already set keeps the offset it computed at
     * wrap time.
     */
    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    // Pads the wrapped adapter up to mMaxCount with hidden leading items
    private class DelegateAdapter extends BaseAdapter {

        BaseAdapter adapter;
        int offset;

        DelegateAdapter(BaseAdapter adapter) {
            this.adapter = adapter;
            // Example: mMaxCount 5 and 3 items give offset 2, so positions 0 and 1 are padding and
            // positions 2 to 4 map to items 0 to 2.
            offset = mMaxCount == 0 ? 0 : mMaxCount - adapter.getCount();
        }

        @Override
        public int getCount() {
            return mMaxCount == 0 ? adapter.getCount() : mMaxCount;
        }

        @Override
        public Object getItem(int position) {
            int translatePosition = translatePosition(position);
            return translatePosition != -1 ? adapter.getItem(translatePosition) : null;
        }

        @Override
        public long getItemId(int position) {
            // Padding rows get id -1, and real rows use their position in the wrapped adapter.
            return translatePosition(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            int translatePosition = translatePosition(position);
            if (translatePosition != -1) {
                view = adapter.getView(translatePosition, convertView, parent);
                view.setVisibility(View.VISIBLE);
            } else {
                // A padding row reuses the wrapped adapter's view for item 0 and sets it to GONE,
                // so the row takes no space.
                view = adapter.getView(0, convertView, parent);
                view.setVisibility(View.GONE);
            }
            return view;
        }

        private int translatePosition(int position) {
            return position < offset ? -1 : position - offset;
        }
    }

}
