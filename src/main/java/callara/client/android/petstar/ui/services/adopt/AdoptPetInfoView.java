/*
 * A compound view that shows one adoption post: the pet's photo, name, age, sex, breed tag and
 * care details, the post's address, introduction and content, the publisher's avatar and name, and
 * a collect, comment and share row. Its constructors inflate the layout and wire the click
 * targets. bindView then fills everything from a GetAdoptDetailBean, and the post's status decides
 * which status badge shows and whether the tools row or a separate time label is visible. Clicks
 * are passed to one optional OnViewClickListener.
 */
package callara.client.android.petstar.ui.services.adopt;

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
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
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

public class AdoptPetInfoView extends LinearLayout{

    private FrescoImageView mIcon;
    private TextView mName;
    private TextView mAge;
    private RoundLetterView mType;
    private TextView mSterilization;
    private TextView mInDisinfestation;
    private LinearLayout mAddressLayout;
    private LinearLayout mIntroduceLayout;
    private LinearLayout mContentLayout;
    private TextView mAddress;
    private TextView mIntroduce;
    private TextView mContent;
    private TextView mPublishname;
    private UserAvatarView mPublishIcon;

    private TextView mCollectText;
    /**
     * The collect, comment and share row, shown or hidden as a whole by setCommentLayoutVisible.
     */
    private View mToolsLayout;
    private ImageView mStatusView;
    /**
     * Two time labels for the creation time; setCommentLayoutVisible writes the time into
     * whichever one the status calls for.
     */
    private TextView mTimeView;
    private TextView mTimeView2;
    private TextView mImmunity;

    /**
     * Every constructor runs initView, so the child views exist no matter how the view is created,
     * whether from code or from XML.
     */
    public AdoptPetInfoView(Context context) {
        super(context);
        initView();
    }

