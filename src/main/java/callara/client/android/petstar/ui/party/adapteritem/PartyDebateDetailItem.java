/*
 * Header item of a debate party's detail page, placed inside the loading view provided by
 * WithLoadingViewHeadItem. onSetViews configures the body web view and wires the support taps.
 * Each onUpdateViews call then reads the bean from getPartyDetailBean and fills in the HTML body,
 * banners, title, the two debate sides, their colors, the progress bar and the ended status. The
 * subclass supplies the bean, the activity used for launching and the handler for a chosen side,
 * and both the tap listener and the refresh read the bean from it anew each time.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import callara.client.android.petstar.ui.party.view.DebateItemView;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.webview.FixedWebView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.StringUtils;

public abstract class PartyDebateDetailItem extends WithLoadingViewHeadItem {

    /**
     * Banner carousel, bound again with the bean's banners on every update.
     */
    private AdsView mAdsView;
    private TextView mDebateContent1View;
    private TextView mDebateContent2View;

    private TextView mPartyTitleView;
    private FixedWebView mPartyContentView;
    private DebateItemView mDebateItemView;
    private TextView mPartyStatusView;
    /**
     * Set once the body HTML has been loaded, so later updates do not reload the web view even if
     * the body text changes.
     */
    private boolean isLoadedContent;

    public PartyDebateDetailItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_debate_detail_head_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);

        mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);

        mDebateContent1View = (TextView) itemView.findViewById(R.id.debateContent1);
        mDebateContent2View = (TextView) itemView.findViewById(R.id.debateContent2);

        mPartyTitleView = (TextView) itemView.findViewById(R.id.title);
        mPartyContentView = (FixedWebView) itemView.findViewById(R.id.content);
        mDebateItemView = (DebateItemView) itemView.findViewById(R.id.debate_item_view);
        mPartyStatusView = (TextView) itemView.findViewById(R.id.status);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The loading overlay uses the page_grey_bg color, resolved through the application
        // context.
        getLoadingView().setLoadingViewBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.page_grey_bg));

        mPartyContentView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The body is shown as plain HTML with JavaScript and file access both turned off.
        mPartyContentView.getSettings().setJavaScriptEnabled(false);
        mPartyContentView.getSettings().setAllowFileAccess(false);
        // The web view is neither focusable nor clickable, so it acts only as a display inside the
        // list header.
        mPartyContentView.setFocusable(false);
        mPartyContentView.setFocusableInTouchMode(false);
        mPartyContentView.setClickable(false);

        // One listener is set for the lifetime of the item. It fetches the bean again on every
        // tap, so it always acts on the current data.
        mDebateItemView.setOnSupportListener(new DebateItemView.OnSupportListener() {
            @Override
            public void onSupport(boolean isSupport) {
                PartyDetailBean partyBean = getPartyDetailBean();
                // At least two items are needed; with fewer, or with no bean, a tap does nothing.
                if (partyBean != null && partyBean.items != null && partyBean.items.size() > 1) {
                    PartyDetailItemBean itemBean1 = partyBean.items.get(0);
                    PartyDetailItemBean itemBean2 = partyBean.items.get(1);

                    // The checks run in order. An ended party shows the end toast. Otherwise a
                    // positive supported value means the user has already chosen a side, so only a
                    // toast appears.
                    if (partyBean.isPartyEnd()) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    } else if (partyBean.supported > 0) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_supported));
                    } else {
                        // isSupport picks the type 1 column and otherwise the type 2 column, by
                        // itemType as the columns are laid out. The which argument is the list
                        // index of the chosen bean.
                        if (isSupport != (itemBean1 != null && itemBean1.itemType == 2)) {
                            onClickItem(itemBean1, 0);
                        } else {
                            onClickItem(itemBean2, 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the title "#content#", with grey '#' marks and black content, the same styling as the
     * list cards.
     */
    private void setPartyTitle(TextView textView, String content) {
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xff999999));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(content, 0xff000000));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xff999999));
        textView.setText(replySpanBuild.build());
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();

        PartyDetailBean partyDetailBean = getPartyDetailBean();
        if (partyDetailBean != null) {
            // An empty body leaves the flag false, so a later update that brings a non-empty body
            // still loads it.
            if (!isLoadedContent && !StringUtils.isEmpty(partyDetailBean.body)) {
                isLoadedContent = true;
                // The HTML string is loaded with an empty base URL and empty history URL, as
                // text/html in UTF-8.
                mPartyContentView.loadDataWithBaseURL("", partyDetailBean.body, "text/html", "UTF-8", "");
            }

            mAdsView.bindData(partyDetailBean.banners, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    // Any openType other than 1, 2 or 3 makes the banner tap do nothing.
                    if (adBean.openType == 1) {//web页面
                        PublicWebViewActivity.launch(getCurrentActivity(), adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {//内部链接
                        // For an internal link, the redirectUrl string is passed as a command to
                        // YourPetCommandHandlers, which is built on the current activity.
                        new YourPetCommandHandlers(getCurrentActivity()).executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {//外部链接
                        Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                        // Checking for a handler first avoids the ActivityNotFoundException that
                        // startActivity throws when no app can open the link; a toast is shown
                        // instead.
                        if (IntentUtils.isIntentAvailable(getCurrentActivity(), intent)) {
                            getCurrentActivity().startActivity(intent);
                        } else {
                            ToastUtils.show(getCurrentActivity(), PetStringUtil.getString(R.string.pet_text_714));
                        }
                    }
                }
            });

            setPartyTitle(mPartyTitleView, partyDetailBean.title);
            if (partyDetailBean.items != null && partyDetailBean.items.size() > 1) {
                PartyDetailItemBean itemBean1 = partyDetailBean.items.get(0);
                PartyDetailItemBean itemBean2 = partyDetailBean.items.get(1);
                // If either of the first two items is null, the whole debate section keeps its
                // previous content.
                if (itemBean1 != null && itemBean2 != null) {
                    String debateContent1 = "", debateContent2 = "";
                    float debateNum1 = 0, debateNum2 = 0;
                    // Items are sorted into columns by itemType: type 1 goes to the first column
                    // and type 2 to the second. If both items share a type, the second item
                    // overwrites the first, and other types leave a column empty with a count of
                    // 0. For example, items [type 2 "No" 30, type 1 "Yes" 10] give content1 "Yes",
                    // num1 10, content2 "No" and num2 30.
                    if (itemBean1.itemType == 1) {
                        debateContent1 = itemBean1.content;
                        debateNum1 = itemBean1.count;
                    } else if (itemBean1.itemType == 2) {
                        debateContent2 = itemBean1.content;
                        debateNum2 = itemBean1.count;
                    }
                    if (itemBean2.itemType == 1) {
                        debateContent1 = itemBean2.content;
                        debateNum1 = itemBean2.count;
                    } else if (itemBean2.itemType == 2) {
                        debateContent2 = itemBean2.content;
                        debateNum2 = itemBean2.count;
                    }
                    mDebateContent1View.setText(debateContent1);
                    mDebateContent2View.setText(debateContent2);
                    // The beans shown in the first and second columns, by itemType as above.
                    PartyDetailItemBean leftBean = itemBean1.itemType == 2 ? itemBean2 : itemBean1;
                    PartyDetailItemBean rightBean = leftBean == itemBean1 ? itemBean2 : itemBean1;

                    // supported holds the id of the chosen item, and 0 means no choice. The chosen
                    // side keeps the darker #666666 and the other side is dimmed to #999999. An id
                    // that matches neither side leaves both sides at the default color.
                    if (partyDetailBean.supported != 0) {
                        if (partyDetailBean.supported == leftBean.id) {
                            setDefaultColor(mDebateContent1View);
                            setNoChoiceColor(mDebateContent2View);
                        } else if (partyDetailBean.supported == rightBean.id) {
                            setDefaultColor(mDebateContent2View);
                            setNoChoiceColor(mDebateContent1View);
                        } else {
                            setDefaultColor(mDebateContent1View);
                            setDefaultColor(mDebateContent2View);
                        }
                    } else {
                        setDefaultColor(mDebateContent1View);
                        setDefaultColor(mDebateContent2View);
                    }

                    // Progress stays hidden while the party is open and the user has not chosen.
                    // It appears once the user has supported a side or the party has ended.
                    if (!partyDetailBean.isPartyEnd() && partyDetailBean.supported <= 0) {
                        mDebateItemView.noProgress();
                    } else {
                        // The progress value is the first column's share of all votes. For
                        // example, 10 / (10 + 30) = 0.25.
                        float progress = debateNum1 / (debateNum1 + debateNum2);
                        // The third argument is true when the user picked the first column's side.
                        mDebateItemView.setLeftProgress(progress, partyDetailBean.supported > 0, leftBean.id == partyDetailBean.supported);
                    }
                    // setDarwable receives the ended flag on every update, including when progress
                    // is hidden.
                    mDebateItemView.setDarwable(partyDetailBean.isPartyEnd());
                }
            }

            // The status label is shown only for an ended party and is hidden otherwise, so a
            // recycled header does not keep a stale status.
            if (partyDetailBean.isPartyEnd()) {
                mPartyStatusView.setText(PetStringUtil.getString(R.string.pet_text_933));
                mPartyStatusView.setVisibility(View.VISIBLE);
            } else {
                mPartyStatusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the body web view found in onBindViews; it is null before binding.
     */
    public FixedWebView getWebView() {
        return mPartyContentView;
    }

    private void setDefaultColor(TextView tv) {
        tv.setTextColor(Color.parseColor("#666666"));
    }

    private void setNoChoiceColor(TextView tv) {
        tv.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * Called on every update and on every support tap; a null result skips the refresh or ignores
     * the tap.
     */
    public abstract PartyDetailBean getPartyDetailBean();

    /**
     * The activity used to launch banner targets and to show the no-handler toast.
     */
    public abstract Activity getCurrentActivity();

    /**
     * Receives the chosen side's bean and its index in the items list, either 0 or 1.
     */
    public abstract void onClickItem(PartyDetailItemBean bean, int which);
}
