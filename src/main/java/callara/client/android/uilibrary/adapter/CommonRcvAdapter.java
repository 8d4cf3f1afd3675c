/*
 * Backs a RecyclerView with a LinkedList of data items framed by optional placeholder rows: one
 * head row before the data, then after it a count row followed by a foot row. Subclasses turn
 * these rows on by overriding hasHeadView, hasCountView and hasFootView, supply their views
 * through the onCreateHeadItem, onCreateCountItem and onCreateFootItem hooks, and build data rows
 * through onCreateItem per view type. Data mutators hold a lock on the adapter and edit mDataList.
 * Most then compare the overrides with the flags cached at the last reset: if any differ they
 * rebuild the placeholder lists and refresh everything, otherwise they send a precise insert,
 * remove or change notice shifted past the head row and also rebind the count row. View types 0, 1
 * and 2 mark head, foot and count, and data types are the subclass type plus 3.
 */
package callara.client.android.uilibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import yourpet.client.android.library.uilibrary.R;

/**
 * Adapter positions run: head placeholder if shown, then data in list order, then count
 * placeholder, then foot placeholder. The placeholder lists hold nulls that matter only through
 * their sizes in getItemCount and getItem.
 */
public abstract class CommonRcvAdapter<T> extends RecyclerView.Adapter implements IAdapter<T> {

    /**
     * Holds one null when the head row is shown and is empty otherwise; its size is the offset
     * getItem subtracts from an adapter position.
     */
    private final List<Object> mHeadList = new ArrayList<Object>();

    /**
     * The constructor, setData and replaceDatas replace this list with a fresh copy, so later
     * changes to the caller's list never reach the adapter.
     */
    private LinkedList<T> mDataList = new LinkedList<T>();

    /**
     * Holds a null for the count row and then a null for the foot row, in that order, which lets
     * updateFooter drop the foot by removing the last element.
     */
    private final List<Object> mFootList = new ArrayList<Object>();

    /**
     * These flags cache hasHeadView, hasCountView and hasFootView as of the last resetHeadFoot,
     * and updateFooter also sets the foot flag. All position math reads the flags rather than the
     * overrides, so row positions match what RecyclerView was last told.
     */
    private boolean lastHasHeadView = false;// 头部
    private boolean lastHasCountView = false;// 数量
    private boolean lastHasFootView = false;// 底部

    /**
     * A null list gives an empty adapter; the placeholder rows are laid out from the overrides
     * before the first refresh.
     */
    protected CommonRcvAdapter(List<T> data) {
        super();
        if (data != null) {
            mDataList = new LinkedList<T>(data);
        } else {
            mDataList = new LinkedList<T>();
        }

        resetHeadFoot();

        notifyDataSetChanged();
    }

    @Override
    public final void addData(T data) {
        // Null items are ignored. Example: with a head row and two items, the new item lands at
        // data index 2 and is announced at adapter position 3; the count row, which sits after the
        // data, is then rebound so it can show the new size.
        synchronized (this) {
            if (data != null) {
                int indexPosition = mDataList.size();

                mDataList.add(data);

                if (isChangeHeadFoot()) {
                    resetHeadFoot();

                    notifyDataSetChanged();
                } else {
                    notifyItemInserted(indexPosition + (lastHasHeadView ? 1 : 0));

                    if (lastHasCountView) {
                        int countPosition = getCounterPosition();
                        notifyItemChanged(countPosition);
                    }
                }
            }
        }
    }

    @Override
    public final void addDatas(List<T> datas) {
        synchronized (this) {
            if (datas != null) {
                // Nulls are dropped first so the notified range size matches what was actually
                // appended; a list that is empty or all null still reaches the notify step with a
                // range of zero.
                List<T> tmpData = new ArrayList<T>(datas.size());

                for (T data : datas) {
                    if (data != null) {
                        tmpData.add(data);
                    }
                }

                int indexPosition = mDataList.size();

                mDataList.addAll(tmpData);

                if (isChangeHeadFoot()) {
                    resetHeadFoot();

                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(indexPosition + (lastHasHeadView ? 1 : 0), tmpData.size());

                    if (lastHasCountView) {
                        int countPosition = getCounterPosition();
                        notifyItemChanged(countPosition);
                    }
                }
            }
        }
    }

