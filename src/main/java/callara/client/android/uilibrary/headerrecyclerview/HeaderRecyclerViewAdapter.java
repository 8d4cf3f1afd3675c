/*
 * Lays out an optional header at position 0, the items, and an optional footer at the last
 * position. A section exists when its data is non-null. getItemViewType sorts positions into three
 * negative view types, and the create and bind calls pass them on to the subclass's header, item
 * or footer methods. Item positions stay adapter positions, so subclasses read item data through
 * getItem, which subtracts the header's slot.
 */
package callara.client.android.uilibrary.headerrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of an optional header, a list of items and an optional footer, each with
 * its own holders. Positions are adapter positions: with a header the first item is at 1, and
 * getItem maps a position back to its item.
 *
 * @param <VH> the holder type
 * @param <H>  the header's data
 * @param <T>  an item
 * @param <F>  the footer's data
 */
public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F> extends RecyclerView.Adapter<VH> {

    /**
     * Negative constants; every item row reaches onCreateItemViewHolder with viewType -1.
     */
    private static final int TYPE_HEADER = -2;
    private static final int TYPE_ITEM = -1;
    private static final int TYPE_FOOTER = -3;

    /**
     * Null means no header; setHeader does not notify, so callers must refresh the list
     * themselves.
     */
    private H mHeader;
    private F mFooter;
    private final List<T> mItems = new ArrayList<>();

    public H getHeader() {
        return mHeader;
    }

    public void setHeader(H header) {
        mHeader = header;
    }

    public F getFooter() {
        return mFooter;
    }

    public void setFooter(F footer) {
        mFooter = footer;
    }

    /**
     * The live list: changes made through it need a notify call before they show.
     */
    public List<T> getItems() {
        return mItems;
    }

    /**
     * Copies the given list in, so later changes to it are not seen; a null list leaves no items.
     * This does not notify.
     */
    public void setItems(List<T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
    }

    /**
     * Replaces the items and redraws the list.
     */
    public void setData(List<T> items) {
        setItems(items);
        notifyDataSetChanged();
    }

    public boolean hasHeader() {
        return mHeader != null;
    }

    public boolean hasFooter() {
        return mFooter != null;
    }

    public boolean isHeader(int position) {
        return hasHeader() && position == 0;
    }

    public boolean isFooter(int position) {
        // The footer takes the last position: with a header, 3 items and a footer the count is 5
        // and the footer is at 4.
        return hasFooter() && position == getItemCount() - 1;
    }

    /**
     * The item at an adapter position.
     */
    public T getItem(int position) {
        // Maps an adapter position to an item index: with a header, position 3 is item 2. A header
        // or footer position is not an item here.
        return mItems.get(hasHeader() ? position - 1 : position);
    }

    @Override
    public int getItemCount() {
        // For example, 3 items with a header only give 4.
        return mItems.size() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is tested first: with a header, a footer and no items, position 0 is the
        // header and position 1 the footer.
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        }
        if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (isHeader(position)) {
            onBindHeaderViewHolder(holder, position);
        } else if (isFooter(position)) {
            onBindFooterViewHolder(holder, position);
        } else {
            // The position passed on is an adapter position, not an item index.
            onBindItemViewHolder(holder, position);
        }
    }

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    protected abstract void onBindFooterViewHolder(VH holder, int position);
}
