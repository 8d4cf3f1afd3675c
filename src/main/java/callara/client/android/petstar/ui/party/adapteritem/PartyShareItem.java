/*
 * Renders a party share card: a banner with the title and join count of the first activity, plus
 * up to four thumbnail slots for its shares, each with a video marker. onBindViews fills three
 * parallel four-element arrays indexed by slot. onUpdateViews hands the activity list to bindData,
 * which resets all slots and then either stops at the first missing piece of data or fills slots
 * in order. Card and thumbnail taps go to two abstract callbacks.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class PartyShareItem extends AdapterItem<PartyListBean> {
    private LinearLayout mRootView;
    private FrescoImageView mBannerBackground;
    private TextView mTitle;
    private TextView mContent;
    /**
     * These are parallel arrays indexed by slot 0–3. A slot's container, image and video flag
     * share one index.
     */
    private ImageView[] videoFlag = new ImageView[4];
    private FrescoImageView[] icons = new FrescoImageView[4];
    private RelativeLayout[] rlLayouts = new RelativeLayout[4];

    @Override
    public int getLayoutResId() {
        return R.layout.party_share_card_layout;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);

        mRootView = (LinearLayout) view.findViewById(R.id.root_layout);
        mBannerBackground = (FrescoImageView) view.findViewById(R.id.banner_bg);
        mTitle = (TextView) view.findViewById(R.id.title);
        mContent = (TextView) view.findViewById(R.id.content);

        icons[0] = (FrescoImageView) view.findViewById(R.id.icon1);
        icons[1] = (FrescoImageView) view.findViewById(R.id.icon2);
        icons[2] = (FrescoImageView) view.findViewById(R.id.icon3);
        icons[3] = (FrescoImageView) view.findViewById(R.id.icon4);

        videoFlag[0] = (ImageView) view.findViewById(R.id.video_flag1);
        videoFlag[1] = (ImageView) view.findViewById(R.id.video_flag2);
        videoFlag[2] = (ImageView) view.findViewById(R.id.video_flag3);
        videoFlag[3] = (ImageView) view.findViewById(R.id.video_flag4);

        rlLayouts[0] = (RelativeLayout) view.findViewById(R.id.rl_layout1);
        rlLayouts[1] = (RelativeLayout) view.findViewById(R.id.rl_layout2);
        rlLayouts[2] = (RelativeLayout) view.findViewById(R.id.rl_layout3);
        rlLayouts[3] = (RelativeLayout) view.findViewById(R.id.rl_layout4);
    }

    @Override
    public void onUpdateViews(PartyListBean model, int position) {
        super.onUpdateViews(model, position);
        bindData(model.activities);
    }

    public void bindData(List<PartyMainDetailBean> data) {
        // Every slot is made INVISIBLE, which keeps its space in the layout, and loses its click
        // listener before new data is applied.
        for (int i = 0; i < 4; i++) {
            rlLayouts[i].setVisibility(View.INVISIBLE);
            rlLayouts[i].setOnClickListener(null);
        }
        // Empty or null data returns after the slots are reset, so a recycled card shows no old
        // thumbnails.
        if (data == null || data.isEmpty())
            return;
        // Only the first activity in the list is displayed; later entries are ignored.
        final PartyMainDetailBean bean = data.get(0);
        if (bean == null)
            return;
        final PartyCardCommonBean shareBean = bean.targetObject;
        if (shareBean == null)
            return;
        // The header is filled before the shares check, so an activity with no shares still shows
        // its banner, title and count, just without thumbnails.
        setHeadView(bean, shareBean);
        if (shareBean.shares == null || shareBean.shares.isEmpty())
            return;
        // Fills slots in list order, capped at four. Six shares fill slots 0–3; two shares fill
        // 0–1 and leave 2–3 invisible. A null entry leaves its own slot invisible instead of
        // shifting later shares left.
        for (int i = 0; i < shareBean.shares.size() && i < 4; i++) {
            final ShareBean info = shareBean.shares.get(i);
            if (info == null)
                continue;
            rlLayouts[i].setVisibility(View.VISIBLE);
            loadImage(icons[i], videoFlag[i], info);
            // A new listener per slot captures this iteration's final bean and info, so each
            // thumbnail reports its own share.
            rlLayouts[i].setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickItem(bean, info);
                }
            });
        }
    }

    private void setHeadView(final PartyMainDetailBean bean, PartyCardCommonBean shareBean) {
        // The banner URL always goes through getWebPPicUrl, with no check for an http prefix.
        mBannerBackground.setAspectRatio(4.0f);
        mBannerBackground.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(shareBean.icon)));
        mTitle.setText(shareBean.title);
        // The join count is formatted into the party_join_count template.
        mContent.setText(String.format(PetStringUtil.getString(R.string.party_join_count),shareBean.joinCount));
        mRootView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickRootView(bean);
            }
        });

    }

    private void loadImage(FrescoImageView icon, View videoFlagView, ShareBean bean) {
        // Set on every load because slots are reused between binds. GONE hides the marker for
        // shares that are not videos.
        videoFlagView.setVisibility(bean.isVideo() ? View.VISIBLE : View.GONE);
        icon.setAspectRatio(1.0f);
        icon.setImageURI(UriUtils.parseUri(bean.getSmallImageUrl()));
    }

    /**
     * The position-based click from the base class is left empty. Thumbnail taps use the
     * two-argument overload instead.
     */
    @Override
    public void onClickItem(PartyListBean partyListBean, int position) {

    }

    /**
     * Called when the card's root layout is tapped, with the activity shown in the header.
     */
    public abstract void onClickRootView(PartyMainDetailBean bean);

    public abstract void onClickItem(PartyMainDetailBean bean, ShareBean info);

    @Override
    public void onLongClickItem(PartyListBean partyListBean, int position) {

    }

}
