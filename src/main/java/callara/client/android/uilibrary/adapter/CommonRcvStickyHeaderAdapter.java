/*
 * Feeds a list of data items to a RecyclerView, with an optional head row before them, optional
 * count and foot rows after them, and sticky headers keyed per item. The optional rows exist as
 * null placeholders in mHeadList and mFootList, rebuilt by resetHeadFoot from the three has hooks
 * and remembered in the lastHas flags. The data mutators change mDataList while holding the
 * adapter's lock. Most then refresh everything if a hook's answer differs from its flag, or else
 * send a precise notification shifted by the head row. View types 0, 1 and 2 are head, foot and
 * count; data rows use 3 plus getItemType.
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
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import yourpet.client.android.library.uilibrary.R;

/**
 * RecyclerView的适配器基类,带StickyHeader，切勿自己调用复写方法
 *
 */
public abstract class CommonRcvStickyHeaderAdapter<T> extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter, IAdapter<T> {

    /**
     * Holds one null placeholder when the head row is shown, so its size, 0 or 1, is the offset
     * from adapter positions to data indexes.
     */
    private final List<Object> mHeadList = new ArrayList<Object>();

    /**
     * The data rows, replaced wholesale by setData and replaceDatas and otherwise changed in
     * place; getData hands out a copy.
     */
    private LinkedList<T> mDataList = new LinkedList<T>();

    /**
     * Holds up to two null placeholders, the count row's first and then the foot row's, which is
     * why the count row sits second to last when a foot row exists.
     */
    private final List<Object> mFootList = new ArrayList<Object>();

    /**
     * Snapshot of what the hooks answered at the last resetHeadFoot (or updateFooter). All
     * position arithmetic uses these, so notifications match the rows currently laid out rather
     * than what the hooks would say now.
     */
    private boolean lastHasHeadView = false;
    private boolean lastHasCountView = false;
    private boolean lastHasFootView = false;

    /**
     * The list is copied, so later changes to the caller's list do not reach the adapter; null
     * gives an empty list.
     */
    protected CommonRcvStickyHeaderAdapter(List<T> data) {
        if (null != data){
            mDataList = new LinkedList<T>(data);
        }else{
            mDataList = new LinkedList<T>();
        }
        resetHeadFoot();
        notifyDataSetChanged();
    }

