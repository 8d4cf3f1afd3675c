/*
 * Renders a vote party card in a list from the first entry of the model's activities, showing its
 * target's title and up to four options with vote state and percentages. onBindViews caches the
 * root view, title and the four option views in the array made by the constructor; onUpdateViews
 * passes the activities to bindData, which hides every option, checks the entry and its target,
 * then sets the title, the card click and the options. Taps on the card go to onClickRootView, and
 * taps on a votable option go to onClickItem with the vote id, option id, slot index and list
 * position.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.party.view.VoteItemView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;

import java.util.List;

public abstract class PartyVoteItem extends AdapterItem<PartyListBean> {
    private View rootView;
    private TextView tvTitle;
    /**
     * Always four slots, allocated in the constructor and filled in onBindViews; setItemViews
     * never indexes past the fourth.
     */
    private VoteItemView[] itemViews;

    public PartyVoteItem() {
        itemViews = new VoteItemView[4];
    }

    @Override
    public int getLayoutResId() {
        return R.layout.party_vote_card_layout;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        rootView = view;
        tvTitle = (TextView) view.findViewById(R.id.title);
        itemViews[0] = (VoteItemView) view.findViewById(R.id.vote_item1);
        itemViews[1] = (VoteItemView) view.findViewById(R.id.vote_item2);
        itemViews[2] = (VoteItemView) view.findViewById(R.id.vote_item3);
        itemViews[3] = (VoteItemView) view.findViewById(R.id.vote_item4);
    }

    @Override
    public void onUpdateViews(PartyListBean model, int position) {
        super.onUpdateViews(model, position);
        bindData(model.activities, position);
    }

    public void bindData(List<PartyMainDetailBean> data, final int position) {
        for (int i = 0; i < itemViews.length; i ++) {
            itemViews[i].setVisibility(View.GONE);
        }
        // An empty list, a null first entry or a null target makes the method return after the
        // options are hidden but before the title and click listener are set, so a recycled card
        // keeps its previous title.
        if (data == null || data.isEmpty()) {
            return;
        }
        // Only the first activity is shown; later entries in the list are ignored.
        final PartyMainDetailBean bean = data.get(0);
        if (bean == null) {
            return;
        }
        final PartyCardCommonBean voteBean = bean.targetObject;
        if (voteBean == null) {
            return;
        }

        setTitle(tvTitle, voteBean.title);
        // The card click passes the whole activity entry, not its target, to onClickRootView.
        rootView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickRootView(bean);
            }
        });
        setItemViews(voteBean,bean);
    }

    private void setItemViews(final PartyCardCommonBean voteBean, PartyMainDetailBean bean){
        // A null or empty option list leaves every option hidden while the title and card click
        // stay set.
        if (voteBean.items != null && !voteBean.items.isEmpty()) {
            // Shares come from a sum-then-divide over two passes: counts 2, 1 and 1 give a total
            // of 4 and shares 50.0, 25.0 and 25.0, and the int results of Helper.getRatioArray are
            // the percentages shown.
            int totalCount = 0;
            double[] perArray = new double[voteBean.items.size()];
            for (int i = 0; i < voteBean.items.size(); i++) {
                totalCount += voteBean.items.get(i).count;
                perArray[i] = voteBean.items.get(i).count;
            }
            for (int i = 0; i < voteBean.items.size(); i++) {
                double a = voteBean.items.get(i).count;
                double b = totalCount;
                perArray[i] = a / b * 100f;
            }
            int[] percentArray = Helper.getRatioArray(perArray);

            // The index cap matches the four option views; a null option is skipped and its slot
            // stays hidden.
            for (int i = 0; i < voteBean.items.size()
                    && i < 4; i++) {
                final int choiceItem = i;
                final PartyDetailItemBean support = voteBean.items.get(i);
                if (support == null) {
                    continue;
                }
                itemViews[i].setVisibility(View.VISIBLE);
                itemViews[i].setContent(support.content, 2);
                itemViews[i].setIconOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        if (voteBean.isPartyEnd()) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                        } else if (voteBean.supported > 0) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_voted));
                        } else {
                            // position is read from the item when the tap happens, not taken from
                            // the bindData argument.
                            onClickItem(voteBean.id, support.id, choiceItem, PartyVoteItem.this.position);
                        }
                    }
                });
                // An unvoted running party shows the option icon; otherwise the option voted for
                // is marked as voted and every other option shows plain progress.
                if (voteBean.supported <= 0 && !voteBean.isPartyEnd()) {
                    //未投票
                    itemViews[i].setNoVote(support.icon);
                } else {
                    if (voteBean.supported == support.id) {
                        //已投此项
                        itemViews[i].setProgressIsVoted(percentArray[i]);
                    } else {
                        //已投其他项或活动已结束
                        itemViews[i].setProgress(percentArray[i]);
                    }
                }
            }
        }
    }

    /**
     * Wraps the title in grey '#' marks with the title text in black, so Walk reads #Walk#.
     */
    private void setTitle(TextView textView, String content) {
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xFF999999));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(content, 0xFF000000));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xFF999999));
        textView.setText(replySpanBuild.build());
    }

    @Override
    public void onClickItem(PartyListBean model, int position) {

    }

    @Override
    public void onLongClickItem(PartyListBean model, int position) {

    }

    public abstract void onClickRootView(PartyMainDetailBean bean);
    public abstract void onClickItem(long voteId, long itemId, int choiceItem, int position);
}
