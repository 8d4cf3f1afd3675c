/*
 * Builds the head of a text party detail list as an abstract WithLoadingViewHeadItem whose content
 * layout it supplies. The base class drives it in order: onBindViews looks up the ad strip, HTML
 * web view, status label and title; onSetViews styles the loading view and restricts the web view;
 * onUpdateViews fills everything from the PartyDetailBean a subclass returns. Subclasses also
 * supply the Activity used when an ad is tapped, and getWebView hands the content view to callers.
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
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.webview.FixedWebView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.StringUtils;

public abstract class PartyTextDetailItem extends WithLoadingViewHeadItem {
    /**
     * Set on the first load of a non-empty body so later onUpdateViews calls do not reload the web
     * view; nothing in this class clears it.
     */
    private boolean isLoadedContent;
    private FixedWebView mPartyContentView;
    private TextView mTitleView;
    private AdsView mAdsView;
    private TextView mPartyStatusView;

    public PartyTextDetailItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_text_detail_head_view;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);
        mPartyContentView = (FixedWebView) itemView.findViewById(R.id.summary);
        mPartyStatusView = (TextView) itemView.findViewById(R.id.status);
        mTitleView = (TextView) itemView.findViewById(R.id.title);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        getLoadingView().setLoadingViewBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.page_grey_bg));
        // Scripts and file access are off and the view takes no focus or clicks, so it only
        // displays the body.
        mPartyContentView.getSettings().setJavaScriptEnabled(false);
        mPartyContentView.getSettings().setAllowFileAccess(false);
        mPartyContentView.setFocusable(false);
        mPartyContentView.setFocusableInTouchMode(false);        
        mPartyContentView.setClickable(false);
    }

    /**
     * Puts the title between two grey '#' marks with the title text in black, as one spanned
     * string; a title of Walk reads #Walk#.
     */
    private void setPartyTitle(TextView textView, String content) {
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xFF999999));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(content, 0xFF000000));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xFF999999));
        textView.setText(replySpanBuild.build());
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        PartyDetailBean detailBean = getPartyDetailBean();
        if (detailBean != null) {
            // An empty body leaves the flag unset, so the body can still load on a later update.
            if (!isLoadedContent && !StringUtils.isEmpty(detailBean.body)) {
                isLoadedContent = true;
                mPartyContentView.loadDataWithBaseURL("", detailBean.body, "text/html", "UTF-8", "");
            }

            // Banners are rebound on every update, and openType picks the action: 1 opens the
            // in-app web view on redirectUrl with content, 2 runs redirectUrl as a command, 3
            // opens it as an external link, and any other value does nothing.
            mAdsView.bindData(detailBean.banners, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean ad) {
                    if (ad.openType == 1) {
                        PublicWebViewActivity.launch(getCurrentActivity(), ad.redirectUrl, ad.content);
                    } else if (ad.openType == 2) {
                        new YourPetCommandHandlers(getCurrentActivity()).executeCommand(ad.redirectUrl);
                    } else if (ad.openType == 3) {
                        Intent intent = IntentUtils.openLink(ad.redirectUrl);
                        // The external intent is started only if some activity resolves it;
                        // otherwise a toast is shown.
                        if (IntentUtils.isIntentAvailable(getCurrentActivity(), intent)) {
                            getCurrentActivity().startActivity(intent);
                        } else {
                            ToastUtils.show(getCurrentActivity(), PetStringUtil.getString(R.string.pet_text_714));
                        }
                    }
                }
            });
            // The label is shown with its ended text only for a finished party and hidden
            // otherwise, so a recycled view keeps no stale state.
            if (detailBean.isPartyEnd()) {
                mPartyStatusView.setText(PetStringUtil.getString(R.string.pet_text_933));
                mPartyStatusView.setVisibility(View.VISIBLE);
            } else {
                mPartyStatusView.setVisibility(View.GONE);
            }
            setPartyTitle(mTitleView,detailBean.title);
        }
    }

    public FixedWebView getWebView(){
        return mPartyContentView;
    }

    /**
     * Read when an ad is tapped, not when bound, so it must return a live Activity at that time.
     */
    public abstract Activity getCurrentActivity();

    public abstract PartyDetailBean getPartyDetailBean();
}
