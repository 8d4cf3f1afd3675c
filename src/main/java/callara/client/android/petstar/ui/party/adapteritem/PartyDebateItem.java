/*
 * List card for a debate party. It takes the first entry of the PartyListBean's activities and
 * shows its title, the two opposing sides, support colors and a vote progress bar. A tap on the
 * card goes to onClickRootView. A support or oppose tap on the DebateItemView goes to onClickItem
 * with the party id, the chosen item, its list index and the item's current position. Columns are
 * assigned by itemType, as in the detail header, and leftIndex records which list index ended up
 * in the left column.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.party.view.DebateItemView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

public abstract class PartyDebateItem extends AdapterItem<PartyListBean> {
    /**
     * The whole card view, kept so that bindData can attach the card-level click.
     */
    private View rootView;
    private TextView mTitle;
    private TextView mLeftContent;
    private TextView mRightContent;
    private DebateItemView mDebateItemView;

    @Override
    public int getLayoutResId() {
        return R.layout.party_dabate_card_layout;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);

        rootView = itemView;
        mTitle = (TextView) itemView.findViewById(R.id.title);
        mLeftContent = (TextView) itemView.findViewById(R.id.debateContent1);
        mRightContent = (TextView) itemView.findViewById(R.id.debateContent2);
        mDebateItemView = (DebateItemView) itemView.findViewById(R.id.debate_item_view);
    }

    @Override
    public void onClickItem(PartyListBean model, int position) {
    }

    @Override
    public void onLongClickItem(PartyListBean model, int position) {

    }

    @Override
    public void onUpdateViews(PartyListBean model, int position) {
        super.onUpdateViews(model, position);
        bindData(model.activities, position);
    }

    public void bindData(List<PartyMainDetailBean> data, final int position) {
        // Any early return here leaves the card showing the previous row's title, sides and
        // listeners.
        if (data == null || data.isEmpty())//无数据
            return;
        final PartyMainDetailBean bean = data.get(0);
        if (bean == null)
            return;
        final PartyCardCommonBean dabateBean = bean.targetObject;
        if (dabateBean == null)
            return;
        setTitle(mTitle, dabateBean.title);

        // A new listener is set on every bind, so it captures the current entry.
        rootView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickRootView(bean);
            }
        });

        //把dabate bean生成左右两边的赞成和否
        setDabateItemView(dabateBean, bean);
    }

    private void setDabateItemView(final PartyCardCommonBean dabateBean, final PartyMainDetailBean bean) {
        // With fewer than two items, the sides, colors, progress and support listener are all left
        // as they were.
        if (dabateBean.items != null && dabateBean.items.size() > 1) {
            String debateContent1 = "", debateContent2 = "";
            float debateNum1 = 0, debateNum2 = 0;
            String debateImage1 = "", debateImage2 = "";
            // The list index (0 or 1) of the item shown in the left column. For [type 1, type 2]
            // it stays 0. For [type 2, type 1] it is set to 1 by the first item and kept at 1 by
            // the second, so the left column shows items[1].
            int leftIndex = 0;
            final PartyDetailItemBean itemBean1 = dabateBean.items.get(0);
            if (itemBean1 != null) {
                if (itemBean1.itemType == 1) {
                    debateContent1 = itemBean1.content;
                    debateNum1 = itemBean1.count;
                    debateImage1 = itemBean1.icon;
                } else if (itemBean1.itemType == 2) {
                    leftIndex = 1;
                    debateContent2 = itemBean1.content;
                    debateNum2 = itemBean1.count;
                    debateImage2 = itemBean1.icon;
                }
            }
            final PartyDetailItemBean itemBean2 = dabateBean.items.get(1);
            if (itemBean2 != null) {
                if (itemBean2.itemType == 1) {
                    leftIndex = 1;
                    debateContent1 = itemBean2.content;
                    debateNum1 = itemBean2.count;
                    debateImage1 = itemBean2.icon;
                } else if (itemBean2.itemType == 2) {
                    leftIndex = 0;
                    debateContent2 = itemBean2.content;
                    debateNum2 = itemBean2.count;
                    debateImage2 = itemBean2.icon;
                }
            }

            mLeftContent.setText(debateContent1);
            mRightContent.setText(debateContent2);

            // supported is the chosen item's id, and 0 means no choice. It is compared with the id
            // of the left item, then with the id of the right item, which are picked through
            // leftIndex.
            if (dabateBean.supported != 0) {
                if (dabateBean.supported == (leftIndex == 0 ? itemBean1 : itemBean2).id) {
                    setDefaultColor(mLeftContent);
                    setNoChoiceColor(mRightContent);
                } else if (dabateBean.supported == (leftIndex == 0 ? itemBean2 : itemBean1).id) {
                    setDefaultColor(mRightContent);
                    setNoChoiceColor(mLeftContent);
                } else {
                    setDefaultColor(mLeftContent);
                    setDefaultColor(mRightContent);
                }
            } else {
                setDefaultColor(mLeftContent);
                setDefaultColor(mRightContent);
            }

            // Progress is hidden until the user has chosen a side or the party has ended.
            if (!dabateBean.isPartyEnd() && dabateBean.supported <= 0) {
                mDebateItemView.noProgress();
            } else {
                // For example, with 10 votes for the left side and 30 for the right, progress is
                // 10 / 40 = 0.25.
                float progress = debateNum1 / (debateNum1 + debateNum2);
                // The last argument is true when the chosen id belongs to the item in the left
                // column.
                mDebateItemView.setLeftProgress(progress, dabateBean.supported > 0, dabateBean.supported == (leftIndex == 0 ? itemBean1 : itemBean2).id);
            }

            mDebateItemView.setDarwable(dabateBean.isPartyEnd());
            // leftIndex is reassigned above, so Java will not let the anonymous listener capture
            // it; this final copy is captured instead.
            final int leftWhich = leftIndex;

            mDebateItemView.setOnSupportListener(new DebateItemView.OnSupportListener() {
                @Override
                public void onSupport(boolean isSupport) {
                    if (dabateBean.isPartyEnd()) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    } else if (dabateBean.supported > 0) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_supported));
                    } else {
                        if (isSupport) {
                            // A support tap sends the left item and its index. An oppose tap sends
                            // the other item with the index 1 - leftWhich. For example, with
                            // leftWhich 1, support sends itemBean2 with 1, and oppose sends
                            // itemBean1 with 0. The position is read from the AdapterItem field at
                            // the time of the tap.
                            onClickItem(dabateBean.id, leftWhich == 0 ? itemBean1 : itemBean2, leftWhich, PartyDebateItem.this.position);
                        } else {
                            onClickItem(dabateBean.id, leftWhich == 0 ? itemBean2 : itemBean1, 1 - leftWhich, PartyDebateItem.this.position);
                        }
                    }
                }
            });

        }
    }

    private void setDefaultColor(TextView tv) {
        tv.setTextColor(Color.parseColor("#666666"));
    }

    private void setNoChoiceColor(TextView tv) {
        tv.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * Builds the title "#content#", with grey '#' marks around black content.
     */
    private void setTitle(TextView textView, String content) {
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xff999999));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(content, 0xff000000));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xff999999));
        textView.setText(replySpanBuild.build());
    }

    /**
     * Receives the first activity entry when the card itself is tapped.
     */
    public abstract void onClickRootView(PartyMainDetailBean bean);

    /**
     * Receives the debate's id, the chosen item, that item's index in the items list (0 or 1), and
     * the item's adapter position.
     */
    public abstract void onClickItem(long id, PartyDetailItemBean bean, int which, int position);
}