    /**
     * Null is ignored. Example with a head row and 4 items: the item goes to data index 4 and is
     * announced at adapter position 5.
     */
    @Override
    public final void addData(T data){
        synchronized (this) {
            if (data != null) {
                int position = mDataList.size();
                mDataList.add(data);
                // If any hook now answers differently from its snapshot, the row layout has
                // shifted and only a full refresh is consistent; resetHeadFoot runs before the
                // notify so getItemCount already matches the new layout.
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                }else{
                    notifyItemInserted(position + (lastHasHeadView ? 1 : 0));
                    // The count row is re-bound after every change in data size, here and in the
                    // other mutators.
                    if (lastHasCountView){
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    /**
     * Null entries are dropped before insertion, so the announced range is the filtered size; an
     * empty or all-null list notifies a range of zero.
     */
    @Override
    public final void addDatas(List<T> datas){
        synchronized (this) {
            if (datas != null) {
                List<T> tmpData = new ArrayList<T>(datas.size());
                for (T item : datas){
                    if (item != null){
                        tmpData.add(item);
                    }
                }
                int position = mDataList.size();
                mDataList.addAll(tmpData);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                }else{
                    notifyItemRangeInserted(position + (lastHasHeadView ? 1 : 0), tmpData.size());
                    if (lastHasCountView){
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    /**
     * position is a data index from 0 to getDataCount inclusive, the upper end appending; an
     * out-of-range position or null data is ignored with no notification.
     */
    @Override
    public final void insertData(int position, T data){
        synchronized (this) {
            if (position >= 0 && position <= mDataList.size() && data != null) {
                mDataList.add(position, data);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                }else{
                    notifyItemInserted(position + (lastHasHeadView ? 1 : 0));
                    if (lastHasCountView){
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    @Override
    public final void insertDatas(int position, List<T> datas){
        synchronized (this) {
            if (position >= 0 && position <= mDataList.size() && datas != null) {
                List<T> tmpData = new ArrayList<T>(datas.size());
                for (T item : datas){
                    if (item != null){
                        tmpData.add(item);
                    }
                }
                mDataList.addAll(position, tmpData);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                }else{
                    notifyItemRangeInserted(position + (lastHasHeadView ? 1 : 0), tmpData.size());
                    if (lastHasCountView){
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    /**
     * Duplicates are judged by equals against the current data, a linear scan of the linked list.
     */
    @Override
    public final void addNoRepeatData(T data){
        synchronized (this) {
            if (data != null && !mDataList.contains(data)) {
                int position = mDataList.size();
                mDataList.add(data);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                }else{
                    notifyItemInserted(position + (lastHasHeadView ? 1 : 0));
                    if (lastHasCountView){
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    /**
     * Each candidate is checked only against the existing data, not against earlier candidates in
     * the same batch, so [a, a] adds a twice when a was absent.
     */
    @Override
    public final void addNoRepeatDatas(List<T> datas){
        synchronized (this) {
            if (datas != null) {
                List<T> tmpData = new ArrayList<T>(datas.size());
                for (T item : datas){
                    if (item != null && !mDataList.contains(item)){
                        tmpData.add(item);
                    }
                }
                int position = mDataList.size();
                mDataList.addAll(tmpData);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                }else{
                    notifyItemRangeInserted(position + (lastHasHeadView ? 1 : 0), tmpData.size());
                    if (lastHasCountView){
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    /**
     * Combines the range check of insertData with the duplicate check of addNoRepeatData; any
     * failing condition makes it a no-op.
     */
    @Override
    public final void insertNoRepeatData(int position, T data){
        synchronized (this) {
            if (position >= 0 && position <= mDataList.size() && data != null && !mDataList.contains(data)) {
                mDataList.add(position, data);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                }else{
                    notifyItemInserted(position + (lastHasHeadView ? 1 : 0));
                    if (lastHasCountView){
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    /**
     * Same filtering as addNoRepeatDatas, then the survivors are inserted as one block at the data
     * index.
     */
    @Override
    public final void insertNoRepeatDatas(int position, List<T> datas){
        synchronized (this) {
            if (position >= 0 && position <= mDataList.size() && datas != null) {
                List<T> tmpData = new ArrayList<T>(datas.size());
                for (T item : datas){
                    if (item != null && !mDataList.contains(item)){
                        tmpData.add(item);
                    }
                }
                mDataList.addAll(position, tmpData);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                }else{
                    notifyItemRangeInserted(position + (lastHasHeadView ? 1 : 0), tmpData.size());
                    if (lastHasCountView){
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    /**
     * position is a data index; it has no range guard here, so it must lie from 0 to getDataCount
     * minus one or LinkedList.remove throws.
     */
    @Override
    public final void removeData(int position){
        synchronized (this) {
            mDataList.remove(position);
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            }else{
                notifyItemRemoved(position + (lastHasHeadView ? 1 : 0));
                if (lastHasCountView){
                    // getCounterPosition is already an adapter position, head row included.
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    /**
     * Removes up to count items starting at the data index, counting only real removals. Example:
     * 3 items, position 1, count 5 removes 2 and announces 2 rows from adapter position 1 plus the
     * head offset.
     */
    @Override
    public final void removeDatas(int position, int count) {
        synchronized (this) {
            if (position >= 0 && position < mDataList.size()) {
                int tmpCount = 0;
                for (int i = 0; i < count; i++) {
                    if (position < mDataList.size()) {
                        mDataList.remove(position);
                        tmpCount++;
                    }
                }
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                }else{
                    notifyItemRangeRemoved(position + (lastHasHeadView ? 1 : 0), tmpCount);
                    if (lastHasCountView){
                        notifyItemChanged(getCounterPosition());
                    }
                }
            }
        }
    }

    /**
     * Unlike clearDatas, this keeps incremental notifications when the flags are unchanged: the
     * whole data block, starting at the head offset, is reported removed.
     */
    @Override
    public void removeAllDatas() {
        synchronized (this) {
            int size = mDataList.size();
            mDataList.clear();
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            }else{
                notifyItemRangeRemoved(lastHasHeadView ? 1 : 0, size);
                if (lastHasCountView){
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    /**
     * Rebuilds the optional rows and refreshes everything, whatever the flags say.
     */
    @Override
    public final void clearDatas() {
        synchronized (this) {
            mDataList.clear();
            resetHeadFoot();
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces in place, so the list size, and with it the count row, does not change; only the
     * one row is re-bound.
     */
    @Override
    public final void updateData(int position, T data){
        synchronized (this) {
            if (position >= 0 && position < mDataList.size() && data != null) {
                mDataList.remove(position);
                mDataList.add(position, data);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                }else{
                    notifyItemChanged(position + (lastHasHeadView ? 1 : 0));
                }
            }
        }
    }

    /**
     * Null is ignored and the given list is copied; the method is not final, so subclasses may
     * override it.
     */
    @Override
    public void replaceDatas(List<T> datas){
        synchronized (this) {
            if (datas != null) {
                // The new list is diffed by size only. The shared prefix is reported as changed
                // and the tail as inserted or removed. For example, going from 5 to 3 items
                // changes rows 0..2 and removes 2 rows starting at 3, plus the head offset.
                int oldSize = getDataCount();
                int newSize = datas.size();
                mDataList = new LinkedList<T>(datas);
                if (isChangeHeadFoot()) {
                    resetHeadFoot();
                    notifyDataSetChanged();
                    return;
                }
                if (oldSize > newSize){
                    notifyItemRangeChanged(lastHasHeadView ? 1 : 0, newSize);
                    notifyItemRangeRemoved(newSize + (lastHasHeadView ? 1 : 0), oldSize - newSize);
                }else if (oldSize < newSize){
                    notifyItemRangeChanged(lastHasHeadView ? 1 : 0, oldSize);
                    notifyItemRangeInserted(oldSize + (lastHasHeadView ? 1 : 0), newSize - oldSize);
                }else{
                    notifyItemRangeChanged(lastHasHeadView ? 1 : 0, newSize);
                }
                // The count row is re-bound here even when the sizes are equal.
                if (lastHasCountView){
                    notifyItemChanged(getCounterPosition());
                }
            }
        }
    }

    /**
     * Compares with equals, under the same lock as the mutators.
     */
    @Override
    public final boolean contains(T data){
        synchronized (this) {
            return mDataList.contains(data);
        }
    }

    @Override
    public final boolean isDataEmpty(){
        synchronized (this) {
            return mDataList.isEmpty();
        }
    }

    /**
     * Drops data and placeholders, but resetHeadFoot then re-adds placeholders for whichever hooks
     * still answer true.
     */
    @Override
    public void release(){
        synchronized (this) {
            mDataList.clear();
            mHeadList.clear();
            mFootList.clear();
            resetHeadFoot();
            notifyDataSetChanged();
        }
    }

    @Override
    public final void updateItem(int position) {
        synchronized (this) {
            // If the flags changed, the whole list is refreshed; otherwise only this one row.
            if (isChangeHeadFoot()) {
                resetHeadFoot();
                notifyDataSetChanged();
            }else{
                notifyItemChanged(position + (lastHasHeadView ? 1 : 0));
            }
        }
    }

    /**
     * Hook defaulting to no head row. A subclass returning true must also supply onCreateHeadItem,
     * since onCreateViewHolder hands its result to RcvAdapterHeadItem, which reads its root.
     */
    @Override
    public boolean hasHeadView(){
        return false;
    }

    /**
     * Hook defaulting to no count row; returning true requires onCreateCountItem as well.
     */
    @Override
    public boolean hasCountView(){
        return false;
    }

    /**
     * Hook defaulting to no foot row; returning true requires onCreateFootItem as well.
     */
    @Override
    public boolean hasFootView(){
        return false;
    }

    /**
     * Default null factory; it is only called while the matching hook's snapshot is true.
     */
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
     * True when any of the three hooks differs from its snapshot; the snapshots are left
     * untouched, so the caller decides whether to run resetHeadFoot.
     */
    private boolean isChangeHeadFoot(){
        boolean isChange = false;
        if (lastHasHeadView != hasHeadView()){
            isChange = true;
        }
        if (lastHasCountView != hasCountView()){
            isChange = true;
        }
        if (lastHasFootView != hasFootView()){
            isChange = true;
        }
        return isChange;
    }

    /**
     * Rebuilds all three optional rows from the hooks and refreshes the whole list; use it when
     * the head or count hook changes outside a data mutation.
     */
    @Override
    public void updateHeaderAndFooter(){
        resetHeadFoot();
        notifyDataSetChanged();
    }

    /**
     * Compares only the foot hook with its snapshot. Turning the foot row on appends its
     * placeholder after any count placeholder, so getItemCount minus one is then the new foot row;
     * when nothing changed, an existing foot row is just re-bound.
     */
    @Override
    public void updateFooter(){
        if (lastHasFootView != hasFootView()){
            if (lastHasFootView){
                lastHasFootView = false;
                mFootList.remove(mFootList.size() - 1);
                // After the removal getItemCount is the foot row's old position.
                notifyItemRemoved(getItemCount());
            }else{
                lastHasFootView = true;
                mFootList.add(null);
                notifyItemInserted(getItemCount() - 1);
            }
        }else{
            if (lastHasFootView) {
                notifyItemChanged(getFooterPosition());
            }
        }
    }

    /**
     * The assignments inside the conditions refresh each snapshot and decide its placeholder in
     * one step; the count placeholder is added before the foot one so the foot stays last.
     */
    private void resetHeadFoot(){
        mHeadList.clear();
        mFootList.clear();
        if (lastHasHeadView = hasHeadView()){
            mHeadList.add(null);
        }
        if (lastHasCountView = hasCountView()){
            mFootList.add(null);
        }
        if (lastHasFootView = hasFootView()){
            mFootList.add(null);
        }
    }

    /**
     * Sticky header ids come from the data at the adapter position; for head, count and foot rows
     * getItem returns null, so getHeaderItemId must accept null.
     */
    @Override
    public final long getHeaderId(int position) {
        return getHeaderItemId(getItem(position));
    }

    /**
     * Falls back to an empty-layout item with no-op click handlers when onCreateStickyHeaderItem
     * returns null.
     */
    @Override
    public final RecyclerView.ViewHolder onStickyCreateHeaderViewHolder(ViewGroup parent) {
        AdapterItem<T> item = onCreateStickyHeaderItem();
        if (null == item) {
            item = new AdapterItem<T>() {
                @Override
                public int getLayoutResId() {
                    return yourpet.client.android.library.uilibrary.R.layout.commonadapter_empty_item;
                }

                @Override
                public void onClickItem(T data, int position) {

                }

                @Override
                public void onLongClickItem(T data, int position) {

                }
            };
        }
        return new RcvAdapterItem<T>(parent.getContext(), parent, item);
    }

    /**
     * The position given to onUpdateViews here is the adapter position, head row included, unlike
     * onBindViewHolder, which passes the data index.
     */
    @Override
    public final void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RcvAdapterItem<T> ri = (RcvAdapterItem<T>) holder;
        ri.getItem().onUpdateViews(getItem(position), position);
    }

    /**
     * Example with head, count and foot rows and 5 items: 1 + 5 + 2 = 8 rows, the head at 0, data
     * at 1 to 5, count at 6 and foot at 7.
     */
    @Override
    public final int getItemCount(){
        return mHeadList.size() + mDataList.size() + mFootList.size();
    }

    /**
     * Converts an adapter position to a data index by subtracting the head offset; head, count and
     * foot positions, and any out of range, give null.
     */
    @Override
    public final T getItem(int position){
        int dataPosition = position - mHeadList.size();
        if (dataPosition >= 0 && dataPosition < mDataList.size()) {
            return mDataList.get(dataPosition);
        } else {
            return null;
        }
    }

    @Override
    public final void setData(List<T> datas) {
        synchronized (this) {
            if (null != datas){
                mDataList = new LinkedList<T>(datas);
            }else{
                mDataList = new LinkedList<T>();
            }
            resetHeadFoot();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a copy, so the caller may change it without affecting the adapter.
     */
    @Override
    public final List<T> getData() {
        synchronized (this) {
            if (null == mDataList){
                return new ArrayList<T>();
            }
            return new ArrayList<T>(mDataList);
        }
    }

    @Override
    public final int getDataCount() {
        synchronized (this) {
            return mDataList == null ? 0 : mDataList.size();
        }
    }

    /**
     * The id is the position itself, so it follows the row, not the data in it.
     */
    @Override
    public final long getItemId(int position){
        return position;
    }

    /**
     * Fixed rows are tested first so their types 0, 1 and 2 never collide with data types, which
     * start at 3. Example: getItemType returning 0 gives view type 3, and onCreateViewHolder then
     * asks onCreateItem for type 0; the default 99 gives 102. A row with no data yields 99.
     */
    @Override
    public final int getItemViewType(int position) {
        if (isHeaderPosition(position)){
            return 0;
        }else if (isFooterPosition(position)){
            return 1;
        }else if (isCounterPosition(position)){
            return 2;
        }
        T t = getItem(position);
        if (null != t){
            // mHeadList size and lastHasHeadView agree after resetHeadFoot, so this is the same
            // data index getItem used.
            int dataPosition = position - (lastHasHeadView ? 1 : 0);
            return 3 + getItemType(dataPosition, t);
        }
        return 99;
    }

    /**
     * True for every row that is not one of the three optional rows, including positions past the
     * end.
     */
    public final boolean isDataPosition(int position){
        return !isHeaderPosition(position) && !isFooterPosition(position) && !isCounterPosition(position);
    }

    public final boolean isHeaderPosition(int position){
        return lastHasHeadView && position == 0;
    }

    public final boolean isFooterPosition(int position){
        int count = getItemCount();
        return lastHasFootView && position == count - 1;
    }

    /**
     * The count row is last, or second to last when a foot row follows it; in the 8-row example it
     * is position 6.
     */
    public final boolean isCounterPosition(int position){
        return lastHasCountView && (lastHasFootView ? position == getItemCount() - 2 : position == getItemCount() - 1);
    }

    /**
     * This and the two getters below return -1 when their row is absent.
     */
    public final int getHeaderPosition(){
        return lastHasHeadView ? 0 : -1;
    }

    public final int getFooterPosition(){
        return lastHasFootView ? getItemCount() - 1 : -1;
    }

    public final int getCounterPosition(){
        return lastHasCountView ? (lastHasFootView ? getItemCount() - 2 : getItemCount() - 1) : -1;
    }

    /**
     * position here is the data index. The default 99 puts every data row in one view type, 102.
     */
    @Override
    public int getItemType(int position, T data){
        return 99;
    }

    /**
     * The fixed view types are only honored while their flag is set; anything else is treated as a
     * data type and shifted back by 3 for onCreateItem, with an empty-layout item as fallback when
     * that returns null.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (lastHasHeadView && viewType == 0){
            return new RcvAdapterHeadItem(parent.getContext(), parent, onCreateHeadItem());
        }else if (lastHasFootView && viewType == 1){
            return new RcvAdapterFootItem(parent.getContext(), parent, onCreateFootItem());
        }else if (lastHasCountView && viewType == 2) {
            return new RcvAdapterCountItem(parent.getContext(), parent, onCreateCountItem());
        }else {
            AdapterItem<T> item = onCreateItem(viewType - 3);
            if (null == item) {
                item = new AdapterItem<T>() {
                    @Override

                    public int getLayoutResId() {
                        return yourpet.client.android.library.uilibrary.R.layout.commonadapter_empty_item;
                    }

                    @Override
                    public void onClickItem(T data, int position) {

                    }

                    @Override
                    public void onLongClickItem(T data, int position) {

                    }
                };
            }
            return new RcvAdapterItem<T>(parent.getContext(), parent, item);
        }
    }

    /**
     * Called by getHeaderId with the item at a position, or with null for head, count and foot
     * rows.
     */
    public abstract long getHeaderItemId(T data);

    /**
     * May return null, in which case onStickyCreateHeaderViewHolder uses an empty layout.
     */
    public abstract AdapterItem<T> onCreateStickyHeaderItem();
	
    /**
     * Holder for data rows and sticky headers; each one keeps the AdapterItem created for it.
     */
    @SuppressWarnings("unchecked")
    public static final class RcvAdapterItem<T> extends RecyclerView.ViewHolder {

        private AdapterItem<T> item;

        /**
         * Inflates the item's layout using the parent for layout params but without attaching it,
         * then lets the item bind its views before onSetViews, in that order.
         */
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

    /**
     * Data rows receive their item and its data index, for example adapter position 3 with a head
     * row binds data index 2; the optional rows just refresh themselves.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RcvAdapterItem) {
            RcvAdapterItem<T> ri = (RcvAdapterItem<T>) holder;
            ri.getItem().onUpdateViews(getItem(position), !lastHasHeadView ? position : position - 1);
        }else if (holder instanceof RcvAdapterHeadItem) {
            RcvAdapterHeadItem ri = (RcvAdapterHeadItem) holder;
            ri.getItem().onUpdateViews();
        }else if (holder instanceof RcvAdapterFootItem) {
            RcvAdapterFootItem ri = (RcvAdapterFootItem) holder;
            ri.getItem().onUpdateViews();
        }else if (holder instanceof RcvAdapterCountItem) {
            RcvAdapterCountItem ri = (RcvAdapterCountItem) holder;
            ri.getItem().onUpdateViews();
        }
    }

    /**
     * Uses the view the head item already holds in root instead of inflating one, so
     * onCreateHeadItem must return an item whose root is set.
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
     * Same pattern for the foot row, built from onCreateFootItem.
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
     * Same pattern for the count row, built from onCreateCountItem.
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
}
