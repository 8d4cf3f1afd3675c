/*
 * Compound view that inflates mate_pet_info_view and fills it from a mate-detail response. It
 * shows the pet's picture, name, sex, age and breed badge, the address and content, the publisher,
 * the collect state and the review status. Callers call bindView with a GetMateDetailBean. Clicks
 * on collect, comment, share, the pet picture and the publisher avatar go to the one
 * OnViewClickListener, if one is set. The status decides whether the bottom tool bar shows and
 * which of two time views carries the creation time.
 */
package callara.client.android.petstar.ui.services.mate;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

public class MatePetInfoView extends LinearLayout {
    private TextView mName;
    private TextView mAge;
    private RoundLetterView mType;
    private TextView mAddress;
    private TextView mPublishname;
    private FrescoImageView mIcon;
    private TextView mContent;
    private UserAvatarView mPublishIcon;
    private TextView mCollectText;
    private TextView mTimeView;
    private TextView mTimeView2;
    private ImageView mStatusView;
    private View mToolsLayout;

    private View mAddressLayout;
    private View mIntroduceLayout;
    private View mContentLayout;

    private OnViewClickListener mOnViewClickListener;

    /**
     * Every constructor calls initView, so the children exist whether the view is built in code or
     * inflated from XML.
     */
    public MatePetInfoView(Context context) {
        super(context);
        initView();
    }

