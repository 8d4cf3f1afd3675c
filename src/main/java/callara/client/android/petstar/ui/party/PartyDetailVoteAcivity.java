/*
 * Fills in the vote form of the shared party screen: party type 4, the vote title, no side marker
 * on reviews, and a head item that draws the question and its options. The head item reads
 * mPartyBean from the base each time it redraws. A tapped option goes to support, which raises
 * that option's count and records the choice.
 */
package callara.client.android.petstar.ui.party;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyVoteDetailItem;
import callara.client.android.uilibrary.webview.FixedWebView;

/**
 * A vote party: the question with up to four options to vote for once, then the reviews.
 */
public class PartyDetailVoteAcivity extends PartyLayerDetailAcivity {

    private static final int PARTY_TYPE_VOTE = 4;

    private PartyVoteDetailItem mVoteDetailItem;

    /**
     * A null caller is ignored, and the party id travels in the intent that the base reads back in
     * onSafeCreate.
     */
    public static void launch(Activity activity, long partyId) {
        if (activity != null) {
            activity.startActivity(makeIntent(activity, PartyDetailVoteAcivity.class, partyId));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected int getPartyType() {
        return PARTY_TYPE_VOTE;
    }

    @Override
    protected int getTitleResId() {
        return R.string.party_vote;
    }

    @Override
    protected boolean isShowDebateIcon() {
        return false;
    }

    @Override
    protected FixedWebView getHeadWebView() {
        // This returns the field assigned in onCreateHeadItem, which the base's initView calls
        // before any load starts.
        return mVoteDetailItem.getWebView();
    }

    @Override
    protected WithLoadingViewHeadItem onCreateHeadItem(RecyclerView recyclerView) {
        mVoteDetailItem = new PartyVoteDetailItem(getContext(), recyclerView) {
            @Override
            public Activity getCurrentActivity() {
                return getActivity();
            }

            @Override
            public void onClickItem(PartyDetailItemBean model, int choiceItem) {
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
        return mVoteDetailItem;
    }
}
