/*
 * Shows recommended users' shares as a swipeable card stack and records an ignore or a like for
 * each card that leaves the stack. onSafeCreate builds the views and the card listener.
 * onSafePostCreate then sizes the cards, requests the first page and registers on the common event
 * bus. loadData appends each page to mRecommendUserBeans, the list that backs CardStackAdapter,
 * and the discarded callback fetches the next page when few cards remain. A result from the filter
 * screen clears everything and reloads from page 1. The event-bus handlers patch user fields in
 * place. onSafeRelease cancels the pending request and unregisters.
 */
package callara.client.android.petstar.ui.shares;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.RecommendUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetRecommendUserBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ShowStatisticEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.cardstack.CardStack;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindFriendsActivity extends PetstarActivity {
    /**
     * Sent to the filter screen from the title bar and matched in onSafeActivityResult to pick up
     * the chosen filter values.
     */
    private final static int REQUEST_CODE_FILTER_FRIEND = 10001;

    /**
     * Height-to-width threshold for the card aspect ratio. A 1920x1080 screen gives 1.7778, which
     * is not below it, so the ratio stays 1.0. A 1280x800 screen gives 1.6, so initRatio sets 1.1.
     */
    private final static float RIGHT_RATION = 1.777f;

    private LoadingView loadingView;

    private CardStack mCardStack;

    private CardStackAdapter mCardAdapter;

    private TextView tvFindTip;

    private ImageView btnLike;
    private ImageView btnUnlike;

    private AnimatorSet likeAnimatorSet;
    private AnimatorSet ignoreAnimatorSet;

    /**
     * Page to request next. initData resets it to 1, and onNext advances it only when a page comes
     * back non-empty, so an empty page is requested again on the next load.
     */
    private int mPageNextNo = 1;
    /**
     * True from onStart until onNext or onError. discarded reads it to avoid starting a second
     * load and to decide whether to show the loading view once every card has gone.
     */
    private boolean isLoading = false;

    /**
     * The request in flight. loadData cancels it before issuing a new one and onSafeRelease
     * cancels it on exit, so at most one page request is pending.
     */
    private Controller mLastController;
    /**
     * The same list instance is handed to CardStackAdapter. Because ArrayAdapter works on the list
     * it is given, addAll plus notifyDataSetChanged is enough to add cards, and clearing either
     * the list or the adapter empties both.
     */
    private List<RecommendUserBean> mRecommendUserBeans = new ArrayList<>();

    /**
     * Stays 0 until initRatio runs; getImageAlpha and getImageScale return their defaults while it
     * is 0.
     */
    private int mScreenWidth = 0;
    private float mAspectRatio = 1.0f;

    /**
     * Filter values sent with every page request. They start at 0 and change only when
     * onSafeActivityResult sees a differing filter result.
     */
    private long mLat = 0;
    private long mLng = 0;
    private long mCityId = 0;
    private int mGender = 0;
    private int mPetGender = 0;
    private long mBreedId = 0;
    private long mRaceId = 0;

    /**
     * Kept so the filter screen opens pre-filled with the last choice.
     */
    private ClientLocation mCurrentLocation;
    private PetBreedBean mPetBreedBean;

    /**
     * Set once a filter has been applied. onNext uses it to choose between the filtered and the
     * plain empty-state message.
     */
    private boolean isFilter = false;

    /**
     * Does nothing when given a null activity.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, FindFriendsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // Only the views are built here. Sizing, loading and event-bus registration wait for
        // onSafePostCreate.
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_find_frinds);
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // initRatio must run before data arrives, because ViewHolder.bindData reads mAspectRatio
        // each time a card is bound.
        initRatio();
        initData();

        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    private void initRatio() {
        // Compares height divided by width with RIGHT_RATION. Relatively short screens get the
        // taller 1.1 card ratio, and every other screen keeps 1.0.
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        if (((float) screenHeight) / mScreenWidth < RIGHT_RATION) {
            mAspectRatio = 1.1f;
        }
    }

    /**
     * Wires the ignore, like and chat buttons to mOnClickListener, then attaches the adapter and
     * the swipe listener to the card stack.
     */
    private void initView() {
        initTitleBar();

        btnUnlike = (ImageView) findViewById(R.id.btn_left_swipe);
        btnLike = (ImageView) findViewById(R.id.btn_right_swipe);
        tvFindTip = (TextView) findViewById(R.id.tv_friend_desc);
        loadingView = (LoadingView) findViewById(R.id.loadingView);

        btnUnlike.setOnClickListener(mOnClickListener);
        btnLike.setOnClickListener(mOnClickListener);

        ImageView btnChat = (ImageView) findViewById(R.id.tv_chat);
        btnChat.setOnClickListener(mOnClickListener);

        mCardStack = (CardStack) findViewById(R.id.card_stack);
        mCardStack.setContentResource(R.layout.item_find_friend);
        mCardStack.setStackMargin(20);
        // The adapter is built around mRecommendUserBeans, so loadData fills the cards simply by
        // appending to that list.
        mCardAdapter = new CardStackAdapter(this, R.layout.item_find_friend, R.id.tv_name, mRecommendUserBeans);
        mCardStack.setAdapter(mCardAdapter);
        mCardStack.setListener(new CardStack.CardEventListener() {

            @Override
            public boolean swipeEnd(int section, float distance) {
                mCardStack.getTopView().findViewById(R.id.img_tip).setVisibility(View.GONE);
                return section == 4 ? false : true;
            }

            @Override
            public boolean swipeStart(int section, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public boolean swipeContinue(int section, float distanceX, float distanceY) {
                ImageView imgView = (ImageView) mCardStack.getTopView().findViewById(R.id.img_tip);

                if (section == 0 || section == 2) {
                    imgView.setImageResource(R.drawable.ic_unlike_slide);
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setAlpha(getImageAlpha(distanceX));
                    slideBtnChange(distanceX, btnUnlike, btnLike);
                } else if (section == 1 || section == 3) {
                    imgView.setImageResource(R.drawable.ic_like_slide);
                    imgView.setAlpha(getImageAlpha(distanceX));
                    imgView.setVisibility(View.VISIBLE);
                    slideBtnChange(distanceX, btnLike, btnUnlike);
                } else {
                    imgView.setVisibility(View.GONE);
                    recoveredImageStatus();
                }

                return true;

            }

            @Override
            public void discarded(int mIndex, int direction, boolean isSwipe) {
                try {

                    // A finished swipe resets the button highlight and scale that swipeContinue
                    // left behind.
                    if (isSwipe) {
                        recoveredImageStatus();
                    }
                    if (direction == 0 || direction == 2) {
                        RecommendUserBean recommendUserBean = mCardAdapter.getItem(mIndex - 1);
                        if (recommendUserBean != null && recommendUserBean.share != null) {
                            ShareController.getInstance().ignore(getLoginAccount(),
                                    recommendUserBean.share.id, null);
                        }
                        StatisticsController.getInstance().onStatisticsEvent(
                                CommonStatistics.newCommonStatistics(ShowStatisticEvent.FIND_PET_FRIEND_JUMP));
                    } else if (direction == 1 || direction == 3) {
                        RecommendUserBean recommendUserBean = mCardAdapter.getItem(mIndex - 1);
                        ShareController.getInstance().likeShare(getLoginAccount(),
                                recommendUserBean.share, null);
                        StatisticsController.getInstance().onStatisticsEvent(
                                CommonStatistics.newCommonStatistics(ShowStatisticEvent.FIND_PET_FRIEND_LIKE));
                    }

                    int count = mCardAdapter.getCount();

                    // Starts the next page early, before the stack runs out. With 10 cards loaded,
                    // mIndex 6 gives 6 + 5 = 11 > 10, so a load begins, while mIndex 5 gives 10
                    // and does not.
                    if (mIndex + 5 > count && !isLoading) {
                        loadData();
                    }

                    // Every card has gone but a page is still loading, so the loading view covers
                    // the empty stack until onNext hides it.
                    if (mIndex == count && isLoading) {
                        loadingView.setLoading(true);
                        loadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            @Override
            public boolean topCardTapped() {

                try {
                    int currIndex = mCardStack.getCurrIndex();
                    ShareBean shareBean = mRecommendUserBeans.get(currIndex).share;
                    ShareDetailActivity.launch(FindFriendsActivity.this, shareBean.id,
                            shareBean);
                    StatisticsController.getInstance().onStatisticsEvent(
                            CommonStatistics.newCommonStatistics(ShowStatisticEvent.FIND_PET_FRIEND_SHARE_DETAIL));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return false;
            }
        });

        FrescoImageView image = (FrescoImageView) findViewById(R.id.image);
        image.setAspectRatio(mAspectRatio);
    }

    private void initData() {
        // Filtering reaches here too, so the page counter restarts at 1 before each fresh load.
        mPageNextNo = 1;
        loadData();
    }

    /**
     * Returns both buttons to unselected and unscaled, undoing slideBtnChange.
     */
    private void recoveredImageStatus() {
        btnLike.setSelected(false);
        btnLike.setScaleX(1);
        btnLike.setScaleY(1);
        btnUnlike.setSelected(false);
        btnUnlike.setScaleY(1);
        btnUnlike.setScaleX(1);
    }

    /**
     * Highlights and enlarges the button on the side being swiped and resets the other one, so
     * only one button looks active at a time.
     */
    private void slideBtnChange(float distanceX, ImageView selImage, ImageView unSelImage) {
        selImage.setSelected(true);
        selImage.setScaleX(getImageScale(distanceX));
        selImage.setScaleY(getImageScale(distanceX));
        unSelImage.setSelected(false);
        unSelImage.setScaleX(1);
        unSelImage.setScaleY(1);
    }

    private void startLikeAnim() {
        // The animator is built on first use and reused afterwards. cancel before start restarts
        // it from the beginning if a previous run is still playing.
        if (likeAnimatorSet == null) {
            likeAnimatorSet = SharesUtil.showTwinkleAnim(btnLike);
        }
        likeAnimatorSet.cancel();
        likeAnimatorSet.start();
    }


    private void startIgnoreAnim() {

        if (ignoreAnimatorSet == null) {
            ignoreAnimatorSet = SharesUtil.showTwinkleAnim(btnUnlike);
        }
        ignoreAnimatorSet.cancel();
        ignoreAnimatorSet.start();
    }

    /**
     * Scales alpha so it reaches full opacity at half the screen width. On a 1080px screen,
     * distanceX 270 gives 255*270*2/1080 = 127, and anything from 540 up is clamped to 255.
     */
    private int getImageAlpha(float distanceX) {
        int alpha = 255;
        if (mScreenWidth != 0) {
            alpha = (int) (255 * distanceX * 2 / mScreenWidth);
            alpha = Math.min(255, alpha);
        }
        return alpha;
    }

    /**
     * Grows the button by up to 10%, reaching the cap at half the screen width. On a 1080px
     * screen, distanceX 270 gives 0.1*(540/1080) = 0.05, so the scale is 1.05. Any value past 0.1
     * is capped, so the largest scale is 1.1.
     */
    private float getImageScale(float distanceX) {
        float scale = 1f;
        if (mScreenWidth != 0) {
            float tempScale = 0.1f * (2 * distanceX / mScreenWidth);
            if (tempScale > 0.1) tempScale = 0.1f;
            scale = 1 + tempScale;
        }
        return scale;
    }


    /**
     * Follow and unfollow events from elsewhere in the app update the matching users' attention
     * flag in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        updateAttention(event.user.uid, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        updateAttention(event.user.uid, false);
    }

    /**
     * Checks every entry rather than stopping at the first match, so each card from the same user
     * is updated.
     */
    private void updateAttention(long uid, boolean isAttention) {
        if (mRecommendUserBeans != null && !mRecommendUserBeans.isEmpty()) {
            for (int i = 0; i < mRecommendUserBeans.size(); i++) {
                if (mRecommendUserBeans.get(i).user != null && mRecommendUserBeans.get(i).user.uid == uid) {
                    mRecommendUserBeans.get(i).user.setAttention(isAttention);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mRecommendUserBeans != null && !mRecommendUserBeans.isEmpty()) {
            for (int i = 0; i < mRecommendUserBeans.size(); i++) {
                if (mRecommendUserBeans.get(i).user != null && mRecommendUserBeans.get(i).user.uid == event.user.uid) {
                    mRecommendUserBeans.get(i).user.note = event.user.note;
                    mRecommendUserBeans.get(i).user.nickName = event.user.nickName;
                }
            }

            if (mCardAdapter != null) {
                mCardAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Each call cancels the previous request and asks for page mPageNextNo, 10 items at a time,
     * using the current filter fields.
     */
    private void loadData() {
        cancelController(mLastController);
        int pageSize = 10;
        mLastController = ShareController.getInstance().getRecommendUsers(getLoginAccount(), false,
                mPageNextNo, pageSize, mLat, mLng, mCityId, mGender,
                mPetGender, mBreedId, mRaceId,
                new Listener<GetRecommendUserBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        isLoading = true;
                        if (mCardAdapter != null && mCardAdapter.getCount() == mCardStack.getCurrIndex()) {
                            //所有卡片都已划完时显示加载中
                            loadingView.setLoading(true);
                            loadingView.setLoading(PetStringUtil.getString(R.string.loading));
                        }
                    }

                    @Override
                    public void onNext(Controller controller, GetRecommendUserBean result) {
                        super.onNext(controller, result);

                        // Hides the loading view for every result, whether or not it brought new
                        // cards.
                        loadingView.setLoading(false);
                        if (result.recommends != null && !result.recommends.isEmpty()) {
                            mPageNextNo++;
                            mRecommendUserBeans.addAll(result.recommends);
                            mCardAdapter.notifyDataSetChanged();
                        } else {
                            if (mCardAdapter != null && mCardAdapter.getCount() == mCardStack.getCurrIndex()) {
                                //如果第一页就没有数据
                                if (mPageNextNo == 1 && isFilter) {
                                    loadingView.setNoDataDrawable(R.drawable.no_data_icon);
                                    loadingView.setNoDataVisible(PetStringUtil.getString(R.string
                                            .pet_text_1300));
                                } else {
                                    loadingView.setNoDataDrawable(R.drawable.no_data_find_friends);
                                    loadingView.setNoDataVisible(PetStringUtil.getString(R.string
                                            .pet_text_791));
                                }
                                if (mRecommendUserBeans != null) {
                                    mRecommendUserBeans.clear();
                                }
                            }
                        }
                        // isLoading is cleared here and in onError, so the prefetch in discarded
                        // can start another load once this one has ended.
                        isLoading = false;

                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        isLoading = false;
                        if (mCardAdapter != null && mCardAdapter.getCount() == mCardStack.getCurrIndex()) {
                            loadingView.setLoadFailVisible(error.getDetail());
                            loadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                @Override
                                public void onClickFailView() {
                                    loadData();
                                }
                            });
                        }
                    }
                });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        if (requestCode == REQUEST_CODE_FILTER_FRIEND && resultCode == Activity.RESULT_OK) {
            // Missing extras fall back to 0 or null. A null location or breed then leaves the
            // related ids at 0, which is the same as having no filter.
            int petGender = data.getIntExtra("gender_type", 0);
            int gender = data.getIntExtra("user_gender_type", 0);
            mCurrentLocation = (ClientLocation) data.getSerializableExtra("locationClient");
            mPetBreedBean = (PetBreedBean) data.getSerializableExtra("petBreed");

            int cityId = 0;
            long lat = 0;
            long lng = 0;
            long breedId = 0;
            int raceId = 0;
            if (mCurrentLocation != null) {
                cityId = mCurrentLocation.cityId;
                lat = mCurrentLocation.getLat();
                lng = mCurrentLocation.getLng();
            }

            if (mPetBreedBean != null) {
                breedId = mPetBreedBean.id;
                raceId = mPetBreedBean.raceId;
            }

            // The list, stack and paging are reset only when at least one value differs from the
            // current filter. Re-applying the same filter still stores the location and breed but
            // keeps the loaded cards.
            if (mBreedId != breedId
                    || mRaceId != raceId
                    || mCityId != cityId
                    || mPetGender != petGender
                    || mGender != gender
                    || mLat != lat
                    || mLng != lng) {
                mBreedId = breedId;
                mRaceId = raceId;

                mCityId = cityId;
                mPetGender = petGender;
                mGender = gender;

                mLat = lat;
                mLng = lng;
                // Clears the cards and rewinds the stack before initData, so page 1 of the new
                // filter starts on an empty stack. initData's loadData also cancels any request
                // still running for the old filter.
                mRecommendUserBeans.clear();
                mCardAdapter.clear();
                mCardStack.reset(true);
                initData();
                tvFindTip.setText(PetStringUtil.getString(R.string.pet_text_1253));
                isFilter = true;
                ShowStatisticEvent.sendFindFriendsStatisticEvent(cityId, petGender, gender, breedId, raceId);
            }
        }
    }

    /**
     * Each card is inflated from item_find_friend and bound through a ViewHolder kept in the
     * view's tag.
     */
    private class CardStackAdapter extends ArrayAdapter<RecommendUserBean> {

        public CardStackAdapter(Context context, int resource, int textViewResourceId, List<RecommendUserBean> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled view without a holder tag gets a new one, so getTag is never used
            // unchecked.
            if (convertView == null) {
                convertView = LayoutInflater.from(FindFriendsActivity.this).inflate(R.layout.item_find_friend, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

                if (holder == null) {
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }
            }

            RecommendUserBean recommendUserBean = getItem(position);

            holder.bindData(recommendUserBean);

            return convertView;
        }

        /**
         * Holds one card's views and the entry bound last. A tap on the user area uses that entry
         * to open the user's space.
         */
        class ViewHolder implements View.OnClickListener {
            private UserAvatarView draweeViewHeadIcon;
            private PetstarTextView tvName;
            private TextView tvComm;
            private TextView tvCommInfo;
            private FrescoImageView contentShare;
            private ImageView icVideoFlag;
            private RelativeLayout layoutUser;

            private RecommendUserBean recommendUserBean;

            public ViewHolder(View convertView) {
                contentShare = (FrescoImageView) convertView.findViewById(R.id.image);

                draweeViewHeadIcon = (UserAvatarView) convertView.findViewById(R.id.view_user_head);
                tvName = (PetstarTextView) convertView.findViewById(R.id.tv_name);
                tvComm = (TextView) convertView.findViewById(R.id.tv_common);
                tvCommInfo = (TextView) convertView.findViewById(R.id.tv_common_info);
                icVideoFlag = (ImageView) convertView.findViewById(R.id.ic_video);

                layoutUser = (RelativeLayout) convertView.findViewById(R.id.layout_user);
                layoutUser.setOnClickListener(this);
            }

            /**
             * When share or user is null, the related views are not touched, so a recycled view
             * keeps what it showed before.
             */
            public void bindData(RecommendUserBean recommendUserBean) {

                this.recommendUserBean = recommendUserBean;

                ShareBean shareBean = recommendUserBean.share;

                if (shareBean != null) {
                    loadImage(shareBean, contentShare, mAspectRatio);
                    // Shows the video badge only when the share is a video.
                    icVideoFlag.setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);//显示视频标记
                    if (contentShare.getDrawable() != null){
                        contentShare.getDrawable().setFilterBitmap(true);
                    }
                }

                UserBean userBean = recommendUserBean.user;

                if (userBean != null) {
                    // Chooses the boy or girl icon and sets its bounds, because
                    // setCompoundDrawables draws nothing for a drawable without bounds.
                    int gender = userBean.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl;
                    Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, gender);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    }
                    tvName.setCompoundDrawables(null, null, drawable, null);

                    draweeViewHeadIcon.setImageURI(userBean.getBigIconUri(), userBean.isAuthFlag(), userBean.isAuthFlagSpecial());
                    tvName.setText(userBean.nickName);
                }

                // The source text is split into a label and a highlighted part. For example, "Both
                // like cats {3 in common}" puts "Both like cats" in tvComm and "3 in common" in
                // tvCommInfo, colored with sourceColor. A blank label hides tvComm.
                String source = recommendUserBean.source;

                String[] strings = getSourceInfo(source);
                if (strings != null && strings.length > 0) {
                    if (strings.length < 2) {
                        tvComm.setText(strings[0]);
                    } else {
                        if (StringUtils.isEmptyOrBlank(strings[0])) {
                            tvComm.setVisibility(View.GONE);
                        } else {
                            tvComm.setVisibility(View.VISIBLE);
                        }
                        tvComm.setText(strings[0]);
                        tvCommInfo.setText(strings[1]);
                        tvCommInfo.setTextColor(Helper.parseColor(recommendUserBean.sourceColor, 0));
                    }
                }
            }

            /**
             * Returns null for empty input and otherwise a 2-element array, with the text before
             * the first '{' trimmed and the text between the first '{' and the first '}'. Without
             * both braces, the whole string is the label. If '}' comes first, as in "a}b{",
             * substring throws and the catch falls back to the whole string as the label.
             */
            private String[] getSourceInfo(String source) {
                String[] strings;

                if (StringUtils.isEmpty(source)) {
                    strings = null;
                } else {
                    strings = new String[2];
                    try {

                        int index1 = source.indexOf('{');
                        int index2 = source.indexOf('}');

                        if (index1 < 0 || index2 < 0) {
                            strings[0] = source;
                            strings[1] = null;
                        } else {
                            strings[0] = source.substring(0, index1).trim();
                            strings[1] = source.substring(index1 + 1, index2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        strings[0] = source;
                        strings[1] = null;
                    }
                }
                return strings;
            }

            /**
             * An aspect ratio of 0 leaves the view's ratio unchanged. The big image URL and the
             * small image URL are both passed to setLowImageURI.
             */
            private void loadImage(ShareBean shareBean, FrescoImageView imageView, float aspectAatio) {
                if (aspectAatio != 0) {
                    imageView.setAspectRatio(aspectAatio);
                }

                String highUrl = shareBean.getBigImageUrl(getContext());
                String lowUrl = shareBean.getSmallImageUrl();

                imageView.setLowImageURI(highUrl, lowUrl);
            }

            @Override
            public void onClick(View v) {
                UserBean userBean = recommendUserBean.user;
                if (userBean != null) {
                    StatisticsController.getInstance().onStatisticsEvent(
                            CommonStatistics.newCommonStatistics(ShowStatisticEvent.FIND_PET_FRIEND_PERSONAL_HOME_PAGE));
                    UserSpaceActivity.launch(FindFriendsActivity.this, userBean.uid, userBean);
                }
            }
        }
    }

    /**
     * The ignore and like buttons discard the top card in directions 0 and 1, the same directions
     * discarded treats as ignore and like, and only after the previous discard animation has
     * finished, so rapid taps skip no cards. The chat button opens a conversation with the current
     * card's user only while the index is in range. Any exception is printed and swallowed.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onSafeClick(View v) {
            try {

                if (v.getId() == R.id.btn_left_swipe) {
                    if (mCardStack.isDiscardTopAnimFinish()) {
                        //播放动画
                        startIgnoreAnim();
                        mCardStack.discardTop(0, false);
                        StatisticsController.getInstance().onStatisticsEvent(
                                CommonStatistics.newCommonStatistics(ShowStatisticEvent.FIND_PET_FRIEND_JUMP));
                    }
                } else if (v.getId() == R.id.btn_right_swipe) {
                    if (mCardStack.isDiscardTopAnimFinish()) {
                        //播放动画
                        startLikeAnim();
                        mCardStack.discardTop(1, false);
                        StatisticsController.getInstance().onStatisticsEvent(
                                CommonStatistics.newCommonStatistics(ShowStatisticEvent.FIND_PET_FRIEND_LIKE));
                    }
                } else if (v.getId() == R.id.tv_chat) {

                    int currIndex = mCardStack.getCurrIndex();
                    if (currIndex < mRecommendUserBeans.size()) {
                        RecommendUserBean item = mRecommendUserBeans.get(currIndex);
                        //立即对话
                        UserMessageActivity.launch(getActivity(), item.user);

                        StatisticsController.getInstance().onStatisticsEvent(
                                CommonStatistics.newCommonStatistics(ShowStatisticEvent.FIND_PET_FRIEND_CHAT));
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /**
     * The back view closes the screen. The right view opens the filter with the current values and
     * waits for a result under REQUEST_CODE_FILTER_FRIEND.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();

        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_2436));

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_0));
        titleBar.setRightViewOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                FindFriendsFilterActivity.launch(FindFriendsActivity.this, REQUEST_CODE_FILTER_FRIEND
                        , mPetGender, mGender, mCurrentLocation, mPetBreedBean);
                StatisticsController.getInstance().onStatisticsEvent(
                        CommonStatistics.newCommonStatistics(ShowStatisticEvent.FIND_PET_FRIEND_FILTER));
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        cancelController(mLastController);

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Empties the list that backs the adapter when the activity is destroyed.
        if (mRecommendUserBeans != null) {
            mRecommendUserBeans.clear();
        }
    }
}
