/*
 * Shows a recommendation row with a tag title and up to four share thumbnails from model.shares,
 * each with a video flag, plus a "more" entry when there are at least four shares. onBindViews
 * gathers the thumbnails, video flags and frames into three arrays indexed by slot, and
 * onUpdateViews fills slot i from the share at index i. One throttled listener covers the four
 * thumbnails and the "more" layout and reads the row's model at tap time. A subclass reacts to
 * those taps through onClickIcon and onClickMore.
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

public abstract class RecommandCommonItem extends AdapterItem<MomentsRecomdBean> {

    /**
     * Three parallel arrays: icons[i], videoFlags[i] and rllayouts[i] form slot i, and all loops
     * and the tap dispatch assume 4 slots.
     */
    private FrescoImageView[] icons = new FrescoImageView[4];
    private ImageView[] videoFlags = new ImageView[4];
    private FrameLayout[] rllayouts = new FrameLayout[4];
    private View more;
    private TextView tvTag;
    private TextView tvMore;

    @Override
    public int getLayoutResId() {
        return R.layout.item_moment_recommend;
    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
        more = convertView.findViewById(R.id.more);
        View layoutMore = convertView.findViewById(R.id.layout_more);
        tvMore = (TextView) convertView.findViewById(R.id.tv_more);
        icons[0] = (FrescoImageView) convertView.findViewById(R.id.icon1);
        icons[1] = (FrescoImageView) convertView.findViewById(R.id.icon2);
        icons[2] = (FrescoImageView) convertView.findViewById(R.id.icon3);
        icons[3] = (FrescoImageView) convertView.findViewById(R.id.icon4);
        videoFlags[0] = (ImageView) convertView.findViewById(R.id.video_flag1);
        videoFlags[1] = (ImageView) convertView.findViewById(R.id.video_flag2);
        videoFlags[2] = (ImageView) convertView.findViewById(R.id.video_flag3);
        videoFlags[3] = (ImageView) convertView.findViewById(R.id.video_flag4);
        rllayouts[0] = (FrameLayout) convertView.findViewById(R.id.rl_layout1);
        rllayouts[1] = (FrameLayout) convertView.findViewById(R.id.rl_layout2);
        rllayouts[2] = (FrameLayout) convertView.findViewById(R.id.rl_layout3);
        rllayouts[3] = (FrameLayout) convertView.findViewById(R.id.rl_layout4);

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
        // Recolours the "more" text through SkinManager on each bind, passing the skin key and the
        // default colour resource.
        tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt",R.color.skin_bg_recommend_more_txt));
        List<ShareBean> shareBeanList = model.shares;
        // A null or empty share list hides every slot and the "more" view.
        if (shareBeanList!=null && !shareBeanList.isEmpty()) {
            // Slots past the list size become INVISIBLE rather than GONE, so the shown thumbnails
            // keep fixed places. With 1 share, only slot 0 shows; shares past the fourth are not
            // shown.
            for (int i = 0; i < 4; i++) {
                if (i < shareBeanList.size()) {
                    rllayouts[i].setVisibility(View.VISIBLE);

                    ShareBean shareBean = shareBeanList.get(i);
                    // The video flag is set for each filled slot, so a recycled slot shows it only
                    // when the share at that index is a video.
                    videoFlags[i].setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);
                    icons[i].setAspectRatio(1);
                    // The share's small image URL is parsed to a Uri before loading, and the
                    // square aspect ratio keeps every thumbnail the same shape.
                    icons[i].setImageURI(UriUtils.parseUri(shareBean.getSmallImageUrl()));
                } else {
                    rllayouts[i].setVisibility(View.INVISIBLE);
                }
            }

            // "more" is shown only for 4 or more shares, the same bound the tap handler checks.
            if (shareBeanList.size() < 4) {
                more.setVisibility(View.GONE);
            } else {
                more.setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                rllayouts[i].setVisibility(View.INVISIBLE);
            }
            more.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickItem(MomentsRecomdBean model, int position) {

    }

    @Override
    public void onLongClickItem(MomentsRecomdBean model, int position) {

    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.layout_more) {
                // The share count is checked again at tap time, so a tap on the "more" layout does
                // nothing for a null list or fewer than 4 shares.
                if (model.shares != null && model.shares.size() >= 4) {
                    onClickMore(model);
                }
            } else {
                // Matches the tapped thumbnail by identity in the icons array and reports its
                // slot, which is also the share's index in model.shares.
                if (v == icons[0]) {
                    onClickIcon(model, 0);
                } else if (v == icons[1]) {
                onClickIcon(model, 1);
            } else if (v == icons[2]) {
                onClickIcon(model, 2);
            } else if (v == icons[3]) {
                onClickIcon(model, 3);
            }
            }
        }
    };

    /**
     * position is the tapped slot, 0 to 3, not the row's adapter position.
     */
    public abstract void onClickIcon(MomentsRecomdBean model, int position);

    public abstract void onClickMore(MomentsRecomdBean model);
}
