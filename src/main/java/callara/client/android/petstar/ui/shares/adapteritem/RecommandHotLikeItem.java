/*
 * Binds one recommendation row that shows up to four square thumbnails from a MomentsRecomdBean's
 * shares list under its tag name, plus a "more" entry. onBindViews looks up the four fixed slots
 * once and attaches a single shared click listener. onUpdateViews then fills or hides each slot
 * from the current model on every bind. Taps on a thumbnail or on the more area go through that
 * listener to onClickMore or onClickIcon, which concrete subclasses must supply; taps on the row
 * as a whole do nothing.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.http.bean.MomentsRecomdBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class RecommandHotLikeItem extends AdapterItem<MomentsRecomdBean> {
    private TextView tvTag;
    private View more;
    private TextView tvMore;
    /**
     * Parallel arrays indexed by slot 0 to 3: slot i pairs icons[i], videoFlags[i] and the
     * container rllayouts[i], and both the update loop and the listener rely on that shared index.
     */
    private FrescoImageView[] icons = new FrescoImageView[4];
    private ImageView[] videoFlags = new ImageView[4];
    private FrameLayout[] rllayouts = new FrameLayout[4];

    @Override
    public int getLayoutResId() {
        return R.layout.item_moment_recom_hot_like;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        tvTag = (TextView) view.findViewById(R.id.tv_tag);
        more = view.findViewById(R.id.more);
        View layoutMore = view.findViewById(R.id.layout_more);
        tvMore = (TextView) view.findViewById(R.id.tv_more);
        // The colour is looked up again in onUpdateViews, so every bind re-reads the SkinManager
        // value, falling back to the bundled colour resource.
        tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt", R.color.skin_bg_recommend_more_txt));

        icons[0] = (FrescoImageView) view.findViewById(R.id.icon1);
        icons[1] = (FrescoImageView) view.findViewById(R.id.icon2);
        icons[2] = (FrescoImageView) view.findViewById(R.id.icon3);
        icons[3] = (FrescoImageView) view.findViewById(R.id.icon4);
        videoFlags[0] = (ImageView) view.findViewById(R.id.video_flag1);
        videoFlags[1] = (ImageView) view.findViewById(R.id.video_flag2);
        videoFlags[2] = (ImageView) view.findViewById(R.id.video_flag3);
        videoFlags[3] = (ImageView) view.findViewById(R.id.video_flag4);
        rllayouts[0] = (FrameLayout) view.findViewById(R.id.rl_layout1);
        rllayouts[1] = (FrameLayout) view.findViewById(R.id.rl_layout2);
        rllayouts[2] = (FrameLayout) view.findViewById(R.id.rl_layout3);
        rllayouts[3] = (FrameLayout) view.findViewById(R.id.rl_layout4);
        // All five targets share one listener, which tells the icons apart by object identity and
        // the more area by view id.
        icons[0].setOnClickListener(mOnClickListener);
        icons[1].setOnClickListener(mOnClickListener);
        icons[2].setOnClickListener(mOnClickListener);
        icons[3].setOnClickListener(mOnClickListener);
        layoutMore.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(MomentsRecomdBean model, int position) {
        super.onUpdateViews(model, position);

        tvTag.setText(model.tagName);
        tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt", R.color.skin_bg_recommend_more_txt));

        List<ShareBean> shareBeanList = model.shares;
        // A null or empty list hides every tile and "more" before returning, so a recycled row
        // does not show another model's images.
        if (shareBeanList == null || shareBeanList.isEmpty()) {
            for (int i = 0; i < 4; i++) {
                rllayouts[i].setVisibility(View.INVISIBLE);
            }
            more.setVisibility(View.GONE);
            return;
        }

        // Only the first four shares are shown. For example, with two shares slots 0 and 1 are
        // filled and slots 2 and 3 are hidden, while six shares fill all four and ignore the rest.
        for (int i = 0; i < 4; i++) {
            if (i < shareBeanList.size()) {
                rllayouts[i].setVisibility(View.VISIBLE);
                ShareBean shareBean = shareBeanList.get(i);
                // Each filled slot resets its video badge, so a recycled slot never keeps the
                // badge from an earlier bind.
                videoFlags[i].setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);
                icons[i].setAspectRatio(1.0f);
                icons[i].setImageURI(UriUtils.parseUri(shareBean.getSmallImageUrl()));
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the filled tiles
                // stay in their grid positions.
                rllayouts[i].setVisibility(View.INVISIBLE);

            }
        }
        // More is shown only when at least four shares exist: three shares hide it, while four or
        // more show it.
        if (shareBeanList.size() < 4) {
            more.setVisibility(View.GONE);
        } else {

            more.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built by a field initializer, so it already exists when onBindViews attaches it. It reads
     * model when the tap happens, not when the view is bound.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.layout_more) {
                // The same four-share threshold as the visibility rule, so a tap on layout_more
                // does nothing while "more" is hidden.
                if (model.shares != null && model.shares.size() >= 4) {
                    onClickMore();
                }
            } else if (v == icons[0]) {
                onClickIcon(model, 0);
            } else if (v == icons[1]) {
                onClickIcon(model, 1);
            } else if (v == icons[2]) {
                onClickIcon(model, 2);
            } else if (v == icons[3]) {
                onClickIcon(model, 3);
            }
        }
    };

    public abstract void onClickMore();

    public abstract void onClickIcon(MomentsRecomdBean bean, int position);

    /**
     * Left empty, so the row itself has no click or long-click action; only the tiles and the more
     * area respond.
     */
    @Override
    public void onClickItem(MomentsRecomdBean model, int position) {

    }

    @Override
    public void onLongClickItem(MomentsRecomdBean model, int position) {

    }
}
