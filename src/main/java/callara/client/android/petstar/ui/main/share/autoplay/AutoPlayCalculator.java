/*
 * Decides whether list videos may play on their own, and starts or stops players among a
 * RecyclerView's attached children by how much of each is on screen. canAutoPlay is static and
 * reads the network state and the login account's play setting. scrolling() queues a pass that
 * only stops players less than half visible. idle() also starts the first child that is at least
 * 95% visible. Both passes act only on children whose view holder is a
 * CommonRcvAdapter.RcvAdapterItem wrapping a ListItem.
 */
package callara.client.android.petstar.ui.main.share.autoplay;

import android.support.v7.widget.RecyclerView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;

public class AutoPlayCalculator {

    private RecyclerView mRecyclerView;

    /**
     * Only the list is kept, and each pass reads its children at that moment, so only attached
     * children are checked.
     */
    public AutoPlayCalculator(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public static boolean canAutoPlay() {
        // Without any network the result is false whatever the account setting is.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
            int videoSharePlaySetting = AccountManager.getInstance().getLoginAccount().getVideoSharePlaySetting();
            // A setting of 1 allows play on any available network, 0 never allows it, and any
            // other value needs Wi-Fi. For example, a setting of 2 on mobile data returns false.
            if (videoSharePlaySetting == 1 || (NetworkUtils.isWifiConnected(BaseApplication.app) && videoSharePlaySetting != 0)) {
                LogUtils.d("VideoAutoPlay", "canAutoPlay");
                return true;
            }
        }
        LogUtils.d("VideoAutoPlay", "can not AutoPlay");
        return false;
    }

    public void scrolling() {//触屏滚动时
        // The check is posted to the view's queue instead of running inside the scroll callback,
        // so it runs later on the UI thread.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                    RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                    if (holder != null && holder instanceof CommonRcvAdapter.RcvAdapterItem) {
                        AdapterItem<?> mItem = ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                        if (mItem != null && mItem instanceof ListItem) {
                            ListItem item = (ListItem) ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                            // Only active items are touched and nothing is started while
                            // scrolling. For example, an active player at 40% stops, while one at
                            // 60% keeps playing.
                            if (item .isActive() && item.getVisibilityPercents() < 50) {
                                //播放器可见比例小于50%，就暂停播放
                                item.deactivate();
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Called when scrolling stops. Below 50% an item is deactivated; 50 to 94% leaves its state
     * unchanged; at 95% or more the first item found in child order plays (activated if it is
     * not yet) and any later one is deactivated.
     */
    public void idle() {
        // Holds the first child in this pass that is at least 95% visible. Child order decides
        // which player wins. This pass runs at once rather than being posted.
        ListItem mLastPlayListItem = null;//能够播放的播放器只能存在一个
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            if (holder != null && holder instanceof CommonRcvAdapter.RcvAdapterItem) {
                AdapterItem<?> mItem = ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                if (mItem != null && mItem instanceof ListItem) {
                    ListItem item = (ListItem) ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                    // For example, children at 30%, 97% and 99% give this result: the first stops
                    // if it was active, the second plays, and the third stops if it was active.
                    int percent = item.getVisibilityPercents();
                    if (percent < 50) {
                        if (item.isActive()) {
                            item.deactivate();
                        }
                    } else if (percent >= 95) {
                        // The first fully visible item is the one player, whether it was
                        // already active or is activated now.
                        if (mLastPlayListItem == null) {
                            if (!item.isActive()) {
                                item.setActive();
                            }
                            mLastPlayListItem = item;
                        } else {
                            // A later fully visible item is deactivated, as an earlier one
                            // plays in this pass.
                            if (item.isActive()) {
                                item.deactivate();
                            }
                        }
                    }
                }
            }
        }
    }
}
