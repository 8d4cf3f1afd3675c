/*
 * Renders a card with up to two party entries side by side, taken from the activities list of a
 * PartyListBean. Index 0 fills the left slot, index 1 fills the right slot, and any later entries
 * are ignored. Each slot shows a title framed by '#' marks and a join-count line. A non-fast tap
 * on a slot hands that slot's entry to the abstract onClickItem(PartyMainDetailBean).
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;

import java.util.List;

public abstract class PartyCommonItem extends AdapterItem<PartyListBean> {
    private RelativeLayout leftLayout, rightLayout;
    private TextView leftTitleTextView, leftContentTextView;
    private TextView rightTitleTextView, rightContentTextView;
    /**
     * The most recently bound left and right entries. The click listeners read these fields when
     * the tap happens, so a tap reports the entry bound last, not the entry bound when the
     * listener was attached.
     */
    private PartyMainDetailBean leftData = null, rightData = null;

    @Override
    public int getLayoutResId() {
        return R.layout.party_common_card_layout;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        leftLayout = (RelativeLayout) view.findViewById(R.id.left_layout);
        rightLayout = (RelativeLayout) view.findViewById(R.id.right_layout);
        leftTitleTextView = (TextView) view.findViewById(R.id.left_title);
        leftContentTextView = (TextView) view.findViewById(R.id.left_content);
        rightTitleTextView = (TextView) view.findViewById(R.id.right_title);
        rightContentTextView = (TextView) view.findViewById(R.id.right_content);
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
        // The model is dereferenced without a check, so it must not be null.
        bindData(model.activities);
    }

    public void bindData(List<PartyMainDetailBean> data) {
        // Both slots are hidden first, so a recycled card that receives fewer entries does not
        // keep showing a stale slot.
        rightLayout.setVisibility(View.GONE);
        leftLayout.setVisibility(View.GONE);
        if (data == null || data.isEmpty())//无数据
            return;
        // The left slot is shown even when entry 0 or its targetObject is null. In that case its
        // title, count and listener keep their earlier values.
        leftLayout.setVisibility(View.VISIBLE);
        leftData = data.get(0);
        if (leftData != null) {
            final PartyCardCommonBean leftTargetData = leftData.targetObject;
            if (leftTargetData != null) {
                setTitle(leftTitleTextView, leftTargetData.title);
                // The party_involvement_discussion_count format string receives the target's
                // joinCount as its only argument.
                leftContentTextView.setText(String.format(PetStringUtil.getString(R.string.party_involvement_discussion_count), leftTargetData.joinCount));
                leftLayout.setOnClickListener(new OnNotFastCommonClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        onClickItem(leftData);
                    }
                });
            }
        }


        // The right slot appears only for a second entry. With exactly one entry the card shows
        // the left slot alone.
        if (data.size() > 1) {
            rightLayout.setVisibility(View.VISIBLE);
            rightData = data.get(1);
            if (rightData != null) {
                final PartyCardCommonBean rightTargetData = rightData.targetObject;
                if (rightTargetData != null) {
                    setTitle(rightTitleTextView, rightTargetData.title);
                    rightContentTextView.setText(String.format(PetStringUtil.getString(R.string.party_involvement_discussion_count), rightTargetData.joinCount));
                    rightLayout.setOnClickListener(new OnNotFastCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            onClickItem(rightData);
                        }
                    });
                }
            }
        }

    }

    /**
     * Builds the styled title "#content#", with the two '#' marks in opaque grey (0xff999999) and
     * the content in opaque black (0xff000000).
     */
    private void setTitle(TextView textView, String content) {
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xff999999));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(content, 0xff000000));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("#", 0xff999999));
        textView.setText(replySpanBuild.build());
    }

    /**
     * Receives the entry of the tapped slot, either leftData or rightData.
     */
    public abstract void onClickItem(PartyMainDetailBean bean);
}
