/*
 * A RecyclerView header item that shows a party's title, its HTML summary in a WebView, an "ended"
 * label, a banner ad strip and two sort tabs (by time and by like count). Subclasses supply the
 * PartyBean and the Activity, and decide whether a sort switch is accepted through the two boolean
 * callbacks. Views are looked up in onBindViews, given their default state in onSetViews, and
 * filled from the bean in onUpdateViews. The summary HTML is loaded at most once per item, which
 * isLoadedContent tracks; the title, banners and status are refreshed on every update.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.webview.FixedWebView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.StringUtils;

public abstract class PartyDetailItem extends WithLoadingViewHeadItem {
    private AdsView mAdsView;

    private TextView mOrderByTimeView;//时间排序
    private TextView mOrderByLikeNumView;//热度排序
    private TextView mOrderByTimeBottomView;//时间排序
    private TextView mOrderByLikeNumBottomView;//热度排序

    private TextView mPartyTitleView;
    private TextView mPartyStatusView;
    private FixedWebView mPartySummary;

    /**
     * Set to true only after body or content has been loaded into the WebView and never cleared,
     * so later edits to the bean's text do not reload the summary.
     */
    private boolean isLoadedContent;

    public PartyDetailItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public abstract PartyBean getPartyBean();

    public abstract Activity getActivity();

    /**
     * Called when the time tab is clicked; returning true moves the selected state and underline
     * to the time tab, and returning false leaves both tabs unchanged.
     */
    public abstract boolean onClickOrderByTime();

    public abstract boolean onClickOrderByLikeNum();

    @Override
    public int getContentLayoutResId() {
        return R.layout.share_list_party_detail;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);

        mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);

        mOrderByTimeView = (TextView) itemView.findViewById(R.id.tv_order_by_time);
        mOrderByLikeNumView = (TextView) itemView.findViewById(R.id.tv_order_by_like_num);
        mOrderByTimeBottomView = (TextView) itemView.findViewById(R.id.botton_color_time);
        mOrderByLikeNumBottomView = (TextView) itemView.findViewById(R.id.botton_color_like_num);

        mPartyTitleView = (TextView) itemView.findViewById(R.id.title);
        mPartySummary = (FixedWebView) itemView.findViewById(R.id.summary);
        mPartyStatusView = (TextView) itemView.findViewById(R.id.status);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // Default state matches a successful time-sort click: the time tab is selected with its
        // underline visible, and the like tab is unselected with its underline hidden.
        mOrderByLikeNumBottomView.setVisibility(View.GONE);
        mOrderByLikeNumView.setSelected(false);
        mOrderByLikeNumBottomView.setVisibility(View.GONE);
        mOrderByLikeNumView.setOnClickListener(mOnClickListener);
        mOrderByTimeBottomView.setVisibility(View.VISIBLE);
        mOrderByTimeView.setSelected(true);
        mOrderByTimeBottomView.setVisibility(View.VISIBLE);
        mOrderByTimeView.setOnClickListener(mOnClickListener);

        // The summary only renders static HTML, with scripts and file access off, and it takes
        // neither focus nor clicks.
        mPartySummary.getSettings().setJavaScriptEnabled(false);
        mPartySummary.getSettings().setAllowFileAccess(false);
        mPartySummary.setFocusable(false);
        mPartySummary.setFocusableInTouchMode(false);
        mPartySummary.setClickable(false);
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        PartyBean partyBean = getPartyBean();
        // When getPartyBean returns null, every view keeps what it last showed.
        if (partyBean != null) {
            if (!isLoadedContent) {
                // Body wins over content. Newlines become <br> because HTML ignores raw line
                // breaks, and the converted text is written back into the bean. If both are empty,
                // the flag stays false and the next update tries again.
                if (!StringUtils.isEmpty(partyBean.body)) {
                    partyBean.body = StringUtils.replaceEnterToBr(partyBean.body);
                    mPartySummary.loadDataWithBaseURL("", partyBean.body, "text/html", "UTF-8", "");
                    isLoadedContent = true;
                } else if (!StringUtils.isEmpty(partyBean.content)) {
                    partyBean.content = StringUtils.replaceEnterToBr(partyBean.content);
                    mPartySummary.loadDataWithBaseURL("", partyBean.content, "text/html", "UTF-8", "");
                    isLoadedContent = true;
                }
            }
            // Banners are rebound on every update. The click is routed by openType: 1 opens
            // PublicWebViewActivity, 2 runs redirectUrl as a command, 3 fires a link intent, and
            // any other value does nothing.
            mAdsView.bindData(partyBean.banners, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean bean) {
                    if (bean.openType == 1) {
                        PublicWebViewActivity.launch(getActivity(),
                                bean.redirectUrl,
                                bean.content);
                    } else if (bean.openType == 2) {
                        new YourPetCommandHandlers(getActivity()).executeCommand(bean.redirectUrl);
                    } else if (bean.openType == 3) {
                        Intent intent = IntentUtils.openLink(bean.redirectUrl);
                        // Starting an intent that no installed app can handle would throw, so the
                        // intent is checked first and a pet_text_714 toast is shown instead.
                        if (IntentUtils.isIntentAvailable(BaseApplication.app, intent)) {
                            getActivity().startActivity(intent);
                        } else {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_714));
                        }
                    }
                }
            });
            setPartyTitle(mPartyTitleView, partyBean.title);

            // The label is hidden explicitly when the party is not over, so a reused header does
            // not keep an old "ended" state.
            if (partyBean.isEnd()) {
                mPartyStatusView.setText(PetStringUtil.getString(R.string.pet_text_933));
                mPartyStatusView.setVisibility(View.VISIBLE);
            } else {
                mPartyStatusView.setVisibility(View.GONE);
            }
        }

    }

    public FixedWebView getWebView(){
        return mPartySummary;
    }

    /**
     * Goes through the same listener as a real tap, so the subclass callback can still refuse the
     * switch.
     */
    public void clickNewSharesButton() {
        mOrderByTimeView.performClick();
    }

    public void clickHotSharesButton() {
        mOrderByLikeNumView.performClick();
    }

    /**
     * Shared by both tabs and tells them apart by view identity; the highlight only moves when the
     * matching callback returns true.
     */
    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v == mOrderByTimeView) {
                if (onClickOrderByTime()) {
                    mOrderByTimeView.setSelected(true);
                    mOrderByLikeNumView.setSelected(false);
                    mOrderByTimeBottomView.setVisibility(View.VISIBLE);
                    mOrderByLikeNumBottomView.setVisibility(View.GONE);

                }
            } else if (v == mOrderByLikeNumView) {
                if (onClickOrderByLikeNum()) {
                    mOrderByLikeNumView.setSelected(true);
                    mOrderByTimeView.setSelected(false);
                    mOrderByTimeBottomView.setVisibility(View.GONE);
                    mOrderByLikeNumBottomView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Wraps the title between two "#" marks, with the marks drawn in one color and the title in
     * another.
     */
    private void setPartyTitle(TextView textView, String content){
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#",0xff999999));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(content,0xff000000));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#",0xff999999));
        textView.setText(replySpanBuild.build());
    }
}
