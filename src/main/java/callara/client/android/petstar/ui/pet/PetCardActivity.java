/*
 * Shows a pet's card from a GetPetDetailBean and the owner's UserBean passed in the intent, and
 * lets the user share it to third-party platforms. Creation registers the share module and reads
 * both beans. It then looks up the views before filling them, so initData depends on initView
 * having run first. The title bar's right button sets per-platform share parameters from the owner
 * uid, the login account code and the pet id, then shows a share panel. That panel is built once,
 * reused on later taps and released with the screen.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.support.FrescoUtils;
import callara.client.android.uilibrary.drawable.GradientDrawable;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * Descrption:宠物名片
 */
public class PetCardActivity extends PetstarActivity {

    /**
     * Owner shown on the card. Its uid also goes into every share link.
     */
    private UserBean mUserBean;
    /**
     * Pet details. When this bean or its pet is null, the card stays unfilled and the share button
     * does nothing.
     */
    private GetPetDetailBean mPetDetailBean;

    private TextView mNicknameTextView;
    private TextView mAgeTextView;
    private TextView mBreedTextView;
    private TextView mShareCountTextView;
    private TextView mLikeCountTextView;
    private TextView mUserNameTextView;
    private UserAvatarView mUserIcon;
    private FrescoImageView mPetIcon;
    private View mIconBgView;

    /**
     * Built on the first share, reused on later ones and released in onSafeRelease.
     */
    private ThirdSharePannel mThirdSharePannel;
    /**
     * Kept across shares. Every tap sets its platform parameters again from the current beans.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ActionShareView mActionShareView;

    /**
     * Both beans travel as serializable extras and are read back in onSafeCreate.
     */
    public static void launch(Activity activity, GetPetDetailBean getPetDetailBean, UserBean userBean) {
        Intent intent = new Intent(activity, PetCardActivity.class);
        intent.putExtra("petDetailBean", getPetDetailBean);
        intent.putExtra("userBean", userBean);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Registers the share module first, before the layout is set or any share can start.
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_pet_card);

        // The casts assume the extras were put in by launch; an absent extra reads back as null.
        mPetDetailBean = (GetPetDetailBean) getIntent().getSerializableExtra("petDetailBean");
        mUserBean = (UserBean) getIntent().getSerializableExtra("userBean");