    public MatePetInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MatePetInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.mate_pet_info_view, this);
        mIcon = (FrescoImageView)findViewById(R.id.icon);
        mName = (TextView)findViewById(R.id.nickname);
        // The name is capped at the screen width minus 140dp. For example, if 140dp converts to
        // 420px on a 1080px-wide screen, the cap is 660px.
        mName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 140));
        mAge = (TextView)findViewById(R.id.age);
        mType = (RoundLetterView)findViewById(R.id.type);
        mAddressLayout = findViewById(R.id.address_layout);
        mIntroduceLayout = findViewById(R.id.introduce_layout);
        mContentLayout = findViewById(R.id.content_layout);
        mAddress = (TextView)findViewById(R.id.address);
        TextView introduce = (TextView)findViewById(R.id.introduce);
        mContent = (TextView)findViewById(R.id.content);
        mPublishname = (TextView)findViewById(R.id.publishname);
        mPublishname.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 205));
        mPublishIcon = (UserAvatarView)findViewById(R.id.publishIcon);
        View mCollectLayout = findViewById(R.id.collect_text_layout);
        View mCommentLayout = findViewById(R.id.comment_text_layout);
        View mShareLayout = findViewById(R.id.share_text_layout);
        mToolsLayout = findViewById(R.id.tools_layout);
        mCollectText = (TextView)findViewById(R.id.collect);
        mTimeView = (TextView)findViewById(R.id.time);
        mTimeView2 = (TextView)findViewById(R.id.time2);
        mStatusView = (ImageView)findViewById(R.id.status);
        // Hidden until bindView sees a status that shows an icon.
        mStatusView.setVisibility(View.GONE);

        // Each click handler checks for a listener, so taps before setOnViewClickListener do
        // nothing.
        mCollectLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(mOnViewClickListener != null) {
                    mOnViewClickListener.onCollect();
                }
            }
        });

        mCommentLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(mOnViewClickListener != null) {
                    mOnViewClickListener.onComment();
                }
            }
        });

        mShareLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(mOnViewClickListener != null) {
                    mOnViewClickListener.onShare();
                }
            }
        });

        mIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(mOnViewClickListener != null) {
                    mOnViewClickListener.onClickPet();
                }
            }
        });

        mPublishIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(mOnViewClickListener != null) {
                    mOnViewClickListener.onClickPublishUser();
                }
            }
        });
    }

    /**
     * A null bean or null mateInfo leaves the view as it was. Otherwise pet and user are read
     * without checks.
     */
    public void bindView(GetMateDetailBean bean) {
        if(bean == null || bean.mateInfo == null) {
            return;
        }

        MateDetailBean infoBean = bean.mateInfo;

        // Both the label and its left icon follow isCollect, so they always agree.
        mCollectText.setText(bean.isCollect() ? PetStringUtil.getString(R.string.pet_text_262) : PetStringUtil.getString(R.string.pet_text_1350));
        ViewUtils.setLeftDrawable(mCollectText, bean.isCollect() ? R.drawable.adopt_collected : R.drawable.adopt_un_collect);
        mIcon.setImageURI(infoBean.pet.getBigIconUri());
        mName.setText(infoBean.pet.name);
        mAge.setText(PetTimeUtils.getPetAge(infoBean.pet.birthday));
        ViewUtils.setRightDrawable(mName, infoBean.pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        // Without a breed, the type badge is left as it was.
        if(infoBean.pet.breed != null) {
            mType.setTitleText(infoBean.pet.breed.name);
            // The background and the title get the same color: the breed's color value, with
            // R.color.vi passed as the default.
            mType.setBackgroundColor(Helper.parseColor(infoBean.pet.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
            mType.setTitleColor(Helper.parseColor(infoBean.pet.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
        }

        // Both branches set visibility explicitly, so binding again restores a layout hidden by an
        // earlier bind.
        if(TextUtils.isEmpty(infoBean.address)) {
            mAddressLayout.setVisibility(View.GONE);
        } else {
            mAddressLayout.setVisibility(View.VISIBLE);
            mAddress.setText(infoBean.address);
        }

        mIntroduceLayout.setVisibility(View.GONE); //屏蔽介绍

        if(TextUtils.isEmpty(infoBean.content)) {
            mContentLayout.setVisibility(View.GONE);
        } else {
            mContentLayout.setVisibility(View.VISIBLE);
            mContent.setText(infoBean.content);
        }

        mPublishname.setText(infoBean.user.getDisplayName());
        mPublishIcon.setImageURI(infoBean.user.getBigIconUri(), infoBean.user.isAuthFlag(), infoBean.user.isAuthFlagSpecial());

        // These params right-align the status icon in a RelativeLayout parent. They are applied
        // only when an icon is shown.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int dp12 = ScreenUtils.dp2px(BaseApplication.app, 12);

        // Status 1 shows the in-review icon with a 6dp top margin (half of 12dp) and hides the
        // tool bar. Status 2 hides the icon and shows the tool bar. Status 3 shows the fail icon
        // with 12dp top and right margins and hides the tool bar. Any other value hides both the
        // icon and the tool bar.
        if(infoBean.status == 1) {
            params.setMargins(0, dp12/2, 0, 0);
            mStatusView.setLayoutParams(params);
            mStatusView.setBackgroundResource(R.drawable.adopt_in_review_icon);
            mStatusView.setVisibility(View.VISIBLE);
            setCommentLayoutVisible(infoBean, GONE);

        } else if(infoBean.status == 2) {
            mStatusView.setVisibility(View.GONE);
            setCommentLayoutVisible(infoBean, VISIBLE);

        } else if(infoBean.status == 3) {
            params.setMargins(0, dp12, dp12, 0);
            mStatusView.setLayoutParams(params);
            mStatusView.setBackgroundResource(R.drawable.adopt_in_review_fail);
            mStatusView.setVisibility(View.VISIBLE);
            setCommentLayoutVisible(infoBean, GONE);

        } else {
            mStatusView.setVisibility(View.GONE);
            setCommentLayoutVisible(infoBean, View.GONE);
        }
    }

    /**
     * Any value other than VISIBLE puts the formatted time in mTimeView2. VISIBLE hides mTimeView2
     * and sets mTimeView's text without changing mTimeView's own visibility.
     */
    private void setCommentLayoutVisible(MateDetailBean infoBean, int visible) { //底部栏不可见时，时间显示在另一位置
        mToolsLayout.setVisibility(visible);
        if(visible != VISIBLE) {
            mTimeView2.setText(PetTimeUtils.timeFormat(infoBean.createTime));
            mTimeView2.setVisibility(View.VISIBLE);
        } else {
            mTimeView2.setVisibility(View.GONE);
            mTimeView.setText(PetTimeUtils.timeFormat(infoBean.createTime));

        }
    }
    /**
     * Only one listener is kept; a new one replaces the old, and null turns the click callbacks
     * off.
     */
    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.mOnViewClickListener = onViewClickListener;
    }

    /**
     * Callbacks for the collect, comment and share areas, the pet picture and the publisher
     * avatar, in that order.
     */
    public interface OnViewClickListener {
        void onCollect();
        void onComment();
        void onShare();
        void onClickPet();
        void onClickPublishUser();
    }
}
