package callara.client.android.uilibrary.ptr;

import android.view.View;

/**
 * Callback pair driven by PtrFrameLayout: checkCanDoRefresh gates whether a pull may start,
 * onRefreshBegin runs the actual refresh.
 */
public interface PtrHandler {

    /**
     * 是否支持下拉刷新
     * Check can do refresh or not. For example the content is empty or the first child is in view.
     */
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /**
     * 下拉刷新时调用
     * When refresh begin
     */
    void onRefreshBegin(final PtrFrameLayout frame);
}
