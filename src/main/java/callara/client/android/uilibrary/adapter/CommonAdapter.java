/*
 * ListView adapter base that lays rows out as an optional head row, then the data list, then an
 * optional count row and an optional foot row. Subclasses switch the extra rows on through
 * hasHeadView, hasCountView and hasFootView and supply their items. resetHeadFoot turns those
 * answers into one-slot placeholder lists and cached flags, and it runs on every
 * notifyDataSetChanged, so the flags follow the hooks after each change. getItemViewType maps a
 * position to a view type, and getView builds or reuses the row's item object, kept in the view's
 * tag. Data edits go through synchronized methods that copy or filter the input and then refresh.
 */
package callara.client.android.uilibrary.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import yourpet.client.android.library.uilibrary.R;

public abstract class CommonAdapter<T> extends BaseAdapter implements IAdapter<T> {

    private LayoutInflater mInflater;

    /**
     * Holds one null slot when a head row is shown; only its size matters.
     */
    private final List<Object> mHeadList = new ArrayList<Object>();
    /**
     * Private copy of the data: the constructor and setData copy the caller's list, so later edits
     * to that list don't show here.
     */
    private LinkedList<T> mDataList = new LinkedList<T>();
    /**
     * Holds the count slot followed by the foot slot, each present only when its hook returns
     * true; both on gives size 2.
     */
    private final List<Object> mFootList = new ArrayList<Object>();

    /**
     * Cached hook answers, refreshed by resetHeadFoot; the position checks read these instead of
     * calling the hooks again.
     */
    private boolean lastHasHeadView = false;
    private boolean lastHasCountView = false;
    private boolean lastHasFootView = false;

    /**
     * Number of data row layouts; getViewTypeCount adds four to it.
     */
    private int mViewTypeCount;

    /**
     * One data layout, so every data row should report type 0 from getItemType.
     */
    protected CommonAdapter(List<T> data) {
        this(data, 1);
    }

    protected CommonAdapter(List<T> data, int viewTypeCount) {
        if (data != null) {
            mDataList = new LinkedList<T>(data);
        } else {
            mDataList = new LinkedList<T>();
        }
        // Run here so the row count is right before the first layout; notifyDataSetChanged below
        // runs it again.
        resetHeadFoot();
        mViewTypeCount = viewTypeCount;
        notifyDataSetChanged();
    }

    @Override
    public boolean hasHeadView() {
        return false;
    }

    @Override
    public boolean hasCountView() {
        return false;
    }

    @Override
    public boolean hasFootView() {
        return false;
    }

    @Override
    public AdapterHeadItem onCreateHeadItem() {
        return null;
    }

    @Override
    public AdapterFootItem onCreateFootItem() {
        return null;
    }

    @Override
    public AdapterCountItem onCreateCountItem() {
        return null;
    }

    /**
     * Update the header, data and footer
     */
    @Override
    public void updateHeaderAndFooter(){
        // notifyDataSetChanged already calls resetHeadFoot, so the placeholders are rebuilt twice
        // with the same outcome.
        resetHeadFoot();
        notifyDataSetChanged();
    }

    @Override
    public void updateFooter() {
        resetHeadFoot();
        notifyDataSetChanged();
    }

    /**
     * The count slot is added before the foot slot, so the count row sits just above the foot row,
     * as isCounterPosition expects.
     */
    private void resetHeadFoot() {
        mHeadList.clear();
        mFootList.clear();

        lastHasHeadView = hasHeadView();
        if (lastHasHeadView) {
            mHeadList.add(null);
        }
        lastHasCountView = hasCountView();
        if (lastHasCountView) {
            mFootList.add(null);
        }
        lastHasFootView = hasFootView();
        if (lastHasFootView) {
            mFootList.add(null);
        }
    }

    @Override
    public void notifyDataSetChanged(){
        // Placeholders are rebuilt before the view is told to refresh, so getCount includes rows
        // switched on or off since the last change.
        resetHeadFoot();
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        synchronized (this) {
            // Example: head on, 4 data items, count and foot on gives 1 + 4 + 2 = 7 rows.
            return mHeadList.size() + mDataList.size() + mFootList.size();
        }
    }

