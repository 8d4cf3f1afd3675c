/*
 * Wraps PtrFrameLayout with a 64dp YourPetPullToRefreshHeader and two handlers. The PtrHandler
 * decides whether a pull may start and passes the start of a refresh to OnRefreshListener. The
 * PtrUIHandler reports header movement as deltas to OnRefreshScrollListener. Callers start a
 * refresh with setRefreshing and end it with setRefreshComplete or setRefreshFail. Both first
 * switch the header to its result drawing and then call refreshComplete one second later, so the
 * result stays visible.
 */
package callara.client.android.uilibrary.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.uilibrary.ptr.PtrDefaultHandler;
import callara.client.android.uilibrary.ptr.PtrFrameLayout;
import callara.client.android.uilibrary.ptr.PtrHandler;
import callara.client.android.uilibrary.ptr.PtrUIHandler;
import callara.client.android.uilibrary.ptr.indicator.PtrIndicator;
import callara.client.android.utils.ScreenUtils;

public class PullToRefreshView extends PtrFrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRefreshScrollListener {
        void onScrolled(PullToRefreshView pullToRefreshView, int dy);
    }

    private OnRefreshListener mOnRefreshListener;
    private OnRefreshScrollListener mOnRefreshScrollListener;
    private YourPetPullToRefreshHeader mYourPetPullToRefreshHeader;

    /**
     * When false, checkCanDoRefresh always answers false, so no new pull can begin.
     */
    private boolean isPullEnable = true;

    /**
     * The last header position passed to the scroll listener, used to turn absolute positions into
     * deltas. It starts at 0 and is updated only while a scroll listener is set.
     */
    private int mLastPosY;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    private void init() {
        mYourPetPullToRefreshHeader = new YourPetPullToRefreshHeader(getContext());
        mYourPetPullToRefreshHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(getContext(), 64)));
        setHeaderView(mYourPetPullToRefreshHeader);
        addPtrUIHandler(mYourPetPullToRefreshHeader);
        // The handler fields are already assigned here, because Java runs field initializers right
        // after super() returns and before init().
        addPtrUIHandler(mSwipeRefreshLayoutPtrUIHandler);
        disableWhenHorizontalMove(true);
        setPtrHandler(mSwipeRefreshLayoutOnRefreshListener);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        mOnRefreshListener = l;
    }

    public void setOnRefreshScrollListener(OnRefreshScrollListener l) {
        mOnRefreshScrollListener = l;
    }

    public void setRefreshing() {
        autoRefresh();
    }

    public void setRefreshComplete() {
        mYourPetPullToRefreshHeader.setRefreshComplete();
        // The 1000 ms delay keeps the success drawing on screen before the frame is told the
        // refresh has finished.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshComplete();
            }
        }, 1000);
    }

    public void setRefreshFail() {
        mYourPetPullToRefreshHeader.setRefreshFail();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshComplete();
            }
        }, 1000);
    }

    public boolean isPullEnable() {
        return isPullEnable;
    }

    public void setPullEnable(boolean pullEnable) {
        isPullEnable = pullEnable;
    }

    public void setRefreshTextColor(int color) {
        if (mYourPetPullToRefreshHeader != null) {
            mYourPetPullToRefreshHeader.setRefreshTextColor(color);
        }
    }

    public void setRefreshSuccessResource(int resId) {
        if (mYourPetPullToRefreshHeader != null) {
            mYourPetPullToRefreshHeader.setRefreshSuccessResource(resId);
        }
    }

    private PtrHandler mSwipeRefreshLayoutOnRefreshListener = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            boolean canDoRefresh = false;
            // A pull is allowed only if pulling is enabled and the default content check also
            // allows it.
            if (isPullEnable()) {
                canDoRefresh = PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
            return canDoRefresh;
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh();
            }
        }
    };

    private PtrUIHandler mSwipeRefreshLayoutPtrUIHandler = new PtrUIHandler() {

        @Override
        public void onUIReset(PtrFrameLayout frame) {

        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {

        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {

        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {

        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
            if (mOnRefreshScrollListener != null) {
                // dy is the previous position minus the current one. Example: moving from 0 to 30
                // reports -30, so a pull down gives negative values.
                mOnRefreshScrollListener.onScrolled(PullToRefreshView.this, mLastPosY - ptrIndicator.getCurrentPosY());
                mLastPosY = ptrIndicator.getCurrentPosY();
            }
        }
    };
}
