/*
 * Collects three health answers (sterilization, immunity, deworming) and a free-text description
 * for a pet adoption listing, then hands them to AdoptPublishActivity. The "jumpType" extra picks
 * one of two modes: publish, which starts from a PetBean, or update, which starts from an existing
 * AdoptDetailBean. onSafeCreate checks that the needed bean arrived, then builds the title bar,
 * the keyboard-aware scroll area, the pet header and the three choice groups. Each group keeps its
 * chosen code in an int field, kept in step with which of its three TextViews is selected. The
 * title bar's right button forwards the three codes and the cleaned description.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public class AdoptPetPerfectInfoActivity extends PetstarActivity {

    /**
     * Extra keys for the two beans; the mode itself travels under the literal key "jumpType",
     * which both launchers and onSafeCreate spell out by hand.
     */
    public static final String PET_BEAN = "pet_bean";
    public static final String ADOPT_DETAIL_BEAN = "adopt_detail_bean";

    /**
     * Mode values for "jumpType"; onSafeCreate treats any value other than TYPE_PUBLISH as an
     * update.
     */
    public static final int TYPE_PUBLISH = 1;
    public static final int TYPE_UPDATE = 2;

    /**
     * Answer codes stored in mSterilization and forwarded as-is; the immune and worms groups below
     * use the same 1 = none, 2 = yes, 3 = unknown scheme.
     */
    private static final int STERILIZATION_N = 1; //无
    private static final int STERILIZATION_Y = 2; //有
    private static final int STERILIZATION_UNKNOWN = 3; //不知道

    private static final int IMMUNE_N = 1; //无
    private static final int IMMUNE_Y = 2; //有
    private static final int IMMUNE_UNKNOWN = 3; //不知道

    private static final int WORMS_N = 1; //无
    private static final int WORMS_Y = 2; //有
    private static final int WORMS_UNKNOWN = 3; //不知道

    private TextView mSterilizationY;
    private TextView mSterilizationN;
    private TextView mSterilizationUnknown;

    private TextView mImmuneY;
    private TextView mImmuneN;
    private TextView mImmuneUnknown;

    private TextView mWormsY;
    private TextView mWormsN;
    private TextView mWormsUnknown;

    private PetstarEditText mDescriptionEdit;

    /**
     * Current code per group; 0 means nothing chosen, and that 0 is what next() forwards if the
     * pet data preselects nothing and the user never taps.
     */
    private int mSterilization = 0;
    private int mImmune = 0;
    private int mWorms = 0;

    /**
     * Filled by initImmune from cached pet notices in publish mode; isWorms is read later by
     * initInsectRepellent, so initImmune must run first.
     */
    private boolean isImmune = false;
    private boolean isWorms = false;

    private TitleBar mTitleBar;
    /**
     * Decides which bean is used: in publish mode only mPetBean is set, otherwise only
     * mAdoptDetailBean.
     */
    private int mJumpType;
    private PetBean mPetBean;
    private AdoptDetailBean mAdoptDetailBean;

    /**
     * Opens the screen in publish mode for the given pet; a null activity makes this a no-op.
     */
    public static void launchToPublish(Activity activity, PetBean petBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, AdoptPetPerfectInfoActivity.class);
            intent.putExtra(PET_BEAN, petBean);
            intent.putExtra("jumpType", TYPE_PUBLISH);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the screen in update mode, prefilled from an existing adoption record; a null activity
     * makes this a no-op.
     */
    public static void launchToUpdate(Activity activity, AdoptDetailBean adoptDetailBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, AdoptPetPerfectInfoActivity.class);
            intent.putExtra(ADOPT_DETAIL_BEAN, adoptDetailBean);
            intent.putExtra("jumpType", TYPE_UPDATE);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing "jumpType" extra defaults to publish mode.
        mJumpType = getIntent().getIntExtra("jumpType", TYPE_PUBLISH);
        if (mJumpType == TYPE_PUBLISH) {
            mPetBean = (PetBean) getIntent().getSerializableExtra(PET_BEAN);
            // Without its bean the screen has nothing to show or forward, so it closes before any
            // layout is inflated.
            if (mPetBean == null) {
                finish();
                return;
            }
        } else {
            mAdoptDetailBean = (AdoptDetailBean) getIntent().getSerializableExtra(ADOPT_DETAIL_BEAN);
            if (mAdoptDetailBean == null) {
                finish();
                return;
            }
        }

        // Layout must be set before the init methods, because each of them looks up views by id.
        setContentView(R.layout.activity_adopt_pet_perfect_info);
        initTitleBar();
        initView();
        initData();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The statistic event ADOPT_PUBLISH_PERFECTINFO is recorded once the post-create step runs.
        ServicesStatistics.addStatisticEvent(ServicesStatistics.ADOPT_PUBLISH_PERFECTINFO);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_833));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1024));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                next();
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        // Captured once, before any keyboard event, so onKeyBoardHide can restore exactly this
        // value.
        final int originalHeight = scrollView.getLayoutParams().height;
        // Shrink the scroll area while the soft keyboard is visible
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int offsets) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                // Fits the scroll area between the title bar and the keyboard; e.g. screen 1920,
                // offsets 800, title bar bottom 150 gives a height of 1920 - 800 - 150 = 970.
                layoutParams.height = ScreenUtils.getScreenHeight(AdoptPetPerfectInfoActivity.this) - offsets - mTitleBar.getBottom();
                scrollView.setLayoutParams(layoutParams);
            }

            @Override
            public void onKeyBoardHide() {
                ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                // On hide, the height is set back to the height the layout had before the keyboard
                // appeared.
                layoutParams.height = originalHeight;
                scrollView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Fills the pet header from whichever bean the mode supplies, then sets up the choice groups
     * and description.
     */
    private void initData() {
        if (mJumpType == TYPE_PUBLISH) {
            initBasicInfo(mPetBean);
        } else {
            // Update mode takes the pet from the adoption record's pet field.
            initBasicInfo(mAdoptDetailBean.pet);
        }

        initOtherInfo();
    }

    /**
     * Invoked from the title bar's right button; it only forwards data and does not finish this
     * screen.
     */
    private void next() {
        // Trimmed here and passed through StringUtils.filterSpace before forwarding.
        String description = mDescriptionEdit.getText().toString().trim();
        if (mJumpType == TYPE_PUBLISH) {
            if (mPetBean != null) {
                // Publish mode forwards only the pet id, while update mode forwards the whole
                // adoption record.
                AdoptPublishActivity.launchToPublish(getActivity(), mPetBean.id, mSterilization, mImmune, mWorms, StringUtils.filterSpace(description));
            }
        } else {
            if (mAdoptDetailBean != null) {
                AdoptPublishActivity.launchToUpdate(getActivity(), mAdoptDetailBean, mSterilization, mImmune, mWorms, StringUtils.filterSpace(description));
            }
        }
    }

    /**
     * Shows the pet's large icon, name, breed name, gender and age derived from its birthday.
     */
    private void initBasicInfo(PetBean petBean) {
        FrescoImageView icon = (FrescoImageView) findViewById(R.id.icon);
        TextView nameTv = (TextView) findViewById(R.id.name_tv);
        TextView breedTv = (TextView) findViewById(R.id.breed_tv);
        TextView genderTv = (TextView) findViewById(R.id.gender_tv);
        TextView ageTv = (TextView) findViewById(R.id.age_tv);

        icon.setImageURI(petBean.getBigIconUri());
        nameTv.setText(petBean.name);
        breedTv.setText(petBean.breed.name);
        // A gender value of 1 shows "GG"; every other value shows "MM".
        genderTv.setText(petBean.gender == 1 ? "GG" : "MM");
        ageTv.setText(PetTimeUtils.getPetAge(petBean.birthday));
    }

    /**
     * Binds the nine choice views and the description field, then initializes each group.
     */
    private void initOtherInfo() {
        mSterilizationY = (TextView) findViewById(R.id.sterilization_y);
        mSterilizationN = (TextView) findViewById(R.id.sterilization_n);
        mSterilizationUnknown = (TextView) findViewById(R.id.sterilization_unknown);

        mImmuneY = (TextView) findViewById(R.id.immune_y);
        mImmuneN = (TextView) findViewById(R.id.immune_n);
        mImmuneUnknown = (TextView) findViewById(R.id.immune_unknown);

        mWormsY = (TextView) findViewById(R.id.worms_y);
        mWormsN = (TextView) findViewById(R.id.worms_n);
        mWormsUnknown = (TextView) findViewById(R.id.worms_unknown);

        mDescriptionEdit = (PetstarEditText) findViewById(R.id.description_edit);

        // Only update mode prefills the description, and only when the stored text is non-empty.
        if (mJumpType == TYPE_UPDATE) {
            if (mAdoptDetailBean != null && !TextUtils.isEmpty(mAdoptDetailBean.introduce)) {
                mDescriptionEdit.setText(mAdoptDetailBean.introduce);
            }
        }

        // initImmune must stay ahead of initInsectRepellent, because it sets the isWorms flag that
        // the latter reads.
        initSterilization();
        initImmune();
        initInsectRepellent();
    }

    /**
     * Preselects an answer from the bean, then wires the three sterilization buttons so exactly
     * one stays selected.
     */
    private void initSterilization() {
        if (mJumpType == TYPE_PUBLISH) {
            // Publish mode copies the pet's value only when it is yes or no; any other value
            // leaves the code at 0 and no button selected.
            if (mPetBean.sterilization == STERILIZATION_Y) {
                mSterilization = STERILIZATION_Y;
                mSterilizationY.setSelected(true);
            } else if (mPetBean.sterilization == STERILIZATION_N) {
                mSterilization = STERILIZATION_N;
                mSterilizationN.setSelected(true);
            }
        } else {
            // Update mode copies the stored code even when it is outside 1–3; in that case no
            // button is selected, but the code is still forwarded unless the user taps.
            mSterilization = mAdoptDetailBean.sterilization;
            if (mAdoptDetailBean.sterilization == STERILIZATION_N) {
                mSterilizationN.setSelected(true);
            } else if (mAdoptDetailBean.sterilization == STERILIZATION_Y) {
                mSterilizationY.setSelected(true);
            } else if (mAdoptDetailBean.sterilization == STERILIZATION_UNKNOWN) {
                mSterilizationUnknown.setSelected(true);
            }
        }

        mSterilizationY.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // A tap on the already-chosen option changes nothing.
                if (mSterilization != STERILIZATION_Y) {
                    mSterilization = STERILIZATION_Y;
                    setViewSelChange(mSterilizationY, mSterilizationN, mSterilizationUnknown);
                }
            }
        });
        mSterilizationN.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mSterilization != STERILIZATION_N) {
                    mSterilization = STERILIZATION_N;
                    setViewSelChange(mSterilizationN, mSterilizationUnknown, mSterilizationY);
                }
            }
        });
        mSterilizationUnknown.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mSterilization != STERILIZATION_UNKNOWN) {
                    mSterilization = STERILIZATION_UNKNOWN;
                    setViewSelChange(mSterilizationUnknown, mSterilizationY, mSterilizationN);
                }
            }
        });
    }

    /**
     * Preselects immunity, and in publish mode also derives isWorms for the deworming group.
     */
    private void initImmune() {
        if (mJumpType == TYPE_PUBLISH) {
            // Reads only the locally cached pet detail for this pet id under the "PetDetail" key;
            // no request is made, so an empty cache leaves both flags false.
            CacheResult<GetPetDetailBean> cacheResult = getLoginAccount().getHttpCacheStoreManager().getCache(GetPetDetailBean.class, "PetDetail", mPetBean.id);
            if (cacheResult != null && cacheResult.result != null && cacheResult.result.notices != null && !cacheResult.result.notices.isEmpty()) {
                // Scans every notice: any immune-type notice sets isImmune, and any anti-worms
                // notice sets isWorms.
                for (PetNoticeBean petNotice : cacheResult.result.notices) {
                    if (petNotice.type == PetNoticeBean.NOTICE_TYPE_IMMUNE) {
                        isImmune = true;
                    } else if (petNotice.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS) {
                        isWorms = true;
                    }
                }
            }
            // Only yes can be inferred; without an immune notice the code stays 0 rather than
            // becoming none or unknown.
            if (isImmune) {
                mImmune = IMMUNE_Y;
                mImmuneY.setSelected(true);
            }
        } else {
            // As with sterilization, the stored immunity code is copied unchanged and selects a
            // button only when it is 1, 2 or 3.
            mImmune = mAdoptDetailBean.immunity;
            if (mAdoptDetailBean.immunity == IMMUNE_N) {
                mImmuneN.setSelected(true);
            } else if (mAdoptDetailBean.immunity == IMMUNE_Y) {
                mImmuneY.setSelected(true);
            } else if (mAdoptDetailBean.immunity == IMMUNE_UNKNOWN) {
                mImmuneUnknown.setSelected(true);
            }
        }

        mImmuneY.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mImmune != IMMUNE_Y) {
                    mImmune = IMMUNE_Y;
                    setViewSelChange(mImmuneY, mImmuneN, mImmuneUnknown);
                }
            }
        });
        mImmuneN.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mImmune != IMMUNE_N) {
                    mImmune = IMMUNE_N;
                    setViewSelChange(mImmuneN, mImmuneUnknown, mImmuneY);
                }
            }
        });
        mImmuneUnknown.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mImmune != IMMUNE_UNKNOWN) {
                    mImmune = IMMUNE_UNKNOWN;
                    setViewSelChange(mImmuneUnknown, mImmuneY, mImmuneN);
                }
            }
        });
    }

    /**
     * Same pattern for deworming, with the stored value taken from the record's inDisinfestation
     * field.
     */
    private void initInsectRepellent() {
        if (mJumpType == TYPE_PUBLISH) {
            // isWorms is true only if initImmune found an anti-worms notice in the cache;
            // otherwise mWorms stays 0.
            if (isWorms) {
                mWorms = WORMS_Y;
                mWormsY.setSelected(true);
            }
        } else {
            // An inDisinfestation value outside 1–3 is kept as the code while leaving all three
            // buttons unselected.
            mWorms = mAdoptDetailBean.inDisinfestation;
            if (mAdoptDetailBean.inDisinfestation == WORMS_N) {
                mWormsN.setSelected(true);
            } else if (mAdoptDetailBean.inDisinfestation == WORMS_Y) {
                mWormsY.setSelected(true);
            } else if (mAdoptDetailBean.inDisinfestation == WORMS_UNKNOWN) {
                mWormsUnknown.setSelected(true);
            }
        }
        mWormsY.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mWorms != WORMS_Y) {
                    mWorms = WORMS_Y;
                    setViewSelChange(mWormsY, mWormsN, mWormsUnknown);
                }
            }
        });
        mWormsN.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mWorms != WORMS_N) {
                    mWorms = WORMS_N;
                    setViewSelChange(mWormsN, mWormsUnknown, mWormsY);
                }
            }
        });
        mWormsUnknown.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mWorms != WORMS_UNKNOWN) {
                    mWorms = WORMS_UNKNOWN;
                    setViewSelChange(mWormsUnknown, mWormsY, mWormsN);
                }
            }
        });
    }

    /**
     * Selects one option and clears the other two; the order of the two cleared views does not
     * matter.
     */
    private void setViewSelChange(TextView addView, TextView cancelView1, TextView cancelView2) {
        addView.setSelected(true);
        cancelView1.setSelected(false);
        cancelView2.setSelected(false);
    }
}