    @Override
    public final void insertData(int location, T data) {
        synchronized (this) {
            // Location is a data index from 0 to the current size inclusive, where the size itself
            // appends; any other location, or a null item, makes the call do nothing.
            if (location >= 0 && location <= mDataList.size() && data != null) {
                mDataList.add(location, data);

                if (isChangeHeadFoot()) {
                    resetHeadFoot();

                    notifyDataSetChanged();
                } else {
                    notifyItemInserted(location + (lastHasHeadView ? 1 : 0));

                    if (lastHasCountView) {
                        int countPosition = getCounterPosition();
                        notifyItemChanged(countPosition);
                    }
                }
            }
        }
    }

    @Override
    public final void insertDatas(int location, List<T> datas) {
        synchronized (this) {
            // The whole call is skipped when location is out of range or datas is null; null
            // entries are filtered out as in addDatas, and the rest go in as one block starting at
            // location.
            if (location >= 0 && location <= mDataList.size() && datas != null) {
                List<T> tmpData = new ArrayList<T>(datas.size());

                for (T data : datas) {
                    if (data != null) {
                        tmpData.add(data);
                    }
                }

                mDataList.addAll(location, tmpData);

                if (isChangeHeadFoot()) {
                    resetHeadFoot();

                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(location + (lastHasHeadView ? 1 : 0), tmpData.size());

                    if (lastHasCountView) {
                        int countPosition = getCounterPosition();
                        notifyItemChanged(countPosition);
                    }
                }
            }
        }
    }

