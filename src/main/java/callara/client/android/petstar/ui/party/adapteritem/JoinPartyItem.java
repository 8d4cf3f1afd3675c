/*
 * Binds one row of a list of joined parties. onBindViews caches the row's views from
 * party_join_list_item, and onUpdateViews then fills the avatar, title, content, formatted join
 * time and a type label from a JoinListBean. Both click hooks are empty, so taps and long taps on
 * the row do nothing here.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.JoinListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class JoinPartyItem extends AdapterItem<JoinListBean> {

    /**
     * Public view references filled in onBindViews; onUpdateViews dereferences them, so binding
     * must run first.
     */
    public FrescoImageView mIcon;
    public TextView mTitle, mContent;
    public TextView mTime, mFlag;

    @Override
    public int getLayoutResId() {
        return R.layout.party_join_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mIcon = (FrescoImageView) root.findViewById(R.id.image);
        mTitle = (TextView) root.findViewById(R.id.title);
        mContent = (TextView) root.findViewById(R.id.content);

        mTime = (TextView) root.findViewById(R.id.time);

        mFlag = (TextView) root.findViewById(R.id.flag);
    }

    @Override
    public void onClickItem(JoinListBean model, int position) {

    }

    @Override
    public void onLongClickItem(JoinListBean model, int position) {

    }

    @Override
    public void onUpdateViews(JoinListBean model, int position) {
        super.onUpdateViews(model, position);
        // A null model changes nothing, so a recycled row keeps whatever the previous bean put on
        // screen.
        if (model != null) {
            String avatar = model.icon;
            if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
                avatar = ImageDisplayer.getWebP160PicUrl(avatar);
            }
            mIcon.setImageURI(UriUtils.parseUri(avatar));
            mTitle.setText(model.title);
            mContent.setText(model.content);
            // The raw joinTime value is turned into display text by PetTimeUtils.timeFormat.
            mTime.setText(PetTimeUtils.timeFormat(model.joinTime));

            // The label is chosen last, from bean.type, after the shared text fields are set.
            setTypeContent(model);
        }
    }

    /**
     * The share and text types share the topic flag. For any other type the flag text is not reset,
     * so a recycled row keeps its previous label.
     */
    private void setTypeContent(JoinListBean bean) {
        if (bean.type == JoinListBean.TYPE_WEEKLY) {
            mFlag.setText(PetStringUtil.getString(R.string.party_weekly));
        } else if (bean.type == JoinListBean.TYPE_SHARE || bean.type == JoinListBean.TYPE_TEXT) {
//            topic_debate
            mFlag.setText(PetStringUtil.getString(R.string.party_topic));
        } else if (bean.type == JoinListBean.TYPE_VOTE) {
            mFlag.setText(PetStringUtil.getString(R.string.party_vote));
        } else if (bean.type == JoinListBean.TYPE_DEBATE) {
            mFlag.setText(PetStringUtil.getString(R.string.party_debate));
        }
    }
}