    public AdoptPetInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdoptPetInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with this as the root attaches the layout's children straight to this
     * LinearLayout, so findViewById can find them on this view.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.adopt_pet_info_view, this);
        mIcon = (FrescoImageView) findViewById(R.id.icon);
        mName = (TextView) findViewById(R.id.nickname);
        // The name's maximum width is the screen width minus 140dp, so a long name cannot push
        // aside the views beside it. For example, on a 1080px screen where 140dp converts to
        // 420px, the limit is 660px.
        mName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 140));
        mAge = (TextView) findViewById(R.id.age);
        mType = (RoundLetterView) findViewById(R.id.type);
        mSterilization = (TextView) findViewById(R.id.sterilization);
        mImmunity = (TextView) findViewById(R.id.immunity);
        mInDisinfestation = (TextView) findViewById(R.id.inDisinfestation);
        mAddressLayout = (LinearLayout) findViewById(R.id.address_layout);
        mIntroduceLayout = (LinearLayout) findViewById(R.id.introduce_layout);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
        mAddress = (TextView) findViewById(R.id.address);
        mIntroduce = (TextView) findViewById(R.id.introduce);
        mContent = (TextView) findViewById(R.id.content);
        mPublishname = (TextView) findViewById(R.id.publishname);
        // The publisher name gets a tighter cap of screen width minus 205dp, which leaves room for
        // the avatar and the other views on that row.
        mPublishname.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 205));
        mPublishIcon = (UserAvatarView) findViewById(R.id.publishIcon);

        LinearLayout collectLayout = (LinearLayout) findViewById(R.id.collect_text_layout);
        LinearLayout commentLayout = (LinearLayout) findViewById(R.id.comment_text_layout);
        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.share_text_layout);
        mToolsLayout = findViewById(R.id.tools_layout);
        mCollectText = (TextView) findViewById(R.id.collect);
        mTimeView = (TextView) findViewById(R.id.time);
        mTimeView2 = (TextView) findViewById(R.id.time2);
        mStatusView = (ImageView) findViewById(R.id.status);
        // The status badge starts hidden, and only bindView shows it, for statuses 1, 3 and 4.
        mStatusView.setVisibility(GONE);
        // Each handler reads mOnViewClickListener when the click happens, not when it is created.
        // A listener set after construction therefore still gets clicks, and while none is set the
        // click does nothing.
        collectLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onCollect();
                }
            }
        });
        commentLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onComment();
                }
            }
        });
        shareLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onShare();
                }
            }
        });
        mIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onClickPet();
                }
            }
        });
        mPublishIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onClickPublishUser();
                }
            }
        });
    }

    /**
     * If the bean or its adoptInfo is null, the method returns and the earlier content stays on
     * screen. pet and user are used without a null check, so the caller must make sure both are
     * present.
     */
    public void bindView(GetAdoptDetailBean bean) {
        if (bean == null || bean.adoptInfo == null) {
            return;
        }

        AdoptDetailBean infoBean = bean.adoptInfo;

        // The collect state sets both the label text and its left icon, so the two always agree.
        mCollectText.setText(bean.isCollect() ?
                PetStringUtil.getString(R.string.pet_text_262) : PetStringUtil.getString(R.string.pet_text_1350));
        ViewUtils.setLeftDrawable(mCollectText, bean.isCollect() ?
                R.drawable.adopt_collected : R.drawable.adopt_un_collect);

        mIcon.setImageURI(infoBean.pet.getBigIconUri());
        mName.setText(infoBean.pet.name);
        mAge.setText(PetTimeUtils.getPetAge(infoBean.pet.birthday));
        ViewUtils.setRightDrawable(mName, infoBean.pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        // With no breed the type tag is left as it was, which on a reused view may be the previous
        // pet's breed.
        if (infoBean.pet.breed != null) {
            mType.setTitleText(infoBean.pet.breed.name);
            // The breed color is parsed with R.color.vi as the fallback, and the same color is
            // used for both the tag background and its title.
            mType.setBackgroundColor(Helper.parseColor(infoBean.pet.breed.color,
                    ContextCompat.getColor(BaseApplication.app, R.color.vi)));
            mType.setTitleColor(Helper.parseColor(infoBean.pet.breed.color,
                    ContextCompat.getColor(BaseApplication.app, R.color.vi)));
        }
        // TextUtils.isEmpty is true for both null and "", so a missing detail hides its view
        // instead of showing an empty row. The same pattern follows for immunity, disinfestation,
        // address, introduction and content.
        if (TextUtils.isEmpty(infoBean.getSterilization())) {
            mSterilization.setVisibility(View.GONE);
        } else {
            mSterilization.setVisibility(View.VISIBLE);
            mSterilization.setText(infoBean.getSterilization());
        }
        if (TextUtils.isEmpty(infoBean.getImmunity())) {
            mImmunity.setVisibility(View.GONE);
        } else {
            mImmunity.setVisibility(View.VISIBLE);
            mImmunity.setText(infoBean.getImmunity());
        }
        if (TextUtils.isEmpty(infoBean.getInDisinfestation())) {
            mInDisinfestation.setVisibility(View.GONE);
        } else {
            mInDisinfestation.setVisibility(View.VISIBLE);
            mInDisinfestation.setText(infoBean.getInDisinfestation());
        }
        if (TextUtils.isEmpty(infoBean.address)) {
            mAddressLayout.setVisibility(View.GONE);
        } else {
            mAddressLayout.setVisibility(View.VISIBLE);
            mAddress.setText(infoBean.address);
        }
        if (TextUtils.isEmpty(infoBean.introduce)) {
            mIntroduceLayout.setVisibility(View.GONE);
        } else {
            mIntroduceLayout.setVisibility(View.VISIBLE);
            mIntroduce.setText(infoBean.introduce);
        }
        if (TextUtils.isEmpty(infoBean.content)) {
            mContentLayout.setVisibility(View.GONE);
        } else {
            mContentLayout.setVisibility(View.VISIBLE);
            mContent.setText(infoBean.content);
        }
        mPublishname.setText(infoBean.user.getDisplayName());
        mPublishIcon.setImageURI(infoBean.user.getBigIconUri(),
                infoBean.user.isAuthFlag(),
                infoBean.user.isAuthFlagSpecial());

        // A fresh right-aligned LayoutParams is built on every call, but it is only applied to the
        // badge for statuses 1, 3 and 4.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The value is 12dp in pixels. Status 1 uses half of it as a top margin only, so 12dp
        // gives 6dp; statuses 3 and 4 use the full value as both top and right margin.
        int marginRight = ScreenUtils.dp2px(BaseApplication.app, 12);
        // Status 1 shows the in-review badge and hides the tools row. Status 2 shows no badge and
        // shows the tools. Status 3 shows the review-failed badge without tools, and status 4
        // shows the adopted badge with tools. Any other value hides both.
        if (infoBean.status == 1) {
            params.setMargins(0, marginRight / 2, 0, 0);
            mStatusView.setLayoutParams(params);
            mStatusView.setBackgroundResource(R.drawable.adopt_in_review_icon);
            mStatusView.setVisibility(VISIBLE);
            setCommentLayoutVisible(infoBean, GONE);
        } else if (infoBean.status == 2) {
            mStatusView.setVisibility(GONE);
            setCommentLayoutVisible(infoBean, VISIBLE);
        } else if (infoBean.status == 3) {
            params.setMargins(0, marginRight, marginRight, 0);
            mStatusView.setLayoutParams(params);
            mStatusView.setBackgroundResource(R.drawable.adopt_in_review_fail);
            mStatusView.setVisibility(VISIBLE);
            setCommentLayoutVisible(infoBean, GONE);
        } else if (infoBean.status == 4) {
            params.setMargins(0, marginRight, marginRight, 0);
            mStatusView.setLayoutParams(params);
            mStatusView.setBackgroundResource(R.drawable.adopted_status_icon);
            mStatusView.setVisibility(VISIBLE);
            setCommentLayoutVisible(infoBean, VISIBLE);
        } else {
            mStatusView.setVisibility(GONE);
            setCommentLayoutVisible(infoBean, GONE);
        }
    }

    /**
     * Only one of the two time labels receives the formatted createTime. When the tools row is
     * visible, mTimeView gets the text and mTimeView2 is hidden. Otherwise mTimeView2 gets the
     * text and is shown. mTimeView's own visibility is never changed here.
     */
    private void setCommentLayoutVisible(AdoptDetailBean infoBean, int visible) {
        mToolsLayout.setVisibility(visible);
        if (visible == View.VISIBLE) {
            mTimeView2.setVisibility(View.GONE);
            mTimeView.setText(PetTimeUtils.timeFormat(infoBean.createTime));
        } else {
            mTimeView2.setText(PetTimeUtils.timeFormat(infoBean.createTime));
            mTimeView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These are the callbacks for the five click targets wired in initView: the pet photo, the
     * publisher avatar, collect, comment and share.
     */
    public interface OnViewClickListener {
        void onClickPet();
        void onClickPublishUser();
        void onCollect();
        void onComment();
        void onShare();
    }

    /**
     * Only one listener is held, so each call replaces the previous one. Passing null turns all
     * click callbacks off.
     */
    private OnViewClickListener mOnViewClickListener;
    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        mOnViewClickListener = onViewClickListener;
    }
}
