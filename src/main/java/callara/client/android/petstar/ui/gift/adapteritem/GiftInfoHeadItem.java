/*
 * Header of the gift page for a user described by a UserInfoBean, which may be someone other than
 * the logged-in account. It shows that user's formatted name, gender icon, level, avatar and charm
 * value, and up to three top-fan avatars. Views are found in onBindViews, and onSetViews adds the
 * click listener and full-span layout. onUpdateViews reads getUserInfo and getRankList afresh on
 * every refresh. Only the charm value and the fans area are clickable, and each leads to an
 * abstract callback.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.GiftFansRankBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

public abstract class GiftInfoHeadItem extends WithLoadingViewHeadItem {

    PetstarTextView nicknameView;
    LevelView levelView;
    UserAvatarView iconView;
    FrescoImageView fansThirdView;
    FrescoImageView fansSecondView;
    FrescoImageView fansFirstView;
    TextView charmValueView;
    /**
     * Container of the fan avatars; tapping it triggers onClickFansRank.
     */
    View fansLayout;

    /**
     * Looked up with the other views but not read again in this class.
     */
    LinearLayout nicknameLayout;

    public GiftInfoHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.item_gift_info_head_layout;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        nicknameView = (PetstarTextView) itemView.findViewById(R.id.nickname);
        levelView = (LevelView) itemView.findViewById(R.id.level);
        iconView = (UserAvatarView) itemView.findViewById(R.id.icon);
        fansThirdView = (FrescoImageView) itemView.findViewById(R.id.fans_third);
        fansSecondView = (FrescoImageView) itemView.findViewById(R.id.fans_second);
        fansFirstView = (FrescoImageView) itemView.findViewById(R.id.fans_first);
        nicknameLayout = (LinearLayout) itemView.findViewById(R.id.nickname_layout);
        charmValueView = (TextView) itemView.findViewById(R.id.charm_value);
        fansLayout = itemView.findViewById(R.id.fans_user_layout);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Both views share mOnClickListener, which branches on view id.
        fansLayout.setOnClickListener(mOnClickListener);
        charmValueView.setOnClickListener(mOnClickListener);
	    // Asks a staggered-grid parent to give the header the full row width; a root without
	    // layout params yet is left alone.
	    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
	    if (lp != null) {
		    lp.setFullSpan(true);
		    root.setLayoutParams(lp);
	    }
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // Either value may be null; each block below is skipped on its own, keeping the previous
        // texts or avatars.
        UserInfoBean userInfoBean = getUserInfo();
        GiftFansRankListBean giftRankListBean = getRankList();

        if (userInfoBean!=null) {
            UserBean user = userInfoBean.user;
            // The display name is inserted into the pet_text_2094 format string rather than shown
            // bare.
            nicknameView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2094), user.getDisplayName()));
            ViewUtils.setRightDrawable(nicknameView, user.isBoy()?R.drawable.icon_space_boy:R.drawable.icon_space_girl);
            levelView.setLevel(user.level);

            iconView.setImageURI(user.getBigIconUri(), user.isAuthFlag(), user.isAuthFlagSpecial());

            // Charm comes from userInfoBean itself, not from its nested user, and uses the same
            // pet_text_2121 format as the own-profile header.
            charmValueView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121), userInfoBean.charmValue));
        }
        // No rank data means no avatar changes at all, not even hiding old ones.
        if (giftRankListBean==null||giftRankListBean.ranks==null) {

        } else {
            // The mapping depends on the size so that the last entry ends in fansFirstView. For
            // size 3, entries 0, 1 and 2 go to third, second and first. For size 2 they go to
            // second and first, and size 1 goes straight to first. Above 3, every entry goes to
            // fansFirstView and the last one wins.
            int size = giftRankListBean.ranks.size();
            FrescoImageView fansView;
            for (int i=0; i<giftRankListBean.ranks.size(); i++) {
                GiftFansRankBean rankBean = giftRankListBean.ranks.get(i);
                UserBean userBean = rankBean.user;
                // rankBean.user is dereferenced directly, so each rank entry needs a user.
                Uri uriIcon = userBean.getBigIconUri();
                switch (i) {
                    case 0:
                        if (size==3) {
                            fansView = fansThirdView;
                        } else if (size==2) {
                            fansView = fansSecondView;
                        } else {
                            fansView = fansFirstView;
                        }
                        break;
                    case 1:
                        if (size==3) {
                            fansView = fansSecondView;
                        } else {
                            fansView = fansFirstView;
                        }
                        break;
                    case 2:
                        fansView = fansFirstView;
                        break;
                    default:
                        fansView = fansFirstView;
                        break;
                }
                // Only visibility ON is ever set here; slots not reached by the list keep their
                // previous state.
                fansView.setVisibility(View.VISIBLE);
                fansView.setImageURI(uriIcon);
            }
        }
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Any other view id falls through without a callback.
            switch (v.getId()) {
                case R.id.charm_value:
                    onClickCharmValue();
                    break;
                case R.id.fans_user_layout:
                    onClickFansRank();
                    break;
            }
        }
    };

    abstract public void onClickCharmValue();

    abstract public void onClickFansRank();

    /**
     * Source of the profile shown in the header, read on every onUpdateViews; null leaves the
     * identity and charm views unchanged.
     */
    abstract public UserInfoBean getUserInfo();

    abstract public GiftFansRankListBean getRankList();
}
