/*
 * Lays out a single row of liker avatars followed by a like counter for one share. Static sizes
 * are computed once from the screen width, initView inflates every slot up front and tags them by
 * index, and bindData later looks slots up by those tags to show, hide and fill them. When the
 * like count is too large for the row, the last one or two avatar slots are hidden and the counter
 * takes their place.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ShowStatisticEvent;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.shares.ShareLikesActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

import yourpet.client.android.R;

/**
 * <strong>描述:</strong> 分享列表中点赞列表项
 * <br>
 */
public class ShareLikeListView extends LinearLayout {
    /**
     * Number of avatar slots across the row; for a 1080 px screen where 48 and 28 dp come out as
     * 144 and 84 px, (1080 - 144) / 84 = 11, plus 1 gives 12.
     */
    public static int mLikeItemMaxNum = (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 48)) / ScreenUtils.dp2px(BaseApplication.app, 28) + 1;
    public static int mLikeItemWidth = ScreenUtils.dp2px(BaseApplication.app, 24);
    public static int mLikeItemHeight = mLikeItemWidth;
    /**
     * Gap that spreads the slots over the row; with the numbers above and 24 dp as 72 px, 936 / 11
     * = 85, minus 72 gives 13 px.
     */
    public static int mLikeDividerWidth = (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 48)) / (mLikeItemMaxNum - 1) - ScreenUtils.dp2px(BaseApplication.app, 24);

    public ShareLikeListView(Context context) {
        super(context);
        initView();
    }

    public ShareLikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Avatars get tags 0 to mLikeItemMaxNum - 1 and the counter gets tag mLikeItemMaxNum; bindData
     * depends on these tags and on every slot existing.
     */
    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        for (int i = 0; i < mLikeItemMaxNum; i++) {
            UserAvatarView itemView = (UserAvatarView) layoutInflater.inflate(R.layout.share_list_persion_list_item, null);
            LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LayoutParams(mLikeItemWidth, mLikeItemHeight);
            } else {
                layoutParams.width = mLikeItemWidth;
                layoutParams.height = mLikeItemHeight;
            }
            if (i != mLikeItemMaxNum) {
                layoutParams.rightMargin = mLikeDividerWidth;
            }
            itemView.setLayoutParams(layoutParams);
            itemView.setPressedStateOverlay();
            addView(itemView);
            itemView.setTag(i);
        }
        addMoreView();
    }

    /**
     * Starts one avatar wide; bindData widens it for three-digit-or-longer counts.
     */
    private void addMoreView() {
        TextView more = new TextView(getContext());
        more.setLayoutParams(new LayoutParams(mLikeItemWidth, mLikeItemHeight));
        addView(more);
        more.setTag(mLikeItemMaxNum);
        more.setPadding(0, 0, 0, 0);
        more.setTextSize(11);
        more.setGravity(Gravity.CENTER);
        more.setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more));
    }


    /**
     * Views are reused, so every branch sets visibility and width again. With 12 slots: 150 likes
     * shows avatars 0 to 9 and a double-width counter; 20 likes shows avatars 0 to 10 and a
     * single-width counter; 5 likes shows avatars 0 to 4 and no counter.
     */
    public void bindData(final Activity activity, final ShareBean shareBean, boolean isListShowFull) {
        boolean isNumText = false;
        if (shareBean.likeNum > 99) {
            isNumText = true;
        }
        // A count above 99 needs a wider counter, so one more avatar slot is given up.
        int maxValidate = mLikeItemMaxNum - (isNumText ? 1 : 0);

        List<UserBean> likeUsers = shareBean.likes;
        int bindLikeNum = shareBean.likes.size();
        // The counter appears once likeNum reaches mLikeItemMaxNum, for example 12 or more with 12
        // slots.
        boolean isBindFull = shareBean.likeNum > mLikeItemMaxNum - 1;

        for (int i = 0; i < (isBindFull ? maxValidate -1 : maxValidate); i++) {
            final UserAvatarView imageView = (UserAvatarView) findViewWithTag(i);
            // likes may hold fewer users than likeNum; slots past the list are hidden.
            if (i < bindLikeNum) {
                final UserBean user = likeUsers.get(i);
                imageView.setVisibility(VISIBLE);

                final UserBean userBean = likeUsers.get(i);
                // In the collapsed form avatars come only from the bitmap memory cache and the
                // auth badge arguments are not passed to setImageURI.
                if (isListShowFull) {
                    imageView.setImageURI(userBean.getSmallIconUri(), userBean.isAuthFlag(), userBean.isAuthFlagSpecial());
                } else {
                    imageView.setImageURI(userBean.getSmallIconUri(), ImageRequest.RequestLevel.BITMAP_MEMORY_CACHE);
                }

                imageView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        UserSpaceActivity.launch(activity, user.uid, user);
                    }
                });

                imageView.setRightBottomIcon(userBean.isAuthFlag(), userBean.isAuthFlagSpecial());
            } else {
                imageView.setVisibility(GONE);
            }
        }

        final TextView moreLikes = (TextView) findViewWithTag(mLikeItemMaxNum);
        if (isBindFull) {
            // The last slot always yields to the counter; the second-last also yields when the
            // counter is double width.
            UserAvatarView lastView = (UserAvatarView) findViewWithTag(mLikeItemMaxNum - 1);
            UserAvatarView lastSecondView= (UserAvatarView) findViewWithTag(mLikeItemMaxNum - 2);
            lastView.setVisibility(GONE);
            moreLikes.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    ShareLikesActivity.launch(activity, shareBean);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_SHARE_DETAIL_MORE_LIKE_LIST));
                }
            });
            moreLikes.setVisibility(VISIBLE);
            String likeNumText;
            // Seven or more digits, that is 1,000,000 likes or more, are capped as 999999+.
            if (String.valueOf(shareBean.likeNum).length() > 6) {
                likeNumText = "999999+";
            } else {
                likeNumText = String.valueOf(shareBean.likeNum) ;
            }
            moreLikes.setText(likeNumText);
            moreLikes.setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more));

            if (isNumText){
                moreLikes.getLayoutParams().width = mLikeItemWidth * 2 + ScreenUtils.dp2px(getContext(), 4);
                moreLikes.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.selector_corners_stroke_gray_share_like_bg));
                lastSecondView.setVisibility(GONE);
            }else {
                // Restores single width, since an earlier bind of this view may have widened the
                // counter.
                moreLikes.getLayoutParams().width = mLikeItemWidth;
                moreLikes.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.selector_corners_stroke_gray_share_like_bg));
                // This slot was already handled in the loop; it stays visible only if the list has
                // a user for it.
                lastSecondView.setVisibility(mLikeItemMaxNum - 2 < bindLikeNum ? VISIBLE : GONE);
            }
        } else {
            moreLikes.setVisibility(GONE);
        }


        // Visibility follows the size of the likes list, not likeNum.
        setVisibility(bindLikeNum > 0 ? VISIBLE : GONE);
    }
}
