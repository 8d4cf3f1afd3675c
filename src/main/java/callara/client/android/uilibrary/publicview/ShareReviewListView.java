/*
 * Shows up to three reviews of a share as styled text rows. initLayout inflates three
 * PetstarTextView rows tagged 0 to 2 with side and bottom margins, and bindData finds each row by
 * tag, fills it from shareBean.reviews and hides rows that have no review. Each row's nicknames
 * are clickable spans that open that user's space, and a tap elsewhere on the row opens the share
 * detail at that comment.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

import yourpet.client.android.R;

/**
 * <strong>描述:</strong> 分享列表中评论列表
 * <br>
 */
public class ShareReviewListView extends LinearLayout {
    /**
     * bindData reads this many rows by tag, but initLayout always builds exactly three, so a value
     * above 3 makes findViewWithTag return null.
     */
    public static int mReviewItemMaxNum = 3;

    public ShareReviewListView(Context context) {
        super(context);
        initLayout();
    }

    public ShareReviewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        for (int i = 0; i < 3; i++) {
            PetstarTextView itemView = (PetstarTextView) layoutInflater.inflate(R.layout.share_list_review_item, null);
            LayoutParams layoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 12 dp on both sides and 8 dp below each row; no top margin.
            int left = ScreenUtils.dp2px(getContext(), 12);
            int bottom = ScreenUtils.dp2px(getContext(), 8);
            layoutParams.setMargins(left, 0, left, bottom);
            itemView.setLayoutParams(layoutParams);
            addView(itemView);
            itemView.setTag(i);
        }
    }

    /**
     * A null reviews list hides all rows, but this view's own visibility is never changed.
     */
    public void bindData(final Activity activity, final ShareBean shareBean) {
        List<ShareReviewBean> reviews = shareBean.reviews;
        for (int i = 0; i < mReviewItemMaxNum; i++) {
            PetstarTextView itmeTextView = (PetstarTextView) findViewWithTag(i);
            // Rows are reused across binds, so each is made visible first and hidden again below
            // if it has no review.
            itmeTextView.setVisibility(VISIBLE);

            if (reviews != null && i < reviews.size()) {
                final ShareReviewBean shareReviewBean = reviews.get(i);
                // Newlines are stripped from the nickname in the bean itself, so the change stays
                // on the shared data.
                shareReviewBean.user.nickName = StringUtils.filterNewline(shareReviewBean.user.nickName);
                // Type 2 with an atUser is written as reply text: the author, the pet_text_186
                // string, the replied-to user, then " : " and the content; other reviews omit the
                // middle part.
                if (shareReviewBean.type == 2 && shareReviewBean.atUser != null) {
                    shareReviewBean.atUser.nickName = StringUtils.filterNewline(shareReviewBean.atUser.nickName);
                    SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(getContext(), itmeTextView);
                    simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(shareReviewBean.user.nickName)
                            .setSpecialClickableUnit(new SpecialClickableUnit(new UserClickSpan(activity, shareReviewBean.user)))
                            .setSpecialTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more)));
                    simplifySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_186));
                    simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(shareReviewBean.atUser.nickName)
                            .setSpecialClickableUnit(new SpecialClickableUnit(new UserClickSpan(activity, shareReviewBean.atUser)))
                            .setSpecialTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more)));
                    simplifySpanBuild.appendNormalText(" : " + shareReviewBean.content);
                    itmeTextView.setText(simplifySpanBuild.build());
                } else {
                    SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(getContext(), itmeTextView);
                    simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(shareReviewBean.user.nickName)
                            .setSpecialClickableUnit(new SpecialClickableUnit(new UserClickSpan(activity, shareReviewBean.user)))
                            .setSpecialTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more)));
                    simplifySpanBuild.appendNormalText(" : " + shareReviewBean.content);
                    itmeTextView.setText(simplifySpanBuild.build());
                }

                itmeTextView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        // When interceptAvatar returns true the tap opens nothing.
                        if (!InterceptUtils.interceptAvatar()) {
                            ShareDetailActivity.launchToCommentUser(activity, shareBean.id, shareReviewBean.user, shareReviewBean.id);
                        }
                    }
                });
            } else {
                itmeTextView.setVisibility(GONE);
            }
        }
    }

    /**
     * Keeps the activity and user passed at bind time and opens that user's space when the
     * nickname span is tapped.
     */
    private class UserClickSpan extends OnClickableSpanListener {
        private UserBean userBean;
        private Activity activity;

        public UserClickSpan(Activity activity, UserBean user) {
            this.userBean = user;
            this.activity = activity;
        }

        @Override
        public void onSafeClickNotFast(TextView tv, String clickText) {
            UserSpaceActivity.launch(activity, userBean.uid, userBean);
        }
    }

}
