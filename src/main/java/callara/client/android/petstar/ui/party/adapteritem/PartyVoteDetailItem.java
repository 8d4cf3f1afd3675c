/*
 * Builds the head of a vote party detail list: an abstract WithLoadingViewHeadItem showing a
 * title, an HTML body, ad banners, an ended label and up to four vote options. The base class
 * calls onBindViews, then onSetViews, then onUpdateViews; each update reads the PartyDetailBean
 * from getPartyDetailBean, turns option counts into percentages and sets up each option view
 * through updateVoteItemView. Subclasses supply the bean, the Activity used by ad clicks, and
 * onClickItem, which receives a tap on an option that can still be voted for.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.party.view.VoteItemView;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.webview.FixedWebView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.StringUtils;

public abstract class PartyVoteDetailItem extends WithLoadingViewHeadItem {
    /**
     * Set on the first load of a non-empty body; later updates skip reloading the web view.
     */
    private boolean isLoadedContent;
    private FixedWebView mPartyContentView;
    private TextView mPartyTitleView;
    private VoteItemView[] itemViews;
    private AdsView mAdsView;
    private TextView mPartyStatusView;

    public PartyVoteDetailItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_vote_detail_head_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);
        mPartyTitleView = (TextView) itemView.findViewById(R.id.title);
        mPartyContentView = (FixedWebView) itemView.findViewById(R.id.content);
        mPartyStatusView = (TextView) itemView.findViewById(R.id.status);
        // The layout holds exactly four option slots; options past the fourth have no view and are
        // not shown.
        itemViews = new VoteItemView[4];
        itemViews[0] = (VoteItemView) itemView.findViewById(R.id.vote_item1);
        itemViews[1] = (VoteItemView) itemView.findViewById(R.id.vote_item2);
        itemViews[2] = (VoteItemView) itemView.findViewById(R.id.vote_item3);
        itemViews[3] = (VoteItemView) itemView.findViewById(R.id.vote_item4);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        getLoadingView().setLoadingViewBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.page_grey_bg));
        // Scripts and file access are turned off and the web view takes no focus or clicks, so it
        // only displays the body.
        mPartyContentView.getSettings().setJavaScriptEnabled(false);
        mPartyContentView.getSettings().setAllowFileAccess(false);
        mPartyContentView.setFocusable(false);
        mPartyContentView.setFocusableInTouchMode(false);
        mPartyContentView.setClickable(false);
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        PartyDetailBean detailBean = getPartyDetailBean();
        if (detailBean != null) {
            // An empty body does not set the flag, so the body can still load on a later update.
            if (!isLoadedContent && !StringUtils.isEmpty(detailBean.body)) {
                isLoadedContent = true;
                mPartyContentView.loadDataWithBaseURL("", detailBean.body, "text/html", "UTF-8", "");
            }

            // openType selects the action: 1 opens the in-app web view on redirectUrl with
            // content, 2 runs redirectUrl as a command, 3 starts an external link intent if one
            // resolves and otherwise shows a toast; other values do nothing.
            mAdsView.bindData(detailBean.banners, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean ad) {
                    if (ad.openType == 1) {
                        PublicWebViewActivity.launch(getCurrentActivity(), ad.redirectUrl, ad.content);
                    } else if (ad.openType == 2) {
                        new YourPetCommandHandlers(getCurrentActivity()).executeCommand(ad.redirectUrl);
                    } else if (ad.openType == 3) {
                        Intent intent = IntentUtils.openLink(ad.redirectUrl);
                        if (IntentUtils.isIntentAvailable(getCurrentActivity(), intent)) {
                            getCurrentActivity().startActivity(intent);
                        } else {
                            ToastUtils.show(getCurrentActivity(), PetStringUtil.getString(R.string.pet_text_714));
                        }
                    }
                }
            });

            setTitle(mPartyTitleView, detailBean.title);
            // All four slots are hidden first and only those with a matching option are shown
            // again, so a reused view or a shorter option list leaves no stale options visible.
            for (int i = 0; i < itemViews.length; i ++) {
                itemViews[i].setVisibility(View.GONE);
            }
            if (detailBean.items != null) {
                // The first pass sums the counts and the second turns each count into its share of
                // the total: counts 3 and 1 give a total of 4 and shares 75.0 and 25.0, and
                // Helper.getRatioArray's int results are what each option view gets as its
                // percent.
                int totalCount = 0;
                double[] perArray = new double[detailBean.items.size()];
                for (int i = 0; i < detailBean.items.size(); i++) {
                    totalCount += detailBean.items.get(i).count;
                    perArray[i] = detailBean.items.get(i).count;
                }
                for (int i = 0; i < detailBean.items.size(); i++) {
                    double a = detailBean.items.get(i).count;
                    double b = totalCount;
                    perArray[i] = a / b * 100f;
                }
                int[] percentArray = Helper.getRatioArray(perArray);
                // Copied to a final local so the option click listeners can capture it.
                final PartyDetailBean partyBean = detailBean;
                // Slots are filled in list order, one index per view, and percentArray is read
                // only at indexes that exist in items.
                if (detailBean.items.size() >= 1) {
                    final PartyDetailItemBean voteItemBean = detailBean.items.get(0);
                    updateVoteItemView(itemViews[0], partyBean, voteItemBean, 0, percentArray[0]);
                }
                if (detailBean.items.size() >= 2) {
                    final PartyDetailItemBean voteItemBean = detailBean.items.get(1);
                    updateVoteItemView(itemViews[1], partyBean, voteItemBean, 1, percentArray[1]);
                }
                if (detailBean.items.size() >= 3) {
                    final PartyDetailItemBean voteItemBean = detailBean.items.get(2);
                    updateVoteItemView(itemViews[2], partyBean, voteItemBean, 2, percentArray[2]);
                }
                if (detailBean.items.size() >= 4) {
                    final PartyDetailItemBean voteItemBean = detailBean.items.get(3);
                    updateVoteItemView(itemViews[3], partyBean, voteItemBean, 3, percentArray[3]);
                }
            }
            if (detailBean.isPartyEnd()) {
                mPartyStatusView.setText(PetStringUtil.getString(R.string.pet_text_933));
                mPartyStatusView.setVisibility(View.VISIBLE);
            } else {
                mPartyStatusView.setVisibility(View.GONE);
            }
        }
    }

    private void setTitle(TextView textView, String content) {
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xFF999999));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(content, 0xFF000000));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xFF999999));
        textView.setText(replySpanBuild.build());
    }

    /**
     * Shows one option slot in one of three states: with the option icon while the user has no
     * vote and the party is running, as the voted option when supported equals this option's id,
     * and otherwise as plain progress.
     */
    private void updateVoteItemView(final VoteItemView itemView, final PartyDetailBean partyBean, final PartyDetailItemBean voteItemBean,
                                    final int choiceItem, int percent) {
        itemView.setVisibility(View.VISIBLE);
        itemView.setContent(voteItemBean.content);
        if (partyBean.supported <= 0 && !partyBean.isPartyEnd()) {
            //未投票
            itemView.setNoVote(voteItemBean.icon);
        } else if (partyBean.supported == voteItemBean.id) {
            //已投此项
            itemView.setProgressIsVoted(percent);
        } else {
            //已投其他项或活动已结束
            itemView.setProgress(percent);
        }
        // The checks run at tap time against the captured bean in this order: an ended party and
        // an existing vote each show a toast, and only a running party with no vote reaches
        // onClickItem with the option and its slot index.
        itemView.setIconOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (partyBean.isPartyEnd()) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                } else if (partyBean.supported > 0) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_voted));
                } else {
                    onClickItem(voteItemBean, choiceItem);
                }
            }
        });
    }

    public FixedWebView getWebView(){
        return mPartyContentView;
    }

    /**
     * Read when an ad is tapped, not when bound, so it must return a live Activity then.
     */
    public abstract Activity getCurrentActivity();

    public abstract void onClickItem(PartyDetailItemBean model, int choiceItem);

    public abstract PartyDetailBean getPartyDetailBean();
}
