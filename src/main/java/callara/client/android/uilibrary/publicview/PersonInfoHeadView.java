/*
 * Builds a two-page swipeable profile header for a user space screen. The first page shows the
 * avatar, nickname, level, uid, relation button and the attention, fans, like and charm counts;
 * the second shows the signature and an authentication line. refreshAccountBaseInfo fills the
 * first page from a UserBean and installs all click handlers, keeping the activity only through a
 * weak reference. refreshUserInfoUI fills counts, signature and authentication from a UserInfoBean
 * and then repositions the signature, and both use refreshAttentionView to style the relation
 * button. The pages exist only after onFinishInflate, so the refresh methods must be called after
 * inflation.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.gift.MyGiftActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.person.me.EditSignActivity;
import callara.client.android.petstar.ui.person.other.OtherAttentionListActivity;
import callara.client.android.petstar.ui.shares.SharesUtil;
import callara.client.android.petstar.ui.users.LikeUserListActivity;
import callara.client.android.petstar.ui.users.UsersListActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ScreenUtils;

import java.lang.ref.WeakReference;

import yourpet.client.android.R;

public class PersonInfoHeadView extends RelativeLayout {

    /**
     * Created in the constructor and used in onFinishInflate to inflate both pages.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * First pager page, inflated once in onFinishInflate and handed back by the adapter for
     * position 0; most view fields below point into it.
     */
    private View mHeaderViewLeft;

    /**
     * Second pager page for position 1, holding the signature and authentication views; handleText
     * also posts its delayed work on this view.
     */
    private View mHeaderViewRight;

    private UserAvatarView mIconImageView;

    private TextView mNicknameSexTextView;

    private LevelView mLevelTextView;

    private TextView mUidTextView;

    private TextView mSignTextView;

    private TextView mAttentionNumTextView;

    private TextView mFansNumTextView;

    private TextView mLikeNumTextView;

    private TextView mCharmNumTextView;

    private TextView mAuthTextView;

    private CornersTextView mIsAttentionView;

    private TextView mSpecialTextView;

    /**
     * Stores only the inflater; the XML children are not present yet, so all view lookups wait for
     * onFinishInflate.
     */
    public PersonInfoHeadView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // view_pager and indicator must be present in this view's XML; a missing id would make the
        // later setAdapter or setViewPager call throw.
        ViewPager mViewPager = (ViewPager) findViewById(R.id.view_pager);
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // Inflated without a parent, so the pages are not attached anywhere until the adapter adds
        // them to the pager.
        mHeaderViewLeft = mLayoutInflater.inflate(R.layout.other_space_head_view, null);
        mHeaderViewRight = mLayoutInflater.inflate(R.layout.other_space_head_layout_second, null);
        mIconImageView = (UserAvatarView) mHeaderViewLeft.findViewById(R.id.icon);
        mNicknameSexTextView = (TextView) mHeaderViewLeft.findViewById(R.id.nickname);
        TextView nicknameSecondTextView = (TextView) mHeaderViewLeft.findViewById(R.id.nickname_second);
        mLevelTextView = (LevelView) mHeaderViewLeft.findViewById(R.id.level);
        mUidTextView = (TextView) mHeaderViewLeft.findViewById(R.id.uid);
        mAttentionNumTextView = (TextView) mHeaderViewLeft.findViewById(R.id.attention_num);
        mFansNumTextView = (TextView) mHeaderViewLeft.findViewById(R.id.fans_num);
        mLikeNumTextView = (TextView) mHeaderViewLeft.findViewById(R.id.like_num);
        mCharmNumTextView = (TextView) mHeaderViewLeft.findViewById(R.id.charm_value);
        mIsAttentionView = (CornersTextView) mHeaderViewLeft.findViewById(R.id.isAttention);
        mSpecialTextView = (TextView) mHeaderViewLeft.findViewById(R.id.tv_special_care);
        LongToShortView mUserInfoLayout = (LongToShortView) mHeaderViewLeft.findViewById(R.id.nickname_layout);
        // Passes 56 dp, converted to pixels for the screen density.
        mUserInfoLayout.setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 56));

        mSignTextView = (TextView) mHeaderViewRight.findViewById(R.id.sign);
        mAuthTextView = (TextView) mHeaderViewRight.findViewById(R.id.authentication);

        // Fixed two-page adapter that reuses the two inflated views instead of creating new pages,
        // so each position always maps to the same view object.
        PagerAdapter mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view rather than discarding it lets instantiateItem add the same
                // instance back when the page returns.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Any position other than 0 yields the second page; getCount limits positions to 0
                // and 1.
                if (position == 0) {
                    container.addView(mHeaderViewLeft);
                    return mHeaderViewLeft;
                } else {
                    container.addView(mHeaderViewRight);
                    return mHeaderViewRight;
                }
            }
        };
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
        // The page count is set explicitly to match the adapter's fixed count of two.
        mIndicator.setCount(2);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0) {
                    // While swiping away from the first page, alpha grows linearly from 0 to 0x9a
                    // with the offset; at offset 0.5 it is (int)(154 * 0.5) = 77. Scroll events
                    // reported for position 1 leave the color as it was last set.
                    setBackgroundColor(Color.argb((int)(0x9a * positionOffset), 0x20, 0x1f, 0x25));
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Replaced on each refreshAccountBaseInfo call and null before the first one; most click
     * handlers check its referent at click time and skip the action once the activity has been
     * collected.
     */
    private WeakReference<UserSpaceActivity> activityRef;

    /**
     * Callback for the special-care view; only one listener is held, set through
     * setOnClickInfoHeadListener.
     */
    public interface OnClickInfoHeadListener {
        void onClickSpecialAttention(UserBean user);
    }

    private OnClickInfoHeadListener mOnClickInfoHeadListener;


    /**
     * Fills the first page only when user is non-null, but always installs the click handlers;
     * each handler captures this call's user and activity, and a later call replaces all of them.
     */
    public void refreshAccountBaseInfo(final UserSpaceActivity activity, final UserBean user) {
        activityRef = new WeakReference<UserSpaceActivity>(activity);
        if (user != null) {
            mIconImageView.setImageURI(user.getBigIconUri(), user.isAuthFlag(), user.isAuthFlagSpecial());
            mNicknameSexTextView.setText(user.getDisplayName());
            ViewUtils.setRightDrawable(mNicknameSexTextView, user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            mLevelTextView.setLevel(user.level);
            mUidTextView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1047), user.uid));
            boolean isMe = user.isMe();
            // Styles the relation button now; refreshUserInfoUI calls the same method again with
            // the user from its UserInfoBean.
            refreshAttentionView(user, isMe);
        }

        // Opens the avatar image only when the user has a non-empty icon, passing its WebP URL.
        mIconImageView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (null != activityRef.get()){
                    if (user != null && !TextUtils.isEmpty(user.getIcon())) {
                        if (activityRef.get() != null) {
                            ShowImagesActivity.launch(activityRef.get(), ImageDisplayer.getWebPPicUrl(user.getIcon()));
                        }
                    }
                }
            }
        });

        // The button acts by relation: on the own profile it opens account editing and logs a
        // statistics event, an existing attention or friend is removed, and otherwise a friend
        // request is sent.
        mIsAttentionView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (null != activityRef.get()){
                    if (user != null && user.uid == activityRef.get().getLoginAccount().getUid()) {
                        AccountInfoActivity.launch(activityRef.get());
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_SPACE_EIDT_INFO));
                    } else {
                        // Removal passes no listener, while addFriend below shows a toast with the
                        // error detail.
                        if (user != null && user.isAttentionOrFriend()) {
                            UserController.getInstance().delFriend(activityRef.get().getLoginAccount(), user, null);
                        } else {
                            if (!InterceptUtils.interceptAvatar()) {
                                UserController.getInstance().addFriend(activityRef.get().getLoginAccount(), user, new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(activityRef.get(), error.getDetail());
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        // Forwards this call's user, which may be null, to the registered listener; without a
        // listener the click is ignored.
        mSpecialTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnClickInfoHeadListener != null) {
                    mOnClickInfoHeadListener.onClickSpecialAttention(user);
                }
            }
        });

        // The own profile opens the generic user list in attention mode; another user's profile
        // opens that user's attention list.
        mAttentionNumTextView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (null != activityRef.get() && user != null){
                    // Uses AccountManager for the login uid, while the other handlers ask the
                    // activity.
                    if (user.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
                        UsersListActivity.launch(activityRef.get(), user.uid, UsersListActivity.TYPE_ATTENTION);
                    } else {
                        OtherAttentionListActivity.launch(activityRef.get(), user.uid);
                    }
                }
            }
        });

        mFansNumTextView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (null != activityRef.get() && user != null) {
                    UsersListActivity.launch(activityRef.get(), user.uid, UsersListActivity.TYPE_FANS);
                }
            }
        });

        mLikeNumTextView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (null != activityRef.get() && null != user) {
                    LikeUserListActivity.launch(activityRef.get(), user.uid);
                }
            }
        });

        // Uses the plain click listener type rather than the not-fast variant, and launches with
        // the captured activity parameter; activityRef is only checked to see that the activity is
        // still alive. The own profile opens MyGiftActivity, any other user opens GiftSendActivity
        // with that uid.
        mCharmNumTextView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (null != activityRef.get() && null != user) {
                    if (activity.getLoginAccount().getUid() == user.uid) {
                        MyGiftActivity.launch(activity);
                    } else {
                        GiftSendActivity.launch(activity, user.uid);
                    }
                }
            }
        });
    }

    /**
     * Fills counts, signature and authentication from the bean, restyles the relation button and
     * then schedules the signature reposition; a null bean changes nothing. userInfoBean.user must
     * be non-null, since its signText is read directly.
     */
    public void refreshUserInfoUI(UserInfoBean userInfoBean) {
        if (userInfoBean != null) {
            boolean isMe = userInfoBean.isMe();
            String sign;
            // An empty signature falls back to one of two resource strings, depending on whether
            // the profile is the viewer's own.
            if (TextUtils.isEmpty(userInfoBean.user.signText)) {
                if (isMe) {
                    sign = PetStringUtil.getString(R.string.pet_text_347);
                } else {
                    sign = PetStringUtil.getString(R.string.pet_text_415);
                }
            } else {
                sign = userInfoBean.user.signText;
            }

            // Only the own empty-signature case gets a handler that opens signature editing; it
            // casts getContext() to Activity, so this view must be created with an Activity
            // context.
            if (isMe && TextUtils.isEmpty(userInfoBean.user.signText)) {
                mSignTextView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        EditSignActivity.launch((Activity) getContext());
                    }
                });
            }

            mSignTextView.setText(sign);

            final String authExplain;
            if (TextUtils.isEmpty(userInfoBean.authExplain)) {
                authExplain = "";
            } else {
                authExplain = userInfoBean.authExplain;
            }

            // The five-character placeholder "[vip]" is prefixed and then covered by an image
            // span, so the icon is drawn in place of that text, ahead of the explanation.
            SpannableString ss = new SpannableString("[vip]" + authExplain);
            final Drawable d = ContextCompat.getDrawable(BaseApplication.app, R.drawable.user_info_vip_icon);

            // 设置图片宽高
            int width = (int)(d.getIntrinsicWidth() * 0.75f);
            // Together with the width above, the icon is drawn at three quarters of its natural
            // size; a 40x24 drawable gets bounds 30x18.
            int height = (int)(d.getIntrinsicHeight() * 0.75f);
            d.setBounds(0, 0, width, height);

            // The custom draw ignores the top, y and bottom arguments and places the icon at
            // horizontal position x, a fixed 1.75 dp from the canvas top, so the ALIGN_BOTTOM
            // setting has no effect on its vertical position.
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM) {
                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                    canvas.save();
                    canvas.translate(x, ScreenUtils.dp2px(getContext(), 1.75f));   // x:x轴     y:y轴
                    d.draw(canvas);
                    canvas.restore();
                }
            };
            // EXCLUSIVE_EXCLUSIVE keeps the span on exactly the placeholder's characters.
            ss.setSpan(span, 0, "[vip]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mAuthTextView.setText(ss);
            // INVISIBLE rather than GONE keeps the line's space in the layout, and its measured
            // height is still used by handleText.
            mAuthTextView.setVisibility(TextUtils.isEmpty(authExplain) ? View.INVISIBLE : View.VISIBLE);

            // Each count goes through LanguageUtil.getUnitString before being placed into its
            // format string.
            mAttentionNumTextView.setText(String.format(PetStringUtil.getString(R.string.pet_text_287), LanguageUtil.getUnitString(userInfoBean.attNum)));
            mFansNumTextView.setText(String.format(PetStringUtil.getString(R.string.pet_text_350), LanguageUtil.getUnitString(userInfoBean.fansNum)));
            mLikeNumTextView.setText(String.format(PetStringUtil.getString(R.string.pet_text_421), LanguageUtil.getUnitString(userInfoBean.likeNum)));
            mCharmNumTextView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2123), LanguageUtil.getUnitString(userInfoBean.charmValue)));
            refreshAttentionView(userInfoBean.user, isMe);
            // Must come after the texts are set, since the delayed task reads the measured heights
            // they produce.
            handleText();
        }
    }

    /**
     * A null user leaves the button untouched, including its visibility.
     */
    private void refreshAttentionView(final UserBean userBean, boolean isMe) {

        if (userBean != null) {

            mIsAttentionView.setVisibility(View.VISIBLE);
            if (isMe) {
                mIsAttentionView.setText(PetStringUtil.getString(R.string.pet_text_448), R.color.sel_title, R.drawable.corners_f4f4f4_8_background);

                // On the own profile, tapping anywhere on the first page asks the activity to show
                // the background action menu; the non-own branch does not remove this listener.
                mHeaderViewLeft.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        if (null != activityRef) {
                            activityRef.get().showUserInfoBackgroundActionMenu();
                        }
                    }
                });

            } else {
                if (userBean.isAttentionOrFriend()) {
                    // Friend is checked first, so a friend who is also special or followed shows
                    // the friend label; if none of the three holds, the previous text stays while
                    // the grey styling below still applies.
                    if (userBean.isFriend()) {
                        mIsAttentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                    } else if (userBean.isSpecial()){
                        mIsAttentionView.setTextGrey(PetStringUtil.getString(R.string.special_care));
                    } else if (userBean.isAttention()){
                        mIsAttentionView.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                    }

                    mIsAttentionView.setBackgroundResource(R.drawable.corners_b4ffffff_8_background);
                    mIsAttentionView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
                } else {
                    // Not yet followed: add icon, white background and the vi text color.
                    mIsAttentionView.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
                    mIsAttentionView.setBackgroundResource(R.drawable.corners_ffffff_8_background);
                    mIsAttentionView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                }
            }
        }
    }

    /**
     * Acts only on a change: showing from GONE makes the view visible and slides it in, and hiding
     * from VISIBLE only starts the fade-out animation without setting visibility here. Repeated
     * calls in the same state, or an INVISIBLE view, do nothing.
     */
    public void setSpecialViewVisiblity(boolean isNeedShow){
        if (mSpecialTextView != null) {
            if (isNeedShow && mSpecialTextView.getVisibility() == GONE) {
                mSpecialTextView.setVisibility(VISIBLE);
                SharesUtil.showFadeRightInAnim(mSpecialTextView);
            } else if (!isNeedShow && mSpecialTextView.getVisibility() == VISIBLE){
                SharesUtil.showFadeLeftOutAnim(mSpecialTextView);
            }
        }
    }

    /**
     * True only when the view exists and is VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    public boolean getSpecialViewVisibility(){
        return (mSpecialTextView != null && mSpecialTextView.getVisibility() == VISIBLE);
    }

    /**
     * Positions the signature on the second page so that it sits near the vertical center without
     * overlapping the authentication line.
     */
    private void handleText() {
        // The 500 ms delay gives layout a chance to measure the new texts; getMeasuredHeight
        // returns 0 before the first measure pass.
        mHeaderViewRight.postDelayed(new Runnable() {
            @Override
            public void run() {
                int parentHeight = getMeasuredHeight();
                // The reference header height is 32/45 of the screen width, e.g. 1080 px wide
                // gives 768 px; a taller view skips the adjustment and keeps its current margins.
                int headHeight = ScreenUtils.getScreenWidth(getContext()) * 32/45;
                if (parentHeight <= headHeight) {
                    int signHeight = mSignTextView.getMeasuredHeight();
                    int authHeight = mAuthTextView.getMeasuredHeight();
                    int authBottomMargin = ScreenUtils.dp2px(getContext(),36);//认证距离底部36dp
                    //签名垂直居中时的底部位置
                    int signBottom = (int)(0.5f * parentHeight + 0.5 * signHeight);
                    // Worked case with parent 768, sign 100, auth 60 and 36 dp = 108 px:
                    // signBottom = 384 + 50 = 434 and authTop = 768 - 108 - 60 = 600, so the
                    // bottom margin is 166 px.
                    int authTop = parentHeight - authBottomMargin - authHeight;

                    int signBottomMargin;
                    // If a centered signature would reach past the top of the authentication line,
                    // the bottom margin falls back to the same 36 dp used for the authentication
                    // line.
                    if (signBottom > authTop) {
                        signBottomMargin = authBottomMargin;
                    } else {
                        signBottomMargin = authTop - signBottom;
                    }
                    // The cast requires the signature's parent in the second page layout to be a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSignTextView.getLayoutParams();
                    int signLeftMargin = ScreenUtils.dp2px(getContext(),50);
                    // 50 dp on both sides and no top margin; only the bottom margin depends on the
                    // computation above.
                    params.setMargins(signLeftMargin, 0, signLeftMargin, signBottomMargin);
                    mSignTextView.setLayoutParams(params);
                }
            }
        }, 500);

    }

    /**
     * Replaces any earlier listener; passing null turns the special-care click into a no-op.
     */
    public void setOnClickInfoHeadListener(OnClickInfoHeadListener onClickInfoHeadListener) {
        mOnClickInfoHeadListener = onClickInfoHeadListener;
    }
}
