/*
 * Backs a user profile list that shows one of three tabs at a time in a single RecyclerView: a
 * grid of shares, a list of pets, or a profile-info card. getCount and getItemViewType derive the
 * rows from mTabType and the current data: position 0 takes its type from the base adapter,
 * position 1 is a pinned tab bar, then come the tab's content or a single loading/empty row, plus
 * a footer row when the viewed user is not the logged-in user. The host activity pushes data in
 * through setData, addData, deleteData, setUserInfoBean and setUserGiftList, reports per-tab load
 * states through the notifyLoadingStateChange methods, and receives tab clicks through
 * OnSharesAdapterListener. setOnSharesAdapterListener must run before any holder is created,
 * because it supplies the inflater and the activity reference the holders use. Nested holders bind
 * themselves from the adapter's shared fields and open the share, pet, gift and add screens on
 * click.
 */
package callara.client.android.petstar.ui.person;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.OccupationController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.gift.GiftReceiveActivity;
import callara.client.android.petstar.ui.gift.MyGiftActivity;
import callara.client.android.petstar.ui.person.me.EditAffectiveActivity;
import callara.client.android.petstar.ui.person.me.EditHoroscopeActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.shares.ShareListDetailActivity;
import callara.client.android.uilibrary.drawable.SelectDrawable;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltozoomview.RecyclerViewHeaderAdapter;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UserSpaceInfoAdapter extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType and read by onCreateContentView; TYPE_EMPTY has no
     * branch of its own there, so it gets a LoadingViewHolder through the final else.
     */
    public static final int TYPE_HEAD = 2;
    public static final int TYPE_SHARE = 3;
    public static final int TYPE_PET = 4;
    public static final int TYPE_INFO = 5;
    public static final int TYPE_EMPTY = 6;
    public static final int TYPE_FOOT = 7;

    /**
     * Weak reference to the host activity, set by setOnSharesAdapterListener; get() returns null
     * once the activity has been collected.
     */
    private WeakReference<UserSpaceActivity> mPetstarActivity;
    /**
     * Null until setOnSharesAdapterListener runs; onCreateContentView inflates every layout-based
     * row with it.
     */
    private LayoutInflater mLayoutInflater;
    private WeakReference<OnSharesAdapterListener> mOnSharesAdapterListener;
    private List<ShareBean> mShareBeans;
    /**
     * Keyed by tab index (0 shares, 1 pets, 2 info), not by view type, with values compared in
     * refreshStateUI against UserSpaceActivity's LOAD_STATUS constants.
     */
    private HashMap<Integer, Integer> mLoadStateMap = new HashMap<>();
    private UserInfoBean mUserInfoBean;
    /**
     * Preview list of gifts; the total shown beside it is kept separately in mUserGiftCount, so
     * the total can exceed this list's size.
     */
    private List<GiftBean> mUserGifts;
    private int mUserGiftCount;
    // 0: shares tab, 1: pets tab, 2: info tab
    private int mTabType = 0;

    public UserSpaceInfoAdapter(Context context) {
        super(context);
    }

    /**
     * The parameter named type holds a tab index, 0, 1 or 2, as passed by the three notify methods
     * below.
     */
    private void setLoadStatus(int type, int loadStatus) {
        mLoadStateMap.put(type, loadStatus);
    }

    /**
     * Stores the info tab's state every time but rebuilds the list only when that tab is showing;
     * a hidden tab's state takes effect on the next switch, whose notifyDataSetChanged rebinds the
     * loading row. The pets and shares variants follow the same pattern.
     */
    public void notifyLoadingStateChangeOnInfo(int state) {
        setLoadStatus(2, state);
        if (mTabType == 2) {
            notifyDataSetChanged();
        }
    }

    public void notifyLoadingStateChangeOnPet(int state) {
        setLoadStatus(1, state);
        if (mTabType == 1) {
            notifyDataSetChanged();
        }
    }

    public void notifyLoadingStateChangeOnShare(int state) {
        setLoadStatus(0, state);
        if (mTabType == 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Must be called before the RecyclerView creates any holder: onCreateContentView needs the
     * inflater and UserInfoViewHolder's constructor calls mPetstarActivity.get(). Both the
     * activity and the listener are held weakly.
     */
    public void setOnSharesAdapterListener(UserSpaceActivity petstarActivity, OnSharesAdapterListener listener) {
        mPetstarActivity = new WeakReference<UserSpaceActivity>(petstarActivity);
        mLayoutInflater = LayoutInflater.from(petstarActivity);
        mOnSharesAdapterListener = new WeakReference<OnSharesAdapterListener>(listener);
    }

    /**
     * Each switch only changes mTabType and rebuilds the list; getCount and getItemViewType then
     * derive a new row layout from the same data.
     */
    public void switchToShares() {
        setTabType(0);
        notifyDataSetChanged();
    }

    public void switchToPets() {
        setTabType(1);
        notifyDataSetChanged();
    }

    public void switchToInfo() {
        setTabType(2);
        notifyDataSetChanged();
    }

    /**
     * isEmpty and dataSize look only at shares, whatever tab is showing.
     */
    public boolean isEmpty() {
        return mShareBeans == null || mShareBeans.isEmpty();
    }

    public int dataSize() {
        return mShareBeans != null ? mShareBeans.size() : 0;
    }

    /**
     * Triggers no rebind; the new profile shows only after the next notifyDataSetChanged, for
     * example from a switch method.
     */
    public void setUserInfoBean(UserInfoBean userInfoBean) {
        mUserInfoBean = userInfoBean;
    }

    /**
     * Copies gifts into a new ArrayList, whose constructor throws on a null list, so gifts must
     * not be null; like setUserInfoBean this triggers no rebind.
     */
    public void setUserGiftList(List<GiftBean> gifts, int giftCount) {
        mUserGifts = new ArrayList<>(gifts);
        mUserGiftCount = giftCount;
    }

    private void setTabType(int type) {
        mTabType = type;
    }

    /**
     * Replaces the shares with a fresh LinkedList copy, so later changes to the caller's list do
     * not reach the adapter; null becomes an empty list, which makes the shares tab show its empty
     * row.
     */
    public void setData(List<ShareBean> shares) {
        if (shares == null) {
            mShareBeans = new LinkedList<ShareBean>();
        } else {
            mShareBeans = new LinkedList<ShareBean>(shares);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends by building a new list from the old one plus the new items and swapping the
     * reference; a null or empty page still triggers a rebind but adds nothing.
     */
    public void addData(List<ShareBean> shares) {
        List<ShareBean> newShares;
        if (mShareBeans == null) {
            newShares = new LinkedList<ShareBean>();
        } else {
            newShares = new LinkedList<>(mShareBeans);
        }
        if (shares != null && !shares.isEmpty()) {
            newShares.addAll(shares);
        }
        mShareBeans = newShares;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mTabType == 0) {
            if (mShareBeans == null) {
                count = 0;
            } else {
                count = mShareBeans.size();
            }
        } else {
            // Pets and info share this branch; only the pets tab reads a size, so the info tab
            // keeps count 0 and always yields 2 rows, or 3 on another user's profile.
            if (mUserInfoBean == null || mUserInfoBean.pets == null) {
                count = 0;
            } else if (mTabType == 1) {
                count = mUserInfoBean.pets.size();
            }
        }
        // max(1, count) keeps one row for the empty/loading cell when there is no content, so an
        // empty tab still gives 2 rows before the footer.
        count = Math.max(1, count) + 1;
        // The footer row is added only for another user's profile; a null bean adds none.
        if (mUserInfoBean != null && !mUserInfoBean.isMe()) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
            if (position == 0) {
                type = super.getItemViewType(position);
            } else if (position == 1) {
                type = TYPE_HEAD;
            } else if (mUserInfoBean != null && !mUserInfoBean.isMe() && position == getCount()) {
                type = TYPE_FOOT;
            } else {
                // && binds tighter than ||, so each clause pairs one tab with its own emptiness
                // test.
                if ((mShareBeans == null || mShareBeans.isEmpty()) && mTabType == 0
                        || (mUserInfoBean == null && mTabType == 2)
                        || (mUserInfoBean == null || mUserInfoBean.pets == null || mUserInfoBean.pets.isEmpty()) && mTabType == 1) {//加载状态
                    type = TYPE_EMPTY;
                } else {
                    if (mTabType == 0) {
                        type = TYPE_SHARE;
                    } else if (mTabType == 1) {
                        type = TYPE_PET;
                    } else {
                        type = TYPE_INFO;
                    }
                }
            }
        return type;
    }

    /**
     * Maps position p to list index p-1; a position outside the list makes LinkedList.get throw
     * IndexOutOfBoundsException.
     */
    public ShareBean getShareItem(int position) {
        return mShareBeans == null ? null : mShareBeans.get(position - 1);
    }

    /**
     * Uses the same p-1 mapping as getShareItem and returns null whenever pets are absent or
     * empty.
     */
    public PetBean getPetItem(int position) {
        return mUserInfoBean != null && mUserInfoBean.pets != null && !mUserInfoBean.pets.isEmpty() ?
                mUserInfoBean.pets.get(position - 1) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
            if (viewType == TYPE_HEAD) {
                View convertView = mLayoutInflater.inflate(R.layout.other_space_stiky_item, parent, false);
                viewHolder = new PinnedHolder(convertView);
            } else if (viewType == TYPE_SHARE) {
                View convertView = mLayoutInflater.inflate(R.layout.other_share_grid_item, parent, false);
                ShareViewHolder shareViewHolder = new ShareViewHolder(convertView);
                // Makes the share thumbnail a square a quarter of the screen width wide, e.g.
                // 270x270 px on a 1080 px screen.
                shareViewHolder.icon1.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getContext()) / 4
                        , ScreenUtils.getScreenWidth(getContext())/4));
                shareViewHolder.itemView.setTag("item");
                // The layout params and tag live on the views themselves, so the holder built here
                // over the same convertView still carries them.
                shareViewHolder = new ShareViewHolder(convertView);
                viewHolder = shareViewHolder;
            } else if (viewType == TYPE_PET) {
                View convertView = mLayoutInflater.inflate(R.layout.other_pet_list_item, parent, false);
                viewHolder = new PetViewHolder(convertView);
            } else if (viewType == TYPE_INFO) {
                View convertView = mLayoutInflater.inflate(R.layout.other_userinfo_item, parent, false);
                viewHolder = new UserInfoViewHolder(convertView);
            } else if (viewType == TYPE_FOOT) {
                View convertView = mLayoutInflater.inflate(R.layout.user_info_empty_item, parent, false);
                viewHolder = new FootViewHolder(convertView);
            } else {
                LoadingView loadingView = new LoadingView(getContext());
            viewHolder = new LoadingViewHolder(loadingView);
        }
        return viewHolder;
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PinnedHolder) {
                ((PinnedHolder) holder).refreshState();
            } else if (holder instanceof ShareViewHolder) {
                ((ShareViewHolder) holder).bindData(position);
            } else if (holder instanceof PetViewHolder) {
                ((PetViewHolder) holder).bindData(position);
            } else if (holder instanceof UserInfoViewHolder) {
                ((UserInfoViewHolder) holder).bindData();
            } else if (holder instanceof LoadingViewHolder) {
                ((LoadingViewHolder) holder).refreshStateUI();
            }
    }

    /**
     * Snapshot of every share id in list order, handed to the detail screen; mShareBeans must be
     * non-null here or size() throws.
     */
    public long[] getShareIds() {
        long[] shareIds = new long[mShareBeans.size()];
        for (int i = 0; i < shareIds.length; i += 1) {
            shareIds[i] = mShareBeans.get(i).id;
        }
        return shareIds;
    }

    /**
     * Removes only the first share whose id matches, working on a fresh copy that then replaces
     * the list; with no match the list is unchanged but still rebinds.
     */
    public void deleteData(ShareBean shareBean) {
        List<ShareBean> newShares;
        if (mShareBeans == null) {
            newShares = new LinkedList<ShareBean>();
        } else {
            newShares = new LinkedList<>(mShareBeans);
        }
        Iterator<ShareBean> newShareBeanIterator = newShares.iterator();
        while (newShareBeanIterator.hasNext()) {
            ShareBean item = newShareBeanIterator.next();
            if (item.id == shareBean.id) {
                newShareBeanIterator.remove();
                break;
            }
        }
        mShareBeans = newShares;
        notifyDataSetChanged();
    }

    /**
     * The tab bar's clicks only call these methods; the adapter itself changes mTabType only
     * through switchToShares, switchToPets and switchToInfo.
     */
    public interface OnSharesAdapterListener {
        void onClickShares();
        void onClickPets();
        void onClickInfo();
    }

    /**
     * Tab bar row; each click goes through OnNotFastClickListener and checks both the weak
     * reference and its target, so a collected listener makes the click do nothing.
     */
    public class PinnedHolder extends RecyclerView.ViewHolder {
        private View tabSharesView;
        private View tabPetsView;
        private View tabInfoView;

        public PinnedHolder(View itemView) {
            super(itemView);

            tabSharesView = itemView.findViewById(R.id.tab_shares_layout);
            tabPetsView = itemView.findViewById(R.id.tab_pets_layout);
            tabInfoView = itemView.findViewById(R.id.tab_info_layout);

            tabSharesView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mOnSharesAdapterListener != null && mOnSharesAdapterListener.get() != null) {
                        mOnSharesAdapterListener.get().onClickShares();
                    }
                }
            });
            tabPetsView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mOnSharesAdapterListener != null && mOnSharesAdapterListener.get() != null) {
                        mOnSharesAdapterListener.get().onClickPets();
                    }
                }
            });
            tabInfoView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mOnSharesAdapterListener != null && mOnSharesAdapterListener.get() != null) {
                        mOnSharesAdapterListener.get().onClickInfo();
                    }
                }
            });
            // Full span makes this row stretch across every column of a StaggeredGridLayoutManager
            // instead of taking one cell; share rows do not set it and so fill the grid columns.
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }

        /**
         * Marks exactly one tab background as selected from mTabType; it runs on every bind, so
         * the bar follows a switch once notifyDataSetChanged rebinds it.
         */
        public void refreshState() {
            SelectDrawable.selectView(tabSharesView.findViewById(R.id.tab_shares_bg), mTabType == 0);
            SelectDrawable.selectView(tabPetsView.findViewById(R.id.tab_pets_bg), mTabType == 1);
            SelectDrawable.selectView(tabInfoView.findViewById(R.id.tab_info_bg), mTabType == 2);
        }
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {
        public FrescoImageView icon1;
        public ImageView play1;
        public ShareViewHolder(View itemView) {
            super(itemView);
            icon1 = (FrescoImageView) itemView.findViewById(R.id.icon1);
            play1 = (ImageView) itemView.findViewById(R.id.play1);
        }

        /**
         * Loads the small image and shows the play icon only for videos; the click handler
         * captures this bind's position.
         */
        public void bindData(final int position) {
            final ShareBean shareBean = getShareItem(position);
            icon1.setImageURI(UriUtils.parseUri(shareBean.getSmallImageUrl()));
            play1.setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // position - 1 is the same index getShareItem used, so the detail screen opens
                    // at this share within the full id array.
                    ShareListDetailActivity.launch(mPetstarActivity.get(), getShareIds(), position - 1);
                    // Another user's space logs one statistics event; one's own space, or a
                    // missing bean, logs the other.
                    if (mUserInfoBean != null &&
                            !mUserInfoBean.isMe()) {//统计
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.USER_SPACE_SHARE_DETAIL));
                    } else {
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_SPACE_SHARE_DETAIL));
                    }
                }
            });

        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }
    }

    private class PetViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup loadStatusLayout;
        public ViewGroup loadDataLayout;
        public FrescoImageView icon;
        public TextView name;
        public TextView age;
        public RoundLetterView type;

        public PetViewHolder(View itemView) {
            super(itemView);
            loadStatusLayout = (ViewGroup) itemView.findViewById(R.id.load_status_layout);
            loadDataLayout = (ViewGroup) itemView.findViewById(R.id.load_data_layout);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.nickname);
            age = (TextView) itemView.findViewById(R.id.age);
            type = (RoundLetterView) itemView.findViewById(R.id.type);

            // Caps the pet name width at screen width minus 100dp, e.g. 1080 - 300 = 780 px on a
            // 1080 px screen at density 3.
            name.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 100));

            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }

        /**
         * Switches the row from its status layout to its data layout on every bind; getPetItem
         * returns null when pets are missing, so this depends on getItemViewType choosing TYPE_PET
         * only for a non-empty pet list.
         */
        public void bindData(int position) {
            loadStatusLayout.setVisibility(View.GONE);
            loadDataLayout.setVisibility(View.VISIBLE);
            final PetBean pet = getPetItem(position);

            icon.setImageURI(pet.getBigIconUri());
            name.setText(pet.name);
            ViewUtils.setRightDrawable(name, pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
            age.setText(PetTimeUtils.getPetAge(pet.birthday));

            // The breed name shows whenever a breed exists, but its colors are applied only while
            // the activity is alive, since parsing goes through the activity's UI module.
            if (pet.breed != null) {
                type.setTitleText(pet.breed.name);
                if (mPetstarActivity.get() != null) {
                    type.setBackgroundColor(mPetstarActivity.get().getUIModule().parseColor(pet.breed.color));
                    type.setTitleColor(mPetstarActivity.get().getUIModule().parseColor(pet.breed.color));
                }
            }
            itemView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Opens the pet space only if the profile, its user and the activity are all
                    // present; otherwise the click does nothing.
                    if (mUserInfoBean != null && mUserInfoBean.user != null
                            && mPetstarActivity.get() != null) {
                        PetSpaceActivity.launch(mPetstarActivity.get(), pet.id, mUserInfoBean.user.uid, mUserInfoBean.user);
                        if (!mUserInfoBean.isMe()) {//统计
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.USER_SPACE_PET_INFO));
                        }
                    }
                }
            });
        }
    }

    private class UserInfoViewHolder extends RecyclerView.ViewHolder {
        public View authenticationLayout;
        public View petNumLayout;
        public View moreSpaceView;
        public View moreLineView;
        public View nickNameLayout;
        public View genderLayout;
        public View ageLayout;
        public View cityLayout;
        public View generalLocationLayout;
        public View horoscopeLayout;
        public View affectiveLayout;
        public View occupationLayout;
        public View interestLayout;
        public View likePetsLayout;
        public View feedPetYearLayout;
        public TextView authenticationView;
        public TextView petNum;
        public TextView nickName;
        public TextView gender;
        public TextView ageView;
        public TextView city;
        public TextView generalLocation;
        public TextView horoscopeView;
        public TextView affectiveView;
        public TextView occupationView;
        public TextView interest;
        public TextView likePets;
        public TextView feedPetYear;
        public boolean hasMoreInfo = false;
        public View giftLayout;
        public TextView userGiftCount;

        public UserInfoViewHolder(View itemView) {
            super(itemView);
            authenticationLayout = itemView.findViewById(R.id.authentication_layout);
            ageLayout = itemView.findViewById(R.id.age_layout);
            affectiveLayout = itemView.findViewById(R.id.affective_layout);
            occupationLayout = itemView.findViewById(R.id.occupation_layout);
            horoscopeLayout = itemView.findViewById(R.id.horoscope_layout);
            generalLocationLayout = itemView.findViewById(R.id.general_location_layout);
            interestLayout = itemView.findViewById(R.id.interest_layout);
            likePetsLayout = itemView.findViewById(R.id.like_pets_layout);
            feedPetYearLayout = itemView.findViewById(R.id.pet_feed_year_layout);
            moreLineView = itemView.findViewById(R.id.more_line);
            moreSpaceView = itemView.findViewById(R.id.more_space);
            cityLayout = itemView.findViewById(R.id.city_layout);

            authenticationView = (TextView) itemView.findViewById(R.id.authentication);
            // Uses the activity rather than getContext(), so the activity must still be alive when
            // this holder is created; the text is capped at screen width minus 120dp.
            authenticationView.setMaxWidth(ScreenUtils.getScreenWidth(mPetstarActivity.get()) - ScreenUtils.dp2px(mPetstarActivity.get(), 120));
            petNum = (TextView) itemView.findViewById(R.id.pet_number);
            nickName = (TextView) itemView.findViewById(R.id.nickname);
            gender = (TextView) itemView.findViewById(R.id.gender);
            ageView = (TextView) itemView.findViewById(R.id.age);
            city = (TextView) itemView.findViewById(R.id.location);
            affectiveView = (TextView) itemView.findViewById(R.id.affective);
            occupationView = (TextView) itemView.findViewById(R.id.occupation);
            horoscopeView = (TextView) itemView.findViewById(R.id.horoscope);
            generalLocation = (TextView) itemView.findViewById(R.id.general_location);
            interest = (TextView) itemView.findViewById(R.id.interest);
            likePets = (TextView) itemView.findViewById(R.id.like_pets);
            feedPetYear = (TextView) itemView.findViewById(R.id.pet_feed_year);
            giftLayout = itemView.findViewById(R.id.gift_layout);
            userGiftCount = (TextView) itemView.findViewById(R.id.user_gift_count);

            nickName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 80));

            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);

            giftLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mUserInfoBean != null) {
                        // Compares the logged-in account's uid with the profile's uid: equal opens
                        // one's own gift screen, otherwise the received-gifts screen for that uid.
                        if (mPetstarActivity.get().getLoginAccount().getUid() == mUserInfoBean.user.uid) {
                            MyGiftActivity.launch(mPetstarActivity.get());
                        } else {
                            GiftReceiveActivity.launch(mPetstarActivity.get(), mUserInfoBean.user.uid);
                        }
                    }
                }
            });
        }

        /**
         * Fills each profile field and hides any row whose value is missing or out of range, all
         * of which needs the bean and its user; the gift section afterwards runs even without
         * them.
         */
        public void bindData() {
            if (mUserInfoBean != null && mUserInfoBean.user != null) {
                if (TextUtils.isEmpty(mUserInfoBean.authExplain)) {
                    authenticationLayout.setVisibility(View.GONE);
                } else {
                    authenticationView.setText(mUserInfoBean.authExplain);
                    authenticationLayout.setVisibility(View.VISIBLE);
                }

                // The pet number row shows the user's uid as text.
                petNum.setText(""+mUserInfoBean.user.uid);
                nickName.setText(mUserInfoBean.user.nickName);
                gender.setText(mUserInfoBean.user.isBoy() ? PetStringUtil.getString(R.string.pet_text_938) : PetStringUtil.getString(R.string.pet_text_225));

                // A zero or negative age hides the row instead of showing it.
                int age = PetTimeUtils.getUserAge(mUserInfoBean.user.birthday);
                if (age <= 0) {
                    ageLayout.setVisibility(View.GONE);
                } else {
                    ageView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812), age));
                    ageLayout.setVisibility(View.VISIBLE);
                }
                // The city row needs both a non-empty name and a positive id.
                if (TextUtils.isEmpty(mUserInfoBean.user.cityName) || mUserInfoBean.user.cityId <= 0) {
                    cityLayout.setVisibility(View.GONE);
                } else {
                    city.setText(mUserInfoBean.user.cityName);
                    cityLayout.setVisibility(View.VISIBLE);
                }
                // affective is 1-based: value 3 maps to index 2 of sAffectiveStr. Zero, values
                // past the array, and value 7 (index 6) all hide the row.
                int affectivePosown = mUserInfoBean.affective - 1;
                if (affectivePosown >= 0 && affectivePosown < EditAffectiveActivity.sAffectiveStr.length && affectivePosown != 6) {
                    affectiveView.setText(EditAffectiveActivity.sAffectiveStr[affectivePosown]);
                    affectiveLayout.setVisibility(View.VISIBLE);
                } else {
                    affectiveLayout.setVisibility(View.GONE);
                }
                // horoscope is also 1-based: value 1 shows sHoroscopeStr[0]; 0 or anything past
                // the array hides the row.
                int posown = mUserInfoBean.horoscope - 1;
                if (posown >= 0 && posown < EditHoroscopeActivity.sHoroscopeStr.length) {
                    horoscopeView.setText(EditHoroscopeActivity.sHoroscopeStr[posown]);
                    horoscopeLayout.setVisibility(View.VISIBLE);
                } else {
                    horoscopeLayout.setVisibility(View.GONE);
                }

                int occupationId = mUserInfoBean.occupation;
                // The occupation lookup is asynchronous, so its callbacks write into this captured
                // holder whenever they arrive: success shows the name localized for the logged-in
                // account, an error hides the row.
                final UserInfoViewHolder holder = this;
                OccupationController.getInstance().getOccupationById(AccountManager.getInstance().getLoginAccount(), occupationId, new Listener<OccupationBean>() {

                    @Override
                    public void onNext(Controller controller, OccupationBean result) {
                        super.onNext(controller, result);
                        holder.occupationView.setText(LanguageUtil.setNameByLanguage(AccountManager.getInstance().getLoginAccount(), result));
                        holder.occupationLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        holder.occupationLayout.setVisibility(View.GONE);
                    }
                });

                if (TextUtils.isEmpty(mUserInfoBean.haunts)) {
                    generalLocationLayout.setVisibility(View.GONE);
                } else {
                    // hasMoreInfo is only ever set to true in this method, so once a bind has set
                    // it, later binds of this holder keep it true.
                    hasMoreInfo = true;
                    generalLocation.setText(mUserInfoBean.haunts);
                    generalLocationLayout.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(mUserInfoBean.interest)) {
                    interestLayout.setVisibility(View.GONE);
                } else {
                    hasMoreInfo = true;
                    interest.setText(mUserInfoBean.interest);
                    interestLayout.setVisibility(View.VISIBLE);
                }
                if (mUserInfoBean.wantBreeds == null || mUserInfoBean.wantBreeds.isEmpty()) {
                    likePetsLayout.setVisibility(View.GONE);
                } else {
                    hasMoreInfo = true;
                    // Joins breed names with commas and no spaces, e.g. breeds A, B and C give
                    // "A,B,C".
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mUserInfoBean.wantBreeds.size(); i += 1) {
                        sb.append(mUserInfoBean.wantBreeds.get(i).name);
                        if (i < mUserInfoBean.wantBreeds.size() - 1) {
                            sb.append(",");
                        }
                    }
                    likePets.setText(sb);
                    likePetsLayout.setVisibility(View.VISIBLE);
                }

                if (mUserInfoBean.petLife <= 0) {
                    feedPetYearLayout.setVisibility(View.GONE);
                } else {
                    hasMoreInfo = true;
                    // petLife counts months: 12 or more shows whole years by integer division (30
                    // gives 2), fewer shows the months themselves.
                    int month = mUserInfoBean.petLife;
                    String week;
                    if (month >= 12) {
                        week = String.format(PetStringUtil.getString(R.string.pet_text_1189), month / 12);
                    } else {
                        week = String.format(PetStringUtil.getString(R.string.pet_text_1127), month);
                    }
                    feedPetYear.setText(week);
                    feedPetYearLayout.setVisibility(View.VISIBLE);
                }
                // Exactly one of the spacer and the divider line is visible, chosen by whether any
                // optional field was shown.
                moreSpaceView.setVisibility(hasMoreInfo ? View.VISIBLE : View.GONE);
                moreLineView.setVisibility(!hasMoreInfo ? View.VISIBLE : View.GONE);
            }

            // The gift preview shows only when at least one gift exists; its count text uses
            // mUserGiftCount, not the list size.
            if(mUserGifts != null && !mUserGifts.isEmpty()){
                giftLayout.setVisibility(View.VISIBLE);
                userGiftCount.setText(
                        String.format(
                                PetStringUtil.getString(R.string.pet_text_2180),
                                mUserGiftCount));
                // Looks up views gift_1 to gift_4 by name at runtime, so at most four icons show;
                // with two gifts, gift_1 and gift_2 get images and gift_3 and gift_4 are hidden.
                for(int i=0; i<4; i++){
                    int id = getContext().getResources().getIdentifier("gift_" + (i+1), "id", getContext().getPackageName());
                    FrescoImageView giftIcon = (FrescoImageView)giftLayout.findViewById(id);
                    if(mUserGifts.size() > i){
                        giftIcon.setImageURI(UriUtils.parseUri(mUserGifts.get(i).icon));
                    }else{
                        giftIcon.setVisibility(View.GONE);
                    }
                }
            }else{
                giftLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Single full-span row for a tab with nothing to list; its height is the screen height minus
     * 306dp, e.g. 1920 - 918 = 1002 px at density 3.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.dp2px(getContext(), 306));
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }

        public void refreshStateUI() {
            // Nothing changes until a state has been reported for the current tab.
            Integer loadState = mLoadStateMap.get(mTabType);
            if (loadState != null) {
                LoadingView loadingView = (LoadingView) itemView;
                // This uses the same null guard on the bean and its user as bindData.
                boolean isMe = mUserInfoBean != null && mUserInfoBean.user != null && mUserInfoBean.user.uid == AccountManager.getInstance().getLoginAccount().getUid();
                // Each known state sets the LoadingView's content; any other value leaves the view
                // as it was.
                if (loadState == UserSpaceActivity.LOAD_STATUS_LOADING) {
                    loadingView.setLoading(PetStringUtil.getString(R.string.loading));
                } else if (loadState == UserSpaceActivity.LOAD_STATUS_NODATA) {
                    String tips = "";
                    // Only the shares and pets tabs set a drawable and, on one's own profile, an
                    // action button; the info tab goes straight to setNoDataVisible.
                    if (mTabType == 0) {
                        loadingView.setNoDataDrawable(R.drawable.no_data_icon);
                        if (isMe) {
                            tips  = PetStringUtil.getString(R.string.pet_text_77);
                        } else {
                            tips = PetStringUtil.getString(R.string.he_had_never_publish_any_share);
                        }
                        if (isMe) {
                            //添加分享
                            loadingView.setNoDataButtonVisible(PetStringUtil.getString(R.string.pet_text_465)
                                    , 0xff507daf, R.drawable.corners_507daf_stroke_bg);
                            loadingView.setOnNoDataViewListener(new LoadingView.OnLoadingViewClickNoDataListener() {
                                @Override
                                public void onClickNoData() {
                                    // The add-share button opens the hover menu only when
                                    // InterceptUtils.interceptAvatar() returns false.
                                    if (!InterceptUtils.interceptAvatar()) {
                                        mPetstarActivity.get().showHover();
                                    }
                                }
                            });
                        }
                    } else if (mTabType == 1) {
                        tips = isMe ? PetStringUtil.getString(R.string.you_had_never_add_any_pet) : PetStringUtil.getString(R.string.he_had_never_add_any_pet);
                        loadingView.setNoDataDrawable(R.drawable.no_data_icon);
                        if (isMe) {//添加宠物
                            loadingView.setNoDataButtonVisible(PetStringUtil.getString(R.string.pet_text_482)
                                    , 0xff507daf, R.drawable.corners_507daf_stroke_bg);
                            loadingView.setOnNoDataViewListener(new LoadingView.OnLoadingViewClickNoDataListener() {
                                @Override
                                public void onClickNoData() {
                                    // On one's own empty pets tab the button opens the add-pet
                                    // screen.
                                    AddPetActivity.launch(mPetstarActivity.get());
                                }
                            });
                        }
                    }
                    loadingView.setNoDataVisible(tips);
                } else if (loadState == UserSpaceActivity.LOAD_STATUS_FAIL) {
                    loadingView.setLoadFailVisible(PetStringUtil.getString(R.string.load_fail));
                    loadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            // The retry reads mTabType when clicked, not when bound: the shares
                            // tab calls refreshSharesData, the other two tabs call refreshData.
                            if (mTabType == 0) {
                                mPetstarActivity.get().refreshSharesData();
                            } else {
                                mPetstarActivity.get().refreshData();
                            }
                        }
                    });
                }
            }
        }
    }
}
