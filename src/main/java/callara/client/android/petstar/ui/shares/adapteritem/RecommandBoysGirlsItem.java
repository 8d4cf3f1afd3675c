/*
 * Shows a recommendation row with a tag title and up to four user avatars, plus a "more" entry
 * when the list holds four or more users. onBindViews collects the four icon and frame views into
 * arrays indexed 0 to 3, and onUpdateViews fills slot i from the i-th user in model.userBeans. One
 * throttled listener serves the four icons and the "more" layout and reads the row's model at tap
 * time. A subclass decides what a tap on an avatar or on "more" does through onClickIcon and
 * onClickMore.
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

public abstract class RecommandBoysGirlsItem extends AdapterItem<MomentsRecomdBean> {

    /**
     * Parallel fixed-size arrays: icons[i] and layouts[i] belong to the same slot, and the size 4
     * matches the loops and the tap dispatch below.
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
        // Recolours the "more" text through SkinManager on every bind, passing both the skin key
        // and the default colour resource.
        tvMore.setTextColor(SkinManager.getInstance().getColor("skin_bg_recommend_more_txt",R.color.skin_bg_recommend_more_txt));
        tvTag.setText(model.tagName);
        List<UserBean> recommendBeanList = model.userBeans;

        // A null or empty list hides every slot and the "more" view.
        if (recommendBeanList!=null && !recommendBeanList.isEmpty()) {
            // Slots past the list size are made INVISIBLE rather than GONE, so they keep their
            // space and the shown avatars stay in fixed places. With 2 users, slots 0 and 1 show
            // and slots 2 and 3 are blank; users past the fourth are not shown.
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

            // The "more" view shows only with 4 or more users, the same bound the tap handler
            // checks.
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
                // Re-checks the list at tap time, so a tap on the "more" layout does nothing with
                // a null list or fewer than 4 users, even though that layout keeps its listener.
                if (model.userBeans != null && model.userBeans.size() >= 4) {
                    onClickMore(model);
                }
            } else {
                // Finds the tapped icon by identity in the icons array and passes its slot index,
                // which is also the user's index in model.userBeans.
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
     * position here is the slot index 0 to 3, not the adapter position of the row.
     */
    public abstract void onClickIcon(MomentsRecomdBean model, int position);

    public abstract void onClickMore(MomentsRecomdBean model);
}
