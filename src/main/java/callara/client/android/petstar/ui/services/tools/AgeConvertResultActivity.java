/*
 * Shows the outcome of a pet-to-human age conversion and lets the user share it. The pet type, the
 * result bean and the label texts chosen earlier arrive as intent extras. onSafeCreate picks a dog
 * or cat layout by type, and refreshData turns the bean's humanAge into years and months. It
 * writes one highlighted sentence and keeps a plain share text, which share() hands to the social
 * share panel. The panel is built lazily on the first share and released in onSafeRelease.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class AgeConvertResultActivity extends PetstarActivity {

    /**
     * Every field is filled in onSafeCreate from intent extras; mWeight stays null for cats
     * because only the dog launch puts a weight extra.
     */
    private AgeConvertBean mAgeConvertBean;
    private TextView mMonthsTextView;
    private int mPetType;
    private String mPetBirthMonth;
    private String mWeight;
    private String mShareContent;

    /**
     * The builder and panel are created on the first share tap and reused after that.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Cat form of launch: there is no weight extra.
     */
    public static void launch(Activity activity, int petType, String petBirthMonth, AgeConvertBean bean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AgeConvertResultActivity.class).putExtra("petType", petType)
                    .putExtra("petBirthMonth", petBirthMonth)
                    .putExtra("result", bean));
        }
    }

    /**
     * Dog form of launch: the weight text is also needed because the dog sentence mentions it.
     */
    public static void launch(Activity activity, int petType, String petBirthMonth, String weight, AgeConvertBean bean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AgeConvertResultActivity.class).putExtra("petType", petType)
                    .putExtra("petBirthMonth", petBirthMonth)
                    .putExtra("weight", weight)
                    .putExtra("result", bean));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mAgeConvertBean = (AgeConvertBean) getIntent().getSerializableExtra("result");
        mWeight = getIntent().getStringExtra("weight");
        // -1 is the default when the extra is missing, so a non-negative value proves the caller
        // set it.
        mPetType = getIntent().getIntExtra("petType", -1);
        mPetBirthMonth = getIntent().getStringExtra("petBirthMonth");
        // Without a result or a type there is nothing to show, so the page closes before any
        // layout is set.
        if (mAgeConvertBean == null || mPetType < 0) {
            finish();
            return;
        }
        // Registered before any share can happen.
        registerModule(ThirdShareModule.class);
        // Both layouts must contain titleBar, months and share, because the code below looks them
        // up by the same ids.
        if (isDog()) {
            setContentView(R.layout.activity_age_convert_result_dog);
        } else if (isCat()) {
            setContentView(R.layout.activity_age_convert_result_cat);
        }
        initTitleBar();
        mMonthsTextView = (TextView) findViewById(R.id.months);
        getUIModule().setViewInertOnClickListener(R.id.share, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                share();
            }
        });

        refreshData();
    }

    private boolean isDog() {
        return mPetType == AgeConvertActivity.PET_TYPE_DOG;
    }

    private boolean isCat() {
        return mPetType == AgeConvertActivity.PET_TYPE_CAT;
    }

    /**
     * humanAge is split as a count of months: 30 gives year 2 and month 6, so pet_text_1272 is
     * formatted with 2; 14 gives 1 and 2 for pet_age_format; 6 gives the fixed pet_text_1472; 3
     * gives pet_text_1473 with 3.
     */
    private void refreshData() {
        // A plain fallback text; the dog and cat branches below replace it with the styled
        // sentence.
        mMonthsTextView.setText(mPetBirthMonth);
        String num;
        int month = mAgeConvertBean.humanAge % 12;
        int year = mAgeConvertBean.humanAge / 12;
        if (year == 0) {
            if (month == 0) {
                num = String.format(PetStringUtil.getString(R.string.pet_text_812), year);
            } else if (month == 6) {
                num = PetStringUtil.getString(R.string.pet_text_1472);
            } else {
                num = String.format(PetStringUtil.getString(R.string.pet_text_1473), month);
            }
        } else {
            // Whole years use pet_text_812 with the year count, exactly as humanAge 0 does in the
            // branch above.
            if (month == 0) {
                num = String.format(PetStringUtil.getString(R.string.pet_text_812), year);
            } else if (month == 6) {
                num = String.format(PetStringUtil.getString(R.string.pet_text_1272), year);
            } else {
                num = String.format(PetStringUtil.getString(R.string.pet_age_format), year, month);
            }
        }
        // Fills the sentence template, then finds the first occurrence of each inserted value in
        // it. That span is colored c507daf and set to 19 density-independent pixels.
        // Inclusive-exclusive spans stretch if text is typed at their start but not at their end.
        if (mPetType == AgeConvertActivity.PET_TYPE_DOG) {
            String text = String.format(getString(R.string.pet_text_1311), mWeight, mPetBirthMonth, num);
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            int index;
            index = text.indexOf(mWeight);
            sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)),
                    index, mWeight.length() + index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(19, true), index, mWeight.length() + index,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            index = text.indexOf(mPetBirthMonth);
            sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)),
                    index, mPetBirthMonth.length() + index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(19, true), index, mPetBirthMonth.length() + index,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            index = text.indexOf(num);
            sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)),
                    index, num.length() + index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(19, true), index, num.length() + index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mMonthsTextView.setText(sb);

            // The share text carries only the human-age phrase, not the weight or birth month.
            mShareContent = String.format(PetStringUtil.getString(R.string.pet_text_1444), num);
        } else if (mPetType == AgeConvertActivity.PET_TYPE_CAT) {
            String text = String.format(getString(R.string.pet_text_1001), mPetBirthMonth, num);
            SpannableStringBuilder sb = new SpannableStringBuilder(text);

            int index = text.indexOf(mPetBirthMonth);
            sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)),
                    index, mPetBirthMonth.length() + index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(19, true), index, mPetBirthMonth.length() + index,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            index = text.indexOf(num);
            sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)),
                    index, num.length() + index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(19, true), index, num.length() + index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            mMonthsTextView.setText(sb);

            mShareContent = String.format(PetStringUtil.getString(R.string.pet_text_1468), num);
        }
    }

    /**
     * The share parameters are set again on each call from mShareContent and the title string;
     * WeChat and Moments also get the extra argument 4.
     */
    private void share() {
        String title = PetStringUtil.getString(R.string.third_share_from_pet_age_convert);
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(mShareContent,
                WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WEIBO),
                ThirdShareModule.LOGO_IMAGE_PATH_WEIBO);
        mThirdShareBuilder.setQQParams(mShareContent,
                title,
                ThirdShareModule.LOGO_IMAGE_PATH,
                WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ",
                mShareContent,
                ThirdShareModule.LOGO_IMAGE_PATH,
                WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(mShareContent,
                title,
                ThirdShareModule.LOGO_IMAGE_PATH,
                WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WECHAT),
                4);
        mThirdShareBuilder.setWechatMomentsParams(mShareContent,
                " ",
                ThirdShareModule.LOGO_IMAGE_PATH,
                WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4);
        // The panel is built from the builder only once; later taps show the same panel again.
        if (mThirdSharePannel == null) {
            mThirdSharePannel = mThirdShareBuilder.build();
        }
        mThirdSharePannel.show();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_141));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Frees the share panel if a share was ever opened; the base release runs first.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }
}
