/*
 * Drives the header of a gift ranking list. It shows the top three users on a podium, a
 * month/total tab pair, the signed-in user's own rank row when it lies beyond 10, and a loading
 * overlay for loading, failure and empty states. The subclass supplies the data
 * (getFirstThreeRankBean, getRankListBean) and the mode: isCharm switches values, colors and icons
 * between charm and pride, and topType picks the tip text. The subclass also receives the click
 * callbacks. onBindViews caches the views, onSetViews wires the listeners and hides the overlay,
 * and onUpdateViews redraws everything from the subclass data on each call.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftRankBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;

import java.util.List;

public abstract class GiftRankHeadItem extends AdapterHeadItem {

    private UserAvatarView secondIconView;
    private UserAvatarView firstIconView;
    private UserAvatarView thirdIconView;
    private TextView secondUserNameView;
    private TextView secondValueView;
    private TextView firstUserNameView;
    private TextView firstValueView;
    private TextView thirdUserNameView;
    private TextView thirdValueView;
    private TextView rankTipView;
    private ImageView rankBackgroundView;

    private TextView monthTopView;
    private TextView totalTopView;


    private View mRankView;
    private View mRankLine;

    private LoadingView mHeadLoadingView;

    /**
     * Maps each podium avatar to the index of its entry in getFirstThreeRankBean: first is 0,
     * second is 1, third is 2.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.first_icon:
                    onClickFirstThree(0);
                    break;
                case R.id.second_icon:
                    onClickFirstThree(1);
                    break;
                case R.id.third_icon:
                    onClickFirstThree(2);
                    break;
            }
        }
    };

    /**
     * The tab highlight is set only here. The tapped tab takes color vi and the other turns grey
     * before the subclass callback runs, and onUpdateViews never resets the colors.
     */
    private View.OnClickListener mOnClickListener2 = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.month_top:
                    monthTopView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    totalTopView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                    onClickMonthTop();
                    break;
                case R.id.total_top:
                    monthTopView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                    totalTopView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    onClickTotalTop();
                    break;
            }
        }
    };

    public GiftRankHeadItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_rank_head_layout;
    }

    /**
     * Every later method reads these fields, so this must run before onSetViews and onUpdateViews.
     */
    @Override
    public void onBindViews(View root) {
        secondIconView = (UserAvatarView) root.findViewById(R.id.second_icon);
        firstIconView = (UserAvatarView) root.findViewById(R.id.first_icon);
        thirdIconView = (UserAvatarView) root.findViewById(R.id.third_icon);
        secondUserNameView = (TextView) root.findViewById(R.id.second_user_name);
        secondValueView = (TextView) root.findViewById(R.id.second_value);
        firstUserNameView = (TextView) root.findViewById(R.id.first_user_name);
        firstValueView = (TextView) root.findViewById(R.id.first_value);
        thirdUserNameView = (TextView) root.findViewById(R.id.third_user_name);
        thirdValueView = (TextView) root.findViewById(R.id.third_value);
        rankTipView = (TextView) root.findViewById(R.id.rank_tip);
        rankBackgroundView = (ImageView) root.findViewById(R.id.rank_background);
        monthTopView = (TextView) root.findViewById(R.id.month_top);
        totalTopView = (TextView) root.findViewById(R.id.total_top);
        mRankView = root.findViewById(R.id.my_rank_layout);
        mRankLine = root.findViewById(R.id.my_rank_line);
        mHeadLoadingView = (LoadingView) root.findViewById(R.id.head_loading_view);
    }

    @Override
    public void onSetViews() {
        // The overlay starts hidden; setLoading, setLoadedFailed and setNoDataView bring it back.
        mHeadLoadingView.setProgressLoadingStyle(true);
        mHeadLoadingView.setLoadingViewBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        mHeadLoadingView.setVisibility(View.GONE);

        // All three avatars share one listener, which tells them apart by view id.
        secondIconView.setOnClickListener(mOnClickListener);
        firstIconView.setOnClickListener(mOnClickListener);
        thirdIconView.setOnClickListener(mOnClickListener);
        monthTopView.setOnClickListener(mOnClickListener2);
        totalTopView.setOnClickListener(mOnClickListener2);

    }

    @Override
    public void onUpdateViews() {
        // Only the first three entries are drawn; extra entries fall through the switch. Null
        // entries, or entries with no user, leave that slot empty.
        List<GiftRankBean> firstThreeBean = getFirstThreeRankBean();
        // getFirstThreeRankBean must not return null, since its size is read below;
        // getRankListBean may return null, which only hides the own-rank row.
        GiftRankListBean giftRankListBean = getRankListBean();
        // Clearing all three slots first means that when the list shrinks, for example from three
        // entries to one, the second and third slots do not keep users from the previous update.
        clearSlot(firstIconView, firstUserNameView, firstValueView);
        clearSlot(secondIconView, secondUserNameView, secondValueView);
        clearSlot(thirdIconView, thirdUserNameView, thirdValueView);
        for (int i = 0; i < firstThreeBean.size(); i++) {
            GiftRankBean fansRankBean = firstThreeBean.get(i);
            if (fansRankBean == null || fansRankBean.user == null) {
                continue;
            }
            switch (i) {
                case 0:
                    firstIconView.setImageURI(fansRankBean.user.getBigIconUri(), fansRankBean.user.isAuthFlag(), fansRankBean.user.isAuthFlagSpecial());
                    firstUserNameView.setText(fansRankBean.user.getDisplayName());
                    updateValue(firstValueView, fansRankBean);
                    break;
                case 1:
                    secondIconView.setImageURI(fansRankBean.user.getBigIconUri(), fansRankBean.user.isAuthFlag(), fansRankBean.user.isAuthFlagSpecial());
                    secondUserNameView.setText(fansRankBean.user.getDisplayName());
                    updateValue(secondValueView, fansRankBean);
                    break;
                case 2:
                    thirdIconView.setImageURI(fansRankBean.user.getBigIconUri(), fansRankBean.user.isAuthFlag(), fansRankBean.user.isAuthFlagSpecial());
                    thirdUserNameView.setText(fansRankBean.user.getDisplayName());
                    updateValue(thirdValueView, fansRankBean);
                    break;
            }
        }

        // isCharm picks the header background and podium artwork, so one subclass serves both the
        // charm and the pride ranking.
        root.setBackgroundResource(isCharm() ? R.drawable.shape_vi_f84577 : R.drawable.shape_vi_f88d23);
        rankBackgroundView.setBackgroundResource(isCharm() ? R.drawable.charm_rank_first_background : R.drawable.pride_rank_first_background);

        // Each value gets a place-specific medal icon on its left, again chosen by isCharm.
        ViewUtils.setLeftDrawable(secondValueView, ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_second_icon : R.drawable.gift_pride_second_icon));
        ViewUtils.setLeftDrawable(firstValueView, ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_first_icon : R.drawable.gift_pride_first_icon));
        ViewUtils.setLeftDrawable(thirdValueView, ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_third_icon : R.drawable.gift_pride_third_icon));

        // Four possible tips. Charm with topType 1 gives top_tip_3, otherwise top_tip_4; pride
        // with topType 1 gives top_tip_1, otherwise top_tip_2. Any topType other than 1 takes the
        // second tip.
        rankTipView.setText(PetStringUtil.getString(isCharm() ? (topType() == 1 ? R.string.top_tip_3 : R.string.top_tip_4) : (topType() == 1 ? R.string.top_tip_1 : R.string.top_tip_2)));

        // The own-rank row appears only when myRank is above 10; rank 11 shows it, while rank 10,
        // lower ranks or a null list bean hide both the row and its divider.
        if (giftRankListBean != null && giftRankListBean.myRank > 10) {
            mRankView.setVisibility(View.VISIBLE);
            mRankLine.setVisibility(View.VISIBLE);

            // These child views are looked up on every update rather than cached in onBindViews.
            TextView myRank = (TextView) mRankView.findViewById(R.id.my_rank);
            UserAvatarView myRankIcon = (UserAvatarView) mRankView.findViewById(R.id.my_rank_icon);
            TextView myName = (TextView) mRankView.findViewById(R.id.my_name);
            TextView myValue = (TextView) mRankView.findViewById(R.id.my_value);
            // The rank label comes from myRankName, not from the numeric myRank.
            myRank.setText(giftRankListBean.myRankName);
            // The login account is dereferenced without a check, so a user must be signed in
            // whenever myRank exceeds 10.
            Account account = AccountManager.getInstance().getLoginAccount();
            myRankIcon.setImageURI(account.getBigIconUri(), account.isAuthFlag(), account.isAuthFlagSpecial());
            myName.setText(AccountManager.getInstance().getLoginAccount().getDisplayName());
            // The same isCharm switch decides whether the user's charm or pride total is shown.
            myValue.setText(String.valueOf(isCharm() ? giftRankListBean.myCharmValue : giftRankListBean.myPrideValue));
            ViewUtils.setRightDrawable(myValue, ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_icon_mine : R.drawable.gift_pride_icon_mine));

            // The month tab label is set only in this branch; otherwise it keeps whatever text it
            // had.
            monthTopView.setText(isCharm() ? R.string.gift_rank_popular : R.string.gift_rank_pride);
        } else {
            mRankView.setVisibility(View.GONE);
            mRankLine.setVisibility(View.GONE);
        }

    }

    /**
     * Resets a podium slot to a blank avatar with both badge flags off and empty name and value
     * texts.
     */
    private void clearSlot(UserAvatarView iconView, TextView nameView, TextView valueView) {
        iconView.setImageURI(null, false, false);
        nameView.setText("");
        valueView.setText("");
    }

    /**
     * Shows charmValue in charm mode and prideValue otherwise.
     */
    private void updateValue(TextView valueView, GiftRankBean bean) {
        valueView.setText(String.valueOf(isCharm() ? bean.charmValue : bean.prideValue));
    }

    /**
     * Each overlay method checks for a null overlay, so it does nothing if called before
     * onBindViews.
     */
    public void setLoading(boolean isLoading){
        if(mHeadLoadingView != null){
            mHeadLoadingView.setVisibility(isLoading?View.VISIBLE:View.GONE);
            mHeadLoadingView.setLoading(isLoading);
        }
    }

    /**
     * The overlay shows the failure tip, and a tap on the failure view calls onClickLoadFailView;
     * a new listener is attached on each call.
     */
    public void setLoadedFailed(String tip){
        if(mHeadLoadingView != null){
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setLoadFailVisible(tip);
            mHeadLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    onClickLoadFailView();
                }
            });
        }
    }

    /**
     * Empty state with the default no_data_icon drawable.
     */
    public void setNoDataView(String noData){
        if(mHeadLoadingView != null){
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(R.drawable.no_data_icon);
            mHeadLoadingView.setNoDataVisible(noData);
        }
    }

    /**
     * Empty state with a drawable chosen by the caller.
     */
    public void setNoDataView(String noData,int imageResId){
        if(mHeadLoadingView != null){
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(imageResId);
            mHeadLoadingView.setNoDataVisible(noData);
        }
    }

    /**
     * True selects charm values, colors and icons; false selects pride.
     */
    public abstract boolean isCharm();

    /**
     * Receives the podium index 0, 1 or 2 of the tapped avatar.
     */
    public abstract void onClickFirstThree(int position);

    public abstract List<GiftRankBean> getFirstThreeRankBean();

    public abstract GiftRankListBean getRankListBean();

    /**
     * Only the value 1 is told apart; it picks the first tip of each pair.
     */
    public abstract int topType();

    public abstract void onClickMonthTop();

    public abstract void onClickTotalTop();

    public abstract void onClickLoadFailView();
}