    @Override
    public final void addNoRepeatData(T data) {
        synchronized (this) {
            if (data != null) {
                // Duplicates are judged with equals against the items already present; an item
                // that is already there leaves the adapter untouched and sends no notice.
                if (!mDataList.contains(data)) {
                    int indexPosition = mDataList.size();

                    mDataList.add(data);

                    if (isChangeHeadFoot()) {
                        resetHeadFoot();

                        notifyDataSetChanged();
                    } else {
                        notifyItemInserted(indexPosition + (lastHasHeadView ? 1 : 0));

                        if (lastHasCountView) {
                            int countPosition = getCounterPosition();
                            notifyItemChanged(countPosition);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void addNoRepeatDatas(List<T> datas) {
        synchronized (this) {
            if (datas != null) {
                List<T> tmpData = new ArrayList<T>(datas.size());

                // Each candidate is checked only against mDataList before the addAll, so two equal
                // items inside datas are both added.
                for (T data : datas) {
                    if (data != null) {
                        if (!mDataList.contains(data)) {
                            tmpData.add(data);
                        }
                    }
                }

                int indexPosition = mDataList.size();

                mDataList.addAll(tmpData);

                if (isChangeHeadFoot()) {
                    resetHeadFoot();

                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(indexPosition + (lastHasHeadView ? 1 : 0), tmpData.size());

                    if (lastHasCountView) {
                        int countPosition = getCounterPosition();
                        notifyItemChanged(countPosition);
                    }
                }
            }
        }
    }

    @Override
    public final void insertNoRepeatData(int location, T data) {
        synchronized (this) {
            if (location >= 0 && location <= mDataList.size() && data != null) {
                // Both the range check and the duplicate check must pass; otherwise nothing
                // changes and no notice is sent.
                if (!mDataList.contains(data)) {
                    mDataList.add(location, data);

                    if (isChangeHeadFoot()) {
                        resetHeadFoot();

                        notifyDataSetChanged();
                    } else {
                        notifyItemInserted(location + (lastHasHeadView ? 1 : 0));

                        if (lastHasCountView) {
                            int countPosition = getCounterPosition();
                            notifyItemChanged(countPosition);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void insertNoRepeatDatas(int location, List<T> datas) {
        synchronized (this) {
            if (location >= 0 && location <= mDataList.size() && datas != null) {
                List<T> tmpData = new ArrayList<T>(datas.size());

                for (T data : datas) {
                    if (data != null) {
                        // Same filtering as addNoRepeatDatas, but the surviving items are inserted
                        // as one block at location.
                        if (!mDataList.contains(data)) {
                            tmpData.add(data);
                        }
                    }
                }

                mDataList.addAll(location, tmpData);

                if (isChangeHeadFoot()) {
                    resetHeadFoot();

                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(location + (lastHasHeadView ? 1 : 0), tmpData.size());

                    if (lastHasCountView) {
                        int countPosition = getCounterPosition();
                        notifyItemChanged(countPosition);
                    }
                }
            }
        }
    }

    @Override
    public final void removeData(int location) {
        synchronized (this) {
            // Location is a data index; the removed row's adapter position is one higher when the
            // head row is shown.
            mDataList.remove(location);

            if (isChangeHeadFoot()) {
                resetHeadFoot();

                notifyDataSetChanged();
            } else {
                notifyItemRemoved(location + (lastHasHeadView ? 1 : 0));

                if (lastHasCountView) {
                    int countPosition = getCounterPosition();
                    notifyItemChanged(countPosition);
                }
            }

        }
    }

    @Override
    public final void removeDatas(int startLocation, int count) {
        synchronized (this) {
            // Removal repeats at the same index, because each remove shifts the later items down,
            // and tmpCount records how many were actually removed. Example: with five items, start
            // 3 and count 4 remove two items and notify a range of two.
            if (startLocation >= 0 && startLocation < mDataList.size()) {
                int tmpCount = 0;
                for (int i = 0; i < count; i++) {
                    if (startLocation < mDataList.size()) {
                        mDataList.remove(startLocation);
                        tmpCount++;
                    }
                }

                if (isChangeHeadFoot()) {
                    resetHeadFoot();

                    notifyDataSetChanged();
                } else {
                    notifyItemRangeRemoved(startLocation + (lastHasHeadView ? 1 : 0), tmpCount);

                    if (lastHasCountView) {
                        int countPosition = getCounterPosition();
                        notifyItemChanged(countPosition);
                    }
                }
            }
        }
    }

    @Override
    public void removeAllDatas() {
        synchronized (this) {
            // The old size is read before clearing so the removal notice covers every former data
            // row, starting just after the head row.
            int count = mDataList.size();
            mDataList.clear();
            if (isChangeHeadFoot()) {
                resetHeadFoot();

                notifyDataSetChanged();
            } else {
                notifyItemRangeRemoved(lastHasHeadView ? 1 : 0, count);

                if (lastHasCountView) {
                    int countPosition = getCounterPosition();
                    notifyItemChanged(countPosition);
                }
            }
        }
    }

    @Override
    public final void clearDatas() {
        synchronized (this) {
            // Unlike removeAllDatas, this always rebuilds the placeholders and refreshes the whole
            // list.
            mDataList.clear();

            resetHeadFoot();

            notifyDataSetChanged();
        }
    }

    @Override
    public final void updateData(int location, T data) {
        synchronized (this) {
            // The item is swapped in place, so the size and thus the count row stay the same and
            // only this row is rebound.
            if (location >= 0 && location < mDataList.size() && data != null) {
                mDataList.remove(location);
                mDataList.add(location, data);

                if (isChangeHeadFoot()) {
                    resetHeadFoot();

                    notifyDataSetChanged();
                } else {
                    notifyItemChanged(location + (lastHasHeadView ? 1 : 0));
                }
            }
        }
    }

    @Override
    public void replaceDatas(List<T> datas) {
        synchronized (this) {
            if (datas != null) {
                // The old size is read before the list is replaced. Nulls in datas are kept,
                // unlike in the add methods, and such rows later get view type 99.
                int oldCount = getDataCount();
                int newCount = datas.size();

                mDataList = new LinkedList<T>(datas);

                if (isChangeHeadFoot()) {
                    resetHeadFoot();

                    notifyDataSetChanged();
                } else {
                    // Rows present in both lists are reported as changed and the difference as
                    // removed or inserted. Example: with no head row, 5 old and 3 new items give
                    // changed 0 to 2 and removed 3 to 4, while 3 old and 5 new give changed 0 to 2
                    // and inserted 3 to 4.
                    if (oldCount > newCount) {
                        notifyItemRangeChanged(lastHasHeadView ? 1 : 0, newCount);
                        notifyItemRangeRemoved((lastHasHeadView ? 1 : 0) + newCount, oldCount - newCount);
                    } else if (oldCount < newCount) {
                        notifyItemRangeChanged(lastHasHeadView ? 1 : 0, oldCount);
                        notifyItemRangeInserted((lastHasHeadView ? 1 : 0) + oldCount, newCount - oldCount);
                    } else {
                        notifyItemRangeChanged(lastHasHeadView ? 1 : 0, newCount);
                    }

                    if (lastHasCountView) {
                        int countPosition = getCounterPosition();
                        notifyItemChanged(countPosition);
                    }
                }
            }
        }
    }

    @Override
    public final boolean contains(T data) {
        synchronized (this) {
            return mDataList.contains(data);
        }
    }

    @Override
    public final boolean isDataEmpty() {
        synchronized (this) {
            return mDataList.isEmpty();
        }
    }

    @Override
    public void release() {
        synchronized (this) {
            // The placeholder lists are cleared here, but resetHeadFoot refills them right away
            // from the current overrides.
            mDataList.clear();
            mHeadList.clear();
            mFootList.clear();

            resetHeadFoot();

            notifyDataSetChanged();
        }
    }

    @Override
    public final void updateItem(int location) {
        synchronized (this) {
            // If the flags changed, the whole list is refreshed; otherwise only this one row is
            // notified.
            if (isChangeHeadFoot()) {
                resetHeadFoot();

                notifyDataSetChanged();
            } else {
                notifyItemChanged(location + (lastHasHeadView ? 1 : 0));
            }
        }
    }

    /**
     * The defaults keep every optional row off. A subclass that turns one on must return a
     * non-null item from the matching onCreate hook, because the holder reads that item's root
     * view.
     */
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
     * True when any of the three overrides now differs from its cached flag; callers then need a
     * full refresh because placeholder rows appear or vanish.
     */
    private boolean isChangeHeadFoot() {
        boolean isChange = false;

        if (lastHasHeadView != hasHeadView()) {
            isChange = true;
        }
        if (lastHasCountView != hasCountView()) {
            isChange = true;
        }
        if (lastHasFootView != hasFootView()) {
            isChange = true;
        }

        return isChange;
    }

    @Override
    public void updateHeaderAndFooter() {
        // Rebuilds the placeholders from the overrides and refreshes every row, even when no flag
        // changed.
        resetHeadFoot();

        notifyDataSetChanged();
    }

    @Override
    public void updateFooter() {
        // Handles only the foot row and leaves the head and count flags alone, so the row can be
        // shown or hidden with a single insert or remove notice instead of a full refresh.
        if (lastHasFootView != hasFootView()) {
            if (lastHasFootView) {
                lastHasFootView = false;
                mFootList.remove(mFootList.size() - 1);

                // getItemCount is read after the removal, so it equals the old last index, which is
                // the foot row's old position.
                notifyItemRemoved(getItemCount());
            } else {
                lastHasFootView = true;
                // The null goes at the end of mFootList, after any count placeholder, and is
                // announced at the new last position.
                mFootList.add(null);

                notifyItemInserted(getItemCount() - 1);
            }
        } else {
            // When the flag is unchanged and the foot is shown, the foot row is simply rebound.
            if (lastHasFootView) {
                notifyItemChanged(getFooterPosition());
            }
        }
    }

    /**
     * Sets the cached flags from the overrides and rebuilds the placeholder lists; callers follow
     * it with notifyDataSetChanged because rows may have been added or dropped.
     */
    private void resetHeadFoot() {
        mHeadList.clear();
        mFootList.clear();

        lastHasHeadView = hasHeadView();
        lastHasCountView = hasCountView();
        lastHasFootView = hasFootView();

        if (lastHasHeadView) {
            mHeadList.add(null);
        }

        // The count placeholder goes in before the foot, so when both are shown the foot is last
        // and the count second to last.
        if (lastHasCountView) {
            mFootList.add(null);
        }

        if (lastHasFootView) {
            mFootList.add(null);
        }
    }

    @Override
    public final int getItemCount() {
        return mHeadList.size() + mDataList.size() + mFootList.size();
    }

    @Override
    public final T getItem(int position) {
        // The position is shifted past the head placeholder; positions on head, count or foot rows
        // fall outside the data range and give null.
        position = position - mHeadList.size();
        return position >= 0 && position < mDataList.size() ? mDataList.get(position) : null;
    }

    @Override
    public final void setData(List<T> data) {
        synchronized (this) {
            if (data != null) {
                mDataList = new LinkedList<T>(data);
            } else {
                mDataList = new LinkedList<T>();
            }

            resetHeadFoot();

            notifyDataSetChanged();
        }
    }

    @Override
    public final List<T> getData() {
        synchronized (this) {
            // Returns a copy, so callers cannot change the adapter's list through it.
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
    public final long getItemId(int position) {
        // Ids are positions, so a row's id changes whenever rows before it are inserted or
        // removed.
        return position;
    }

    // 0 head, 1 foot, 2 counter, 99 missing item; data item types are offset by 3
    @Override
    public final int getItemViewType(int position) {
        int type = 0;
        if (isHeaderPosition(position)) {
            type = 0;
        } else if (isFooterPosition(position)) {
            type = 1;
        } else if (isCounterPosition(position)) {
            type = 2;
        } else {
            // A data row whose stored item is null, which replaceDatas can store, gets type 99.
            T model = getItem(position);
            if (model == null) {
                type = 99;
            } else {
                // The subclass sees the data index, not the adapter position. With the default
                // getItemType every data row gets type 102, which onCreateViewHolder turns back
                // into 99 for onCreateItem.
                type = 3 + getItemType(position - (lastHasHeadView ? 1 : 0), model);
            }
        }
        return type;
    }

    @Override
    public int getItemType(int position, T model) {
        return 99;
    }

    public final boolean isDataPosition(int position) {
        return !isHeaderPosition(position) && !isFooterPosition(position) && !isCounterPosition(position);
    }

    public final boolean isHeaderPosition(int position) {
        return lastHasHeadView && position == 0;
    }

    public final boolean isFooterPosition(int position) {
        int count = getItemCount();
        int lastPosition = count - 1;
        return lastHasFootView && position == lastPosition;
    }

    /**
     * Example: a head row, three items, a count row and a foot row make six rows, with the foot at
     * 5, the count at 4 and the data at 1 to 3.
     */
    public final boolean isCounterPosition(int position) {
        int count = getItemCount();
        int lastPosition = count - 1;
        if (lastHasFootView) {
            lastPosition = count - 2;
        }
        return lastHasCountView && position == lastPosition;
    }

    public final int getHeaderPosition() {
        // Each position getter returns -1 when its row is hidden.
        return lastHasHeadView ? 0 : -1;
    }

    public final int getFooterPosition() {
        return lastHasFootView ? getItemCount() - 1 : -1;
    }

    public final int getCounterPosition() {
        int lastPosition = -1;
        if (lastHasCountView) {
            lastPosition = getItemCount() - 1;

            if (lastHasFootView) {
                lastPosition = getItemCount() - 2;
            }
        }
        return lastPosition;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder viewHolder = null;

        // A placeholder type is honoured only while its flag is set; any other type is treated as
        // a data type and has the offset of 3 removed before onCreateItem.
        if (lastHasHeadView && type == 0) {
            viewHolder = new RcvAdapterHeadItem(viewGroup.getContext(), viewGroup, onCreateHeadItem());
        } else if (lastHasFootView && type == 1) {
            viewHolder = new RcvAdapterFootItem(viewGroup.getContext(), viewGroup, onCreateFootItem());
        } else if (lastHasCountView && type == 2) {
            viewHolder = new RcvAdapterCountItem(viewGroup.getContext(), viewGroup, onCreateCountItem());
        } else {
            AdapterItem<?> resultItem = onCreateItem(type - 3);
            // When the subclass gives no item, a blank row using the library's empty layout, with
            // click handlers that do nothing, is used so the list still renders.
            if (resultItem == null) {
                resultItem = new AdapterItem<T>() {

                    @Override
                    public int getLayoutResId() {
                        return R.layout.commonadapter_empty_item;
                    }

                    @Override
                    public void onClickItem(T model, int position) {
                    }

                    @Override
                    public void onLongClickItem(T model, int position) {
                    }
                };
            }

            viewHolder = new RcvAdapterItem(viewGroup.getContext(), viewGroup, resultItem);
        }

        return viewHolder;
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof CommonRcvAdapter.RcvAdapterItem) {
            CommonRcvAdapter.RcvAdapterItem<T> rcvViewHolder = (CommonRcvAdapter.RcvAdapterItem<T>) viewHolder;

            // Passes the data index, one less than the position when the head row is shown;
            // getItem already applies the same shift itself.
            rcvViewHolder.getItem().onUpdateViews(getItem(position), lastHasHeadView ? position - 1 : position);
        } else if (viewHolder instanceof CommonRcvAdapter.RcvAdapterHeadItem) {
            ((CommonRcvAdapter.RcvAdapterHeadItem) viewHolder).getItem().onUpdateViews();
        } else if (viewHolder instanceof CommonRcvAdapter.RcvAdapterFootItem) {
            ((CommonRcvAdapter.RcvAdapterFootItem) viewHolder).getItem().onUpdateViews();
        } else if (viewHolder instanceof CommonRcvAdapter.RcvAdapterCountItem) {
            ((CommonRcvAdapter.RcvAdapterCountItem) viewHolder).getItem().onUpdateViews();
        }
    }

    /**
     * Wraps a head item whose root view the item builds itself; onSetViews runs once when the
     * holder is created, and onUpdateViews runs on every bind.
     */
    public static final class RcvAdapterHeadItem extends RecyclerView.ViewHolder {

        private AdapterHeadItem item;

        protected RcvAdapterHeadItem(Context context, ViewGroup parent, AdapterHeadItem item) {
            super(item.root);

            this.item = item;
            this.item.onSetViews();
        }

        public AdapterHeadItem getItem() {
            return item;
        }

    }

    /**
     * Same pattern as RcvAdapterHeadItem, for the foot row.
     */
    public static final class RcvAdapterFootItem extends RecyclerView.ViewHolder {

        private AdapterFootItem item;

        protected RcvAdapterFootItem(Context context, ViewGroup parent, AdapterFootItem item) {
            super(item.root);

            this.item = item;
            this.item.onSetViews();
        }

        public AdapterFootItem getItem() {
            return item;
        }

    }

    /**
     * Same pattern as RcvAdapterHeadItem, for the count row.
     */
    public static final class RcvAdapterCountItem extends RecyclerView.ViewHolder {

        private AdapterCountItem item;

        protected RcvAdapterCountItem(Context context, ViewGroup parent, AdapterCountItem item) {
            super(item.root);

            this.item = item;
            this.item.onSetViews();
        }

        public AdapterCountItem getItem() {
            return item;
        }

    }

    /**
     * Inflates the item's layout with parent for layout params but without attaching it, since
     * RecyclerView attaches rows itself. It then lets the item find its views with onBindViews
     * before onSetViews, and both run once per holder.
     */
    public static final class RcvAdapterItem<T> extends RecyclerView.ViewHolder {

        private AdapterItem<T> item;

        protected RcvAdapterItem(Context context, ViewGroup parent, AdapterItem<T> item) {
            super(LayoutInflater.from(context).inflate(item.getLayoutResId(), parent, false));

            this.item = item;
            this.item.onBindViews(itemView);
            this.item.onSetViews();
        }

        public AdapterItem<T> getItem() {
            return item;
        }

    }

}
