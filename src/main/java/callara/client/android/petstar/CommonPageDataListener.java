/*
 * An abstract Listener that feeds paged results into a list adapter and drives a page loader's
 * state. Subclasses supply the loader, the adapter, a way to pull the item list from a page bean,
 * and the empty-state text resource. For each response, the loader's first-page flag decides
 * whether to replace or append adapter data. The bean's total count then decides whether load-more
 * stays enabled. Completion and error show an empty or failure state only when the adapter holds
 * no items; otherwise errors become a toast.
 */
package callara.client.android.petstar;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.uilibrary.adapter.IAdapter;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

/**
 * 分页数据加载的通用回调
 */

public abstract class CommonPageDataListener<T1 extends BasePageBean, T2> extends Listener<T1> {
    /**
     * Every callback does nothing while this method or getAdapter returns null.
     */
    public abstract PageDataLoader<T1> getPageDataLoader();

    public abstract IAdapter<T2> getAdapter();

    /**
     * Called several times for each response, so it should return the same list for one bean.
     * onNext treats null as an empty page.
     */
    public abstract List<T2> getListData(T1 t);

    public abstract int getNoDataTipRes();

    /**
     * Cached data follows the same replace-or-append rule as onNext but leaves load-more
     * untouched.
     */
    @Override
    public void onCacheComplete(Controller controller, T1 t) {
        PageDataLoader<T1> pageDataLoader = getPageDataLoader();
        IAdapter<T2> adapter = getAdapter();
        if (pageDataLoader != null && adapter != null) {
            if (pageDataLoader.isLoadFirstData()) {
                adapter.setData(getListData(t));
            } else {
                adapter.addDatas(getListData(t));
            }
        }
    }

    /**
     * A first-page result replaces the adapter data even when empty, which clears stale items;
     * later pages are appended only when non-empty. Load-more turns off once a page is empty or
     * the adapter holds at least t.count items. The header and footer refresh only when that flag
     * actually changes.
     */
    @Override
    public void onNext(Controller controller, T1 t) {
        PageDataLoader<T1> pageDataLoader = getPageDataLoader();
        IAdapter<T2> adapter = getAdapter();
        if (pageDataLoader != null && adapter != null && t != null) {
            if (getListData(t) != null && (pageDataLoader.isLoadFirstData() || !getListData(t).isEmpty())) {
                if (pageDataLoader.isLoadFirstData()) {
                    adapter.setData(getListData(t));
                } else {
                    adapter.addDatas(getListData(t));
                }
            }

            if ((getListData(t) == null || getListData(t).isEmpty() || adapter.getDataCount() >= t.count)) {
                if (pageDataLoader.isLoadMoreEnabled()) {
                    pageDataLoader.setLoadMoreEnabled(false);
                    adapter.updateHeaderAndFooter();
                }
            } else {
                if (!pageDataLoader.isLoadMoreEnabled()) {
                    pageDataLoader.setLoadMoreEnabled(true);
                    adapter.updateHeaderAndFooter();
                }

                // A short first page fetches the next page at once. For example, with page size
                // 10, count 25 and 6 items loaded, another page is fetched; with 10 items loaded,
                // it waits for the user.
                if (pageDataLoader.isLoadFirstData() && adapter.getDataCount() < pageDataLoader.getPageSize()){
                    pageDataLoader.loadNextPageData();
                }
            }
        }
    }

    /**
     * Shows the no-data text only if the adapter is still empty after the request finishes.
     */
    @Override
    public void onComplete(Controller controller) {
        PageDataLoader<T1> pageDataLoader = getPageDataLoader();
        IAdapter<T2> adapter = getAdapter();
        if (pageDataLoader != null
                && adapter != null && adapter.isDataEmpty()) {
            pageDataLoader.setUINoDataVisible(PetStringUtil.getString(getNoDataTipRes()));
        }
    }

    /**
     * With nothing on screen, the failure goes to the loader's error view. If items are already
     * shown, they are kept and the error detail is toasted instead.
     */
    @Override
    public void onError(Controller controller, ClientException e) {
        PageDataLoader<T1> pageDataLoader = getPageDataLoader();
        IAdapter<T2> adapter = getAdapter();
        if (pageDataLoader != null
                && adapter != null) {
            if (adapter.isDataEmpty()) {
                pageDataLoader.setUILoadFail(e.getDetail());
            } else {
                ToastUtils.show(BaseApplication.app, e.getDetail());
            }
        }
    }
}
