/*
 * Fills a recommendation row with a tag title and up to four user avatars taken from
 * model.userBeans, and shows a "more" entry once four or more users are present. onBindViews
 * stores the four icons and their frames in arrays by slot, and onUpdateViews fills slot i from
 * the user at index i. A single throttled listener handles the icons and the "more" layout,
 * reading the row's model when the tap arrives. The subclass receives those taps through
 * onClickIcon and onClickMore.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.MomentsRecomdBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.List;

public abstract class RecommandCharmItem extends AdapterItem<MomentsRecomdBean> {

    /**
     * icons and layouts are indexed together by slot 0 to 3; every loop and the tap dispatch
     * assume exactly 4 slots.
     */
    private FrescoImageView[] icons = new FrescoImageView[4];
    private FrameLayout[] layouts = new FrameLayout[4];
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
        layoutMore.setOnClickListener(mOnClickListener);
        tvMore = (TextView) convertView.findViewById(R.id.tv_more);
        icons[0] = (FrescoImageView) convertView.findViewById(R.id.icon1);
        icons[1] = (FrescoImageView) convertView.findViewById(R.id.icon2);
        icons[2] = (FrescoImageView) convertView.findViewById(R.id.icon3);
        icons[3] = (FrescoImageView) convertView.findViewById(R.id.icon4);
        layouts[0] = (FrameLayout) convertView.findViewById(R.id.rl_layout1);
        layouts[1] = (FrameLayout) convertView.findViewById(R.id.rl_layout2);
        layouts[2] = (FrameLayout) convertView.findViewById(R.id.rl_layout3);
        layouts[3] = (FrameLayout) convertView.findViewById(R.id.rl_layout4);
        icons[0].setOnClickListener(mOnClickListener);
        icons[1].setOnClickListener(mOnClickListener);
        icons[2].setOnClickListener(mOnClickListener);
        icons[3].setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(MomentsRecomdBean model, int position) {
        super.onUpdateViews(model, position);
        // The "more" text colour is fetched from SkinManager on each bind, given the skin key and
        // the default colour resource.
        tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt",R.color.skin_bg_recommend_more_txt));
        tvTag.setText(model.tagName);
        List<UserBean> recommendBeanList = model.userBeans;

        // When userBeans is null or empty, every slot and the "more" entry of the recycled view
        // are hidden.
        if (recommendBeanList!=null && !recommendBeanList.isEmpty()) {
            // Empty slots become INVISIBLE, not GONE, so the remaining avatars keep their places.
            // With 3 users, slots 0 to 2 show and slot 3 is blank; any user past the fourth is
            // left out.
            for (int i = 0; i < 4; i++) {
                if (i < recommendBeanList.size()) {
                    layouts[i].setVisibility(View.VISIBLE);

                    UserBean userBean = recommendBeanList.get(i);
                    icons[i].setAspectRatio(1);
                    icons[i].setImageURI(userBean.getBigIconUri());
                } else {
                    layouts[i].setVisibility(View.INVISIBLE);
                }
            }

            // "more" is shown at a size of 4 or above, the same bound the tap handler uses.
            if (recommendBeanList.size() < 4) {
                more.setVisibility(View.GONE);
            } else {
                more.setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                layouts[i].setVisibility(View.INVISIBLE);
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
                // The size is checked again at tap time, so the "more" layout's tap is ignored for
                // a null list or fewer than 4 users.
                if (model.userBeans != null && model.userBeans.size() >= 4) {
                    onClickMore(model);
                }
            } else {
                // Compares the tapped view with each array entry by identity and reports its slot,
                // which equals the user's index in model.userBeans.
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
