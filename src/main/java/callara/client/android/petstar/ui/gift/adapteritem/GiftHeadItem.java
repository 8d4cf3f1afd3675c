/*
 * Header of the signed-in user's own gift page. It shows the logged-in account's name, gender
 * icon, level and avatar, the wallet's charm, gold and diamond figures, the received-gift count
 * and up to three top-fan avatars. onBindViews captures the views and onSetViews wires clicks and
 * full-span layout. onUpdateViews pulls fresh data from getWalletInfo, getRankList and
 * getReceiveGiftCount on each refresh. Taps on the two add buttons, the charm value and the fans
 * area go through one shared throttled listener to the abstract click callbacks.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftFansRankBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

public abstract class GiftHeadItem extends WithLoadingViewHeadItem {

    PetstarTextView nicknameView;
    LevelView levelView;
    UserAvatarView iconView;
    FrescoImageView fansThirdView;
    FrescoImageView fansSecondView;
    FrescoImageView fansFirstView;
    TextView charmValueView;
    TextView goldValueView;
    TextView diamondValueView;
    /**
     * Container around the three fan avatars; tapping anywhere in it opens the fans ranking
     * through onClickFansRank.
     */
    View fansLayout;

    TextView goldAddView;
    TextView diamondAddView;
    TextView giftCountView;

    public GiftHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.item_gift_head_layout;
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
        charmValueView = (TextView) itemView.findViewById(R.id.charm_value);
        goldValueView = (TextView) itemView.findViewById(R.id.gold_value);
        diamondValueView = (TextView) itemView.findViewById(R.id.diamond_value);
        goldAddView = (TextView) itemView.findViewById(R.id.gold_add);
        diamondAddView = (TextView) itemView.findViewById(R.id.diamond_add);
        fansLayout = itemView.findViewById(R.id.fans_user_layout);
        giftCountView = (TextView) itemView.findViewById(R.id.gift_count);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // All four clickable views share mOnClickListener, which tells them apart by view id, so
        // each id here must also appear in its switch.
        goldAddView.setOnClickListener(mOnClickListener);
        diamondAddView.setOnClickListener(mOnClickListener);
        fansLayout.setOnClickListener(mOnClickListener);
        charmValueView.setOnClickListener(mOnClickListener);
        // Makes the header span every column of a staggered grid; with no layout params yet the
        // step is skipped.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
        if (lp != null) {
            lp.setFullSpan(true);
            root.setLayoutParams(lp);
        }
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // Both sources may return null: missing wallet data leaves the wallet texts unchanged, and
        // a missing list leaves the fan avatars unchanged.
        UserWalletInfo userWalletInfo = getWalletInfo();
        GiftFansRankListBean giftRankListBean = getRankList();

        // The identity block always describes the logged-in account, not the wallet or rank data,
        // so it still fills in when those are null.
        UserBean user = AccountManager.getInstance().getLoginAccount().makeUserBean();
        nicknameView.setText(user.getDisplayName());
        ViewUtils.setRightDrawable(nicknameView, user.isBoy()?R.drawable.icon_space_boy:R.drawable.icon_space_girl);
        levelView.setLevel(user.level);

        iconView.setImageURI(user.getBigIconUri(), user.isAuthFlag(), user.isAuthFlagSpecial());

        if (userWalletInfo!=null) {
            charmValueView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121), userWalletInfo.charmValue));
            goldValueView.setText(String.valueOf(userWalletInfo.coin));
            diamondValueView.setText(String.valueOf(userWalletInfo.diamond));

            // The gift count is only refreshed together with wallet data, so it keeps its old text
            // while getWalletInfo returns null.
            giftCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2071), getReceiveGiftCount()));
        }

        // With no rank data, nothing is done and avatars made visible by an earlier update stay as
        // they were.
        if (giftRankListBean==null||giftRankListBean.ranks==null) {

        } else {
            // The slot depends on the list size so that the last entry always lands in
            // fansFirstView. With 3 ranks, entries 0, 1 and 2 go to third, second and first. With
            // 2 ranks they go to second and first, and a single rank goes to first. With more than
            // 3 ranks every entry goes to fansFirstView, so the last entry's avatar is the one
            // shown.
            int size = giftRankListBean.ranks.size();
            FrescoImageView fansView;
            for (int i=0; i<giftRankListBean.ranks.size(); i++) {
                GiftFansRankBean rankBean = giftRankListBean.ranks.get(i);
                UserBean userBean = rankBean.user;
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
                // Avatars are only ever switched to visible here; slots the list does not reach
                // keep whatever visibility the layout or an earlier update gave them.
                fansView.setVisibility(View.VISIBLE);
                // rankBean.user is used without a null check, so each rank entry must carry a
                // user.
                fansView.setImageURI(userBean.getBigIconUri());
            }
        }
    }

    /**
     * OnNotFastClickListener filters taps and forwards the rest to onSafeClickNotFast, which maps
     * the view id to the matching abstract callback.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Ids without a case here are ignored, so a new clickable view needs both a listener
            // in onSetViews and a case in this switch.
            switch (v.getId()) {
                case R.id.gold_add:
                    onClickGoldAdd();
                    break;
                case R.id.diamond_add:
                    onClickDiamondAdd();
                    break;
                case R.id.charm_value:
                    onClickCharmValue();
                    break;
                case R.id.fans_user_layout:
                    onClickFansRank();
                    break;
            }
        }
    };

    /**
     * Called when the gold add button is tapped.
     */
    abstract public void onClickGoldAdd();

    abstract public void onClickDiamondAdd();

    abstract public void onClickCharmValue();

    abstract public void onClickFansRank();

    /**
     * Read on every onUpdateViews; a null result leaves the charm, gold, diamond and gift-count
     * texts untouched.
     */
    abstract public UserWalletInfo getWalletInfo();

    /**
     * Its ranks list fills the fan avatars, and its last entry always lands in the first slot.
     */
    abstract public GiftFansRankListBean getRankList();

    /**
     * Number shown in the received-gift text, only read when wallet info is present.
     */
    abstract public int getReceiveGiftCount();
}
