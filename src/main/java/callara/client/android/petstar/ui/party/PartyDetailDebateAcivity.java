/*
 * Fills in the debate form of the shared party screen: it reports party type 5, uses the debate
 * title and turns on the side marker on each review. It also builds the head item that draws the
 * party. That item has no data of its own and reads the base's mPartyBean whenever the base asks
 * it to redraw. A tapped side goes to support, and a failed load is retried through
 * loadDetailData(true).
 */
package callara.client.android.petstar.ui.party;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyDebateDetailItem;
import callara.client.android.uilibrary.webview.FixedWebView;

/**
 * A debate party: two sides to support once, then the reviews, each marked with its author's side.
 */
public class PartyDetailDebateAcivity extends PartyLayerDetailAcivity {

    private static final int PARTY_TYPE_DEBATE = 5;

    private PartyDebateDetailItem mDebateDetailItem;

    /**
     * A null caller is ignored, and the slide-in here pairs with the slide-out that the base's
     * finish applies.
     */
    public static void launch(Activity activity, long partyId) {
        if (activity != null) {
            activity.startActivity(makeIntent(activity, PartyDetailDebateAcivity.class, partyId));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected int getPartyType() {
        return PARTY_TYPE_DEBATE;
    }

    @Override
    protected int getTitleResId() {
        return R.string.party_debate;
    }

    @Override
    protected boolean isShowDebateIcon() {
        return true;
    }

    @Override
    protected FixedWebView getHeadWebView() {
        // The field is set in onCreateHeadItem, which the base calls from initView, so this
        // returns the item only after that has run.
        return mDebateDetailItem.getWebView();
    }

    @Override
    protected WithLoadingViewHeadItem onCreateHeadItem(RecyclerView recyclerView) {
        mDebateDetailItem = new PartyDebateDetailItem(getContext(), recyclerView) {
            @Override
            public Activity getCurrentActivity() {
                return getActivity();
            }

            @Override
            public void onClickItem(PartyDetailItemBean model, int which) {
                support(model);
            }

            @Override
            public PartyDetailBean getPartyDetailBean() {
                return mPartyBean;
            }

            @Override
            public void onClickLoadFailView() {
                loadDetailData(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };
        return mDebateDetailItem;
    }
}