        initTitleBar();
        initView();
        initData();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The right button's text and white colour mark it as the share action wired just below.
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        titleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                share();
            }
        });
    }

    private void share() {
        if (mPetDetailBean == null || mPetDetailBean.pet == null) {
            return;
        }

        // MY_PET_CARD_SHARE is the statistics event logged for each share tap that gets past the check above.
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_PET_CARD_SHARE));

        // The title is the pet's name followed by a fixed suffix string, and the pet's icon URL is
        // the share image. Each platform gets its own link, built from the same ids plus that
        // platform's source constant.
        String title = mPetDetailBean.pet.name + PetStringUtil.getString(R.string.pet_text_666);
        String url = mPetDetailBean.pet.getIcon();
        String content = PetStringUtil.getString(R.string.third_share_pet_space_content);

        // The builder is created only on the first share and bound to this activity.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);

        }

        // 微博分享
        mThirdShareBuilder.setWeiboParams(content,
                WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WEIBO),
                url);

        // QQ分享
        mThirdShareBuilder.setQQParams(title, content, url,
                WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_QQ));

        // QZone分享
        mThirdShareBuilder.setQzoneParams(" ", content, url,
                WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_QZONE));

        // 微信分享
        mThirdShareBuilder.setWechatParams(title, content, url,
                WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WECHAT),
                4);

        // 微信朋友圈分享
        mThirdShareBuilder.setWechatMomentsParams(content, " ", url,
                WebUrlConfig.getPetCardWebUrl(mUserBean.uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4);

        // The panel is built only once. Later taps reuse it, and only reset the builder's
        // parameters before showing it again.
        if (mThirdSharePannel == null) {
            mThirdSharePannel = mThirdShareBuilder.build();
        }
        mThirdSharePannel.show();
    }

    private void initView() {
        mNicknameTextView = (TextView) findViewById(R.id.nickname);
        mAgeTextView = (TextView) findViewById(R.id.age);
        mBreedTextView = (TextView) findViewById(R.id.breed);
        mShareCountTextView = (TextView) findViewById(R.id.share_num);
        mLikeCountTextView = (TextView) findViewById(R.id.like_num);
        mUserNameTextView = (TextView) findViewById(R.id.user_name);
        mUserIcon = (UserAvatarView) findViewById(R.id.user_icon);
        mPetIcon = (FrescoImageView) findViewById(R.id.icon);
        FrescoImageView petCard = (FrescoImageView) findViewById(R.id.pet_card);
        // The card background is a bundled asset image that Fresco loads through an asset Uri.
        petCard.setImageURI(FrescoUtils.getUriFromAsset(getContext(), "pet_card.webp"));
        mIconBgView = findViewById(R.id.icon_bg);
    }

    private void initData() {
        if (mPetDetailBean == null || mPetDetailBean.pet == null) {
            return;
        }
        mNicknameTextView.setText(mPetDetailBean.pet.name);
        // The age text is worked out by PetTimeUtils from the pet's birthday.
        mAgeTextView.setText(PetTimeUtils.getPetAge(mPetDetailBean.pet.birthday));
        // Breed is optional. Without it, the breed view keeps whatever text the layout gives it.
        if (mPetDetailBean.pet.breed != null) {
            mBreedTextView.setText(mPetDetailBean.pet.breed.name);
        }

        // The count is formatted into the sentence and then found again to highlight it. For
        // example, if the text were "Shared 12 times", "12" starts at index 7 and end becomes 9,
        // so characters 7 and 8 get the colour and the larger size.
        String shareFormat = String.format(getString(R.string.pet_text_1435), mPetDetailBean.shareCount);
        String shareCount = String.valueOf(mPetDetailBean.shareCount);
        // If the digits are not found, indexOf returns -1 and the text is shown without styling.
        int start = shareFormat.indexOf(shareCount);
        // end is exclusive, which matches SPAN_INCLUSIVE_EXCLUSIVE, so the span covers exactly the
        // digits.
        int end = start + shareCount.length();
        SpannableString shareString = new SpannableString(shareFormat);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.fbd858));
        // The true flag makes 18 a size in dip rather than in pixels.
        AbsoluteSizeSpan addSizeSpan = new AbsoluteSizeSpan(18, true);
        if (start >= 0) {
            shareString.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            shareString.setSpan(addSizeSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        mShareCountTextView.setText(shareString);

        String likeFormat = String.format(getString(R.string.pet_text_493), mPetDetailBean.likeNum);
        String likeCount = String.valueOf(mPetDetailBean.likeNum);
        // indexOf styles the first place the digits appear in the formatted text, the same as for
        // the share count.
        start = likeFormat.indexOf(likeCount);
        end = start + likeCount.length();
        SpannableString likeString = new SpannableString(likeFormat);
        // New span objects are made here instead of reusing the ones already set on the share
        // text.
        colorSpan = new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.fbd858));
        addSizeSpan = new AbsoluteSizeSpan(18, true);
        if (start >= 0) {
            likeString.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            likeString.setSpan(addSizeSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        mLikeCountTextView.setText(likeString);

        mUserNameTextView.setText(mUserBean.nickName);
        // Loads the owner's large avatar and passes both auth flags to the avatar view.
        mUserIcon.setImageURI(mUserBean.getBigIconUri(), mUserBean.isAuthFlag(), mUserBean.isAuthFlagSpecial());

        // Any pet that is not a boy gets the girl icon beside its nickname.
        if (mPetDetailBean.pet.isBoy()) {
            ViewUtils.setRightDrawable(mNicknameTextView, R.drawable.space_pet_sex_boy);
        } else {
            ViewUtils.setRightDrawable(mNicknameTextView, R.drawable.space_pet_sex_girl);
        }
        // The owner's sex icon sits to the right of the owner's name, in the same way.
        ViewUtils.setRightDrawable(mUserNameTextView, mUserBean.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);

        mPetIcon.setImageURI(mPetDetailBean.pet.getBigIconUri());
        // The background behind the pet icon is this library's GradientDrawable, not the Android
        // framework class.
        mIconBgView.setBackgroundDrawable(new GradientDrawable(getContext()));
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The panel exists only after a share, so it is released only if one was built.
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }
}
