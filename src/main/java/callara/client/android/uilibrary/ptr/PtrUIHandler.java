package callara.client.android.uilibrary.ptr;

import callara.client.android.uilibrary.ptr.indicator.PtrIndicator;

/**
 * Receives PtrFrameLayout state changes in order reset, prepare, begin, complete, plus every
 * offset change while pulling.
 */
public interface PtrUIHandler {

    /**
     * 初始化，状态设置为W_REFRESH或者Reset
     * When the content view has reached top and refresh has been completed, view will be reset.
     */
    void onUIReset(final PtrFrameLayout frame);

    /**
     * 状态变为PREPARE
     * prepare for loading
     */
    void onUIRefreshPrepare(final PtrFrameLayout frame);

    /**
     * 状态变为Refreshing
     * perform refreshing UI
     */
    void onUIRefreshBegin(final PtrFrameLayout frame);

    /**
     * 状态变为Complete
     * perform UI after refresh
     */
    void onUIRefreshComplete(final PtrFrameLayout frame);

    /**
     * 偏移量改动
     * the position of the PTR UI has been changed.
     */
    void onUIPositionChange(final PtrFrameLayout frame, final boolean isUnderTouch, final byte status, final PtrIndicator ptrIndicator);
}