    @Override
    public final T getItem(int position) {
        synchronized (this) {
            T item = null;
            // With a head row, position 3 maps to data index 2; rows past the data, such as count
            // and foot, give null.
            int dataPosition = position - mHeadList.size();
            // Both bounds are checked; position 0 with a head row gives -1 and returns null.
            if (dataPosition >= 0 && dataPosition < mDataList.size()) {
                item = mDataList.get(dataPosition);
            }
            return item;
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they shift when rows are inserted or removed above.
        return position;
    }

    /**
     * Item type规则如下：
     * HeadView为0，FootView为1，CountView为2，数据view从3开始依次跟在后面，空View为getViewTypeCount() - 1
     */
    @Override
    public final int getItemViewType(int position) {
        // Head, foot and count are tested first, and a data row whose item is null goes to the
        // empty type. With one data layout, data rows get 3 and the empty type is 4.
        int type = 0;
        if(isHeaderPosition(position)) {
            type = 0;
        } else if(isFooterPosition(position)) {
            type = 1;
        } else if(isCounterPosition(position)) {
            type = 2;
        } else {
            T item = getItem(position);
            if(item == null) {
                type = getViewTypeCount() - 1;
            } else {
                // Drops the head row so getItemType sees data indexes starting at 0.
                int relPos = position - (lastHasHeadView ? 1 : 0);
                type = 3 + getItemType(relPos, item);
            }
        }
        return type;
    }

    public final boolean isDataPosition(int position) {
        return !(isHeaderPosition(position) || isFooterPosition(position) || isCounterPosition(position));
    }

    public final boolean isHeaderPosition(int position) {
        return lastHasHeadView && position == 0;
    }

    public final boolean isFooterPosition(int position) {
        final int last = getCount() - 1;
        return lastHasFootView && position == last;
    }

    public final boolean isCounterPosition(int position) {
        if(lastHasCountView) {
            if(lastHasFootView) {
                // With both count and foot rows, the count row is second to last: 7 rows puts it
                // at position 5.
                return position == (getCount() - 2);
            } else {
                return position == (getCount() - 1);
            }
        } else {
            return false;
        }
    }

    /**
     * 返回某个item的类型
     * @param position 相对于内容部分的位置
     */
    @Override
    public int getItemType(int position, T item) {
        // By default every data row gets the first data type, so subclasses with several layouts
        // must override this.
        return 0;
    }

    /**
     * count为item的类型个数 + 3(headview, footview,CountView) + 1(空View)
     */
    @Override
    public final int getViewTypeCount() {
        // Example: mViewTypeCount 2 gives 6 types: 0 head, 1 foot, 2 count, 3 and 4 data, 5 empty.
        return mViewTypeCount + 3 + 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Created once from the first parent's context and reused for later rows.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }

        int type = getItemViewType(position);
        if(lastHasHeadView && type == 0) {
            AdapterHeadItem headItem;
            // ListView hands back only convertViews of the same view type, so the tag read in the
            // else branch is of the matching item class.
            if(convertView == null) {
                headItem = onCreateHeadItem();
                // onSetViews runs once per created view, onUpdateViews on every bind.
                headItem.onSetViews();
                convertView = headItem.root;
                convertView.setTag(R.id.tag_item, headItem);
            } else {
                headItem = (AdapterHeadItem) convertView.getTag(R.id.tag_item);
            }
            headItem.onUpdateViews();
        } else if(lastHasFootView && type == 1) {
            AdapterFootItem footItem;
            if(convertView == null) {
                footItem = onCreateFootItem();
                footItem.onSetViews();
                convertView = footItem.root;
                convertView.setTag(R.id.tag_item, footItem);
            } else {
                footItem = (AdapterFootItem) convertView.getTag(R.id.tag_item);
            }
            footItem.onUpdateViews();
        } else if(lastHasCountView && type == 2) {
            AdapterCountItem countItem;
            if(convertView == null) {
                countItem = onCreateCountItem();
                countItem.onSetViews();
                convertView = countItem.root;
                convertView.setTag(R.id.tag_item, countItem);
            } else {
                countItem = (AdapterCountItem) convertView.getTag(R.id.tag_item);
            }
            countItem.onUpdateViews();
        } else {
            AdapterItem<T> item;
            if (convertView == null) {
                // Type minus three gives the data layout index; for the empty type this is
                // mViewTypeCount.
                item = onCreateItem(type - 3);
                // When the subclass returns no item, a placeholder with the empty layout and no-op
                // click handlers is used.
                if (item == null) {
                    item = new AdapterItem<T>() {
                        @Override
                        public int getLayoutResId() {
                            return R.layout.commonadapter_empty_item;
                        }

                        @Override
                        public void onClickItem(T t, int position) {
                        }

                        @Override
                        public void onLongClickItem(T t, int position) {
                        }
                    };
                }
                // attachToRoot is false so the list view adds the row itself; the tag lets a
                // recycled view find its item again.
                convertView = mInflater.inflate(item.getLayoutResId(), parent, false);
                convertView.setTag(R.id.tag_item, item);
                item.onBindViews(convertView);
                item.onSetViews();
            } else {
                item = (AdapterItem<T>) convertView.getTag(R.id.tag_item);
            }
            // The item gets the data index, while getItem still takes the raw list position.
            int relatedPos = lastHasHeadView ? position - 1 : position;
            item.onUpdateViews(getItem(position), relatedPos);
        }
        return convertView;
    }

    @Override
    public final void setData(List<T> data) {
        synchronized (this) {
            if (data != null) {
                mDataList = new LinkedList<T>(data);
            } else {
                mDataList = new LinkedList<T>();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public final List<T> getData() {
        synchronized (this) {
            // Returns a copy, so callers can't change the adapter's list through it.
            return mDataList == null ? new ArrayList<T>() : new ArrayList<T>(mDataList);
        }
    }

    @Override
    public final int getDataCount() {
        synchronized (this) {
            return mDataList == null ? 0 : mDataList.size();
        }
    }

    @Override
    public final void addData(T data) {
        synchronized (this) {
            // A null item is ignored and causes no refresh.
            if (data != null) {
                mDataList.add(data);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void addDatas(List<T> datas) {
        synchronized (this) {
            if (datas != null) {
                // Null elements of the input are dropped before appending.
                List<T> tmpData = new ArrayList<T>(datas.size());
                for (T data : datas) {
                    if (data != null) {
                        tmpData.add(data);
                    }
                }
                mDataList.addAll(tmpData);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void insertData(int location, T data) {
        synchronized (this) {
            // location may equal the size to append at the end; an out-of-range location or null
            // item is ignored.
            if (location >= 0 && location <= mDataList.size() && data != null) {
                mDataList.add(location, data);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void insertDatas(int location, List<T> datas) {
        synchronized (this) {
            if (location >= 0 && location <= mDataList.size() && datas != null) {
                List<T> tmpData = new ArrayList<T>(datas.size());
                for (T data : datas) {
                    if (data != null) {
                        tmpData.add(data);
                    }
                }
                mDataList.addAll(location, tmpData);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void addNoRepeatData(T data) {
        synchronized (this) {
            if (data != null) {
                // contains compares with equals; the refresh still happens when the item was
                // already present.
                if (!mDataList.contains(data)) {
                    mDataList.add(data);
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void addNoRepeatDatas(List<T> datas) {
        synchronized (this) {
            if (datas != null) {
                List<T> tmpData = new ArrayList<T>(datas.size());
                for (T data : datas) {
                    // Only items already in the adapter are checked, so duplicates within datas
                    // itself are all added.
                    if (data != null && !mDataList.contains(data)) {
                        tmpData.add(data);
                    }
                }
                mDataList.addAll(tmpData);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void insertNoRepeatData(int location, T data) {
        synchronized (this) {
            if (location >= 0 && location <= mDataList.size() && data != null) {
                if (!mDataList.contains(data)) {
                    mDataList.add(location, data);
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void insertNoRepeatDatas(int location, List<T> datas) {
        synchronized (this) {
            if (location >= 0 && location <= mDataList.size() && datas != null) {
                List<T> tmpData = new ArrayList<T>(datas.size());
                for (T data : datas) {
                    if (data != null && !mDataList.contains(data)) {
                        tmpData.add(data);
                    }
                }
                mDataList.addAll(location, tmpData);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void removeData(int location) {
        synchronized (this) {
            if (location >= 0 && location < mDataList.size()) {
                mDataList.remove(location);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void removeDatas(int startLocation, int count) {
        synchronized (this) {
            if (startLocation >= 0 && startLocation < mDataList.size()) {
                // Removes at the same index repeatedly: 5 items, start 3, count 10 removes 2. A
                // count of 0 or less removes nothing but still refreshes.
                for(int i = 0; i < count; i++) {
                    if (startLocation < mDataList.size()) {
                        mDataList.remove(startLocation);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void removeAllDatas() {
        synchronized (this) {
            this.mDataList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public final void clearDatas() {
        synchronized (this) {
            this.mDataList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public final void updateData(int location, T data) {
        synchronized (this) {
            if (location >= 0 && location < mDataList.size() && data != null) {
                // Removing and then adding at the same index replaces the item in place.
                mDataList.remove(location);
                mDataList.add(location, data);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void replaceDatas(List<T> datas) {
        synchronized (this) {
            if (datas != null) {
                // Unlike addDatas, null elements are kept here.
                this.mDataList.clear();
                this.mDataList.addAll(datas);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final boolean isDataEmpty() {
        synchronized (this) {
            return this.mDataList.isEmpty();
        }
    }

    @Override
    public final void updateItem(int position) {
        // The position is not used; the whole list refreshes.
        notifyDataSetChanged();
    }

    @Override
    public final boolean contains(T item) {
        synchronized (this) {
            return this.mDataList.contains(item);
        }
    }

    @Override
    public void release() {
        synchronized (this) {
            this.mDataList.clear();
            // notifyDataSetChanged calls resetHeadFoot, which fills the head and foot slots again
            // from the hooks, so only the data stays cleared.
            this.mHeadList.clear();
            this.mFootList.clear();
            notifyDataSetChanged();
        }
    }

}
