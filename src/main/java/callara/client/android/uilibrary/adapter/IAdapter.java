/*
 * Declares the contract CommonRcvStickyHeaderAdapter implements: data mutations and queries, hooks
 * and factories for optional head, count and foot rows, and a per-item view type hook.
 */
package callara.client.android.uilibrary.adapter;

import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.List;

public interface IAdapter<T> {

    void addData(T data);

    void addDatas(List<T> datas);

    /**
     * Positions in the data methods are data indexes, not adapter positions.
     */
    void insertData(int position, T data);

    void insertDatas(int position, List<T> datas);

    void addNoRepeatData(T data);

    void addNoRepeatDatas(List<T> datas);

    void insertNoRepeatData(int position, T data);

    void insertNoRepeatDatas(int position, List<T> datas);

    void removeData(int position);

    void removeDatas(int position, int count);

    void removeAllDatas();

    void clearDatas();

    void updateData(int position, T data);

    void replaceDatas(List<T> datas);

    boolean contains(T data);

    boolean isDataEmpty();

    void setData(List<T> datas);

    List<T> getData();

    int getDataCount();

    void release();

    void updateItem(int position);

    boolean hasHeadView();

    boolean hasCountView();

    boolean hasFootView();

    AdapterHeadItem onCreateHeadItem();

    AdapterFootItem onCreateFootItem();

    AdapterCountItem onCreateCountItem();

    /**
     * Receives the value getItemType returned, with the adapter's fixed offset of 3 already
     * removed.
     */
    AdapterItem<T> onCreateItem(int type);

    void updateHeaderAndFooter();

    void updateFooter();

    int getItemType(int position, T data);
    
    /**
     * Takes an adapter position; the shown implementation returns null outside the data rows.
     */
    T getItem(int position);
}
