/*
 * Collects a new pet's photo, name, gender, breed, birthday and optional arrival date, checks
 * them, uploads the photo and then creates the pet with the returned photo URL. The static
 * launchers all open this screen but set different boolean extras, and those extras decide the
 * statistics events, the title-bar exits and where the user goes after success. Form state is kept
 * in fields, written out in onSaveInstanceState and read back and redrawn in onSafeCreate. The
 * chain runs in order: addPet validates, UploadController uploads, PetController.addPet creates
 * the record, and its success callback sets the result and finishes. mLastController tracks the
 * add request so it can be cancelled on release.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.HardwareMainActivity;
import callara.client.android.petstar.ui.hardware.bowl.BowlMainActivity;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetPerfectInfoActivity;
import callara.client.android.petstar.ui.services.mate.MatePublishActivity;
import callara.client.android.petstar.ui.users.RecommendUserActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * => 添加宠物
 */
public class AddPetActivity extends PetstarActivity {

    /**
     * Anchor view passed to both date windows when they are shown.
     */
    private TitleBar mTitleBar;
    private TextView mChoiceBreedTextView;
    private TextView mChoiceBirthDayTextView;
    private TextView mChoiceHomeDayTextView;
    private EditText mPetNameEditText;
    private Button mCancelButton;
    private Button mDoneButton;

    /**
     * Holds the controller returned by PetController.addPet, so a previous request can be
     * cancelled before a new one and the pending one on release.
     */
    private Controller mLastController;

    /**
     * Path taken from Uri.getPath() in onPickerImage; empty blocks submission, and it is saved
     * across recreation and redrawn through onPickerImage.
     */
    private String mPhotoFilePath;
    private FrescoImageView mProfileImageView;

    /**
     * Gender code sent to the server: 1 for boy, 2 for girl, as set in setGenderOnClick; the
     * default 1 means the boy icon starts highlighted.
     */
    private int mGender = 1;
    private ImageView mBoyView;
    private ImageView mGirlView;


    /**
     * Null until a breed is picked; addPet rejects the form while it is null and sends its id
     * otherwise.
     */
    private PetBreedBean mPetBreedBean;
    /**
     * Request code for the breed picker, matched in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_BREED =  0x3001;

    /**
     * Birthday parts; all zero means not chosen yet, so the date window opens on today, and addPet
     * requires all three to be positive.
     */
    private int mCurrentBirthdayYear;
    private int mCurrentBirthdayMonth;
    private int mCurrentBirthdayDay;

    /**
     * Arrival date parts; optional, sent only when all three are positive, and also used as the
     * latest date of the birthday window while the birthday is the earliest date of this one.
     */
    private int mCurrentHomedayYear;
    private int mCurrentHomedayMonth;
    private int mCurrentHomedayDay;

    /**
     * Key of the PetBean extra in a successful result, except in the completeTask flow, which
     * returns only completeTask=true.
     */
    public static final String RESULT_NAME = "result";

    /**
     * 跳转到添加宠物信息页面
     *
     * @param activity
     */
    public static void launch(Activity activity) {
        // A null activity is ignored; with no extras, a successful add just sets the result and
        // finishes without opening another screen.
        if (activity != null) {
            activity.startActivity(
                    new Intent(activity, AddPetActivity.class));
        }
    }

    /**
     * 跳转到添加宠物信息页面,并返回给定的结果编码
     * ,成功添加宠物后，返回结果：“Result-OK” ，RESULT_NAME的对应值为PetBean对象
     * ，取消或者失败，返回结果：“Result-Cancel”
     *
     * @param activity
     * @param requestCode
     * @see AddPetActivity#RESULT_NAME
     */
    public static void launchForResult(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(
                    new Intent(activity, AddPetActivity.class), requestCode);
        }
    }

    /**
     * 跳转到添加宠物信息页面,并返回给定的结果编码
     * ,成功添加宠物后，返回结果：“Result-OK” ，RESULT_NAME的对应值为PetBean对象
     * ，取消或者失败，返回结果：“Result-Cancel”
     *
     * @param fragment
     * @param requestCode
     * @see AddPetActivity#RESULT_NAME
     */

    public static void launchForResult(Fragment fragment, int requestCode) {
        // The intent is built from the fragment's activity, but the request code and result go to
        // the fragment.
        if (fragment != null) {
            fragment.startActivityForResult(
                    new Intent(fragment.getActivity(), AddPetActivity.class), requestCode);
        }
    }

    /**
     * 跳转到添加宠物信息页面，用于注册页面
     *
     * @param activity
     */
    public static void launchToRegister(Activity activity) {
        // The isRegister flag swaps the back arrow for a cancel button, sends registration
        // statistics events, and after success may open RecommendUserActivity when
        // BaseApplication.REGISTER_OPEN_RECOMMEND_USER is set.
        if (activity != null) {
            activity.startActivity(new Intent(activity, AddPetActivity.class)
                    .putExtra("isRegister", true));
        }
    }

    /**
     * 跳转到添加宠物信息页面，用于硬件页面
     *
     * @param activity
     */
    public static void launchToHardware(Activity activity) {
        // After a successful add, the isHardware flag makes the success callback open
        // HardwareMainActivity before finishing.
        if (activity != null) {
            activity.startActivity(new Intent(activity, AddPetActivity.class)
                    .putExtra("isHardware", true));
        }
    }

    /**
     * 跳转到添加宠物信息页面，用于领养主页
     *
     * @param activity
     */
    public static void launchToPublicAdopt(Activity activity) {
        // After a successful add, the isAdopt flag opens
        // AdoptPetPerfectInfoActivity.launchToPublish with the new pet.
        if (activity != null) {
            activity.startActivity(new Intent(activity, AddPetActivity.class)
                    .putExtra("isAdopt", true));
        }
    }

    /**
     * 跳转到添加宠物信息页面，用于交配页面
     *
     * @param activity
     */
    public static void launchToPublicMate(Activity activity) {
        // After a successful add, the isMate flag opens MatePublishActivity with the new pet's id.
        if (activity != null) {
            activity.startActivity(new Intent(activity, AddPetActivity.class)
                    .putExtra("isMate", true));
        }
    }

    /**
     * 跳转到添加宠物信息，用于宠物碗页面
     *
     * @param activity
     */
    public static void launchToBowl(Activity activity) {
        // After a successful add, the isBowl flag opens BowlMainActivity.
        if (activity != null) {
            activity.startActivity(new Intent(activity, AddPetActivity.class)
                    .putExtra("isBowl", true));
        }
    }

    /**
     * @Description: 添加宠物信息，添加完成后返回任务界面并完成任务
     */
    public static void launchCompleteTask(Activity activity, int requestCode) {
        // The completeTask flag is checked before every other flag on success, so the caller gets
        // RESULT_OK with only completeTask=true, no PetBean, and no follow-on screen.
        if (activity != null) {
            activity.startActivityForResult(
                    new Intent(activity, AddPetActivity.class)
                            .putExtra("completeTask", true), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The layout must be set before initView looks up its views below.
        setContentView(R.layout.activity_add_pet_info);

        // Restores form state with keys matching onSaveInstanceState; each default is the field's
        // current value, so a missing key leaves gender 1, dates 0 and the path null.
        if (savedInstanceState != null) {
            mPhotoFilePath = savedInstanceState.getString("mPhotoFilePath", mPhotoFilePath);
            mGender = savedInstanceState.getInt("mGender", mGender);
            mPetBreedBean = (PetBreedBean) savedInstanceState.getSerializable("mPetBreedBean");
            mCurrentBirthdayYear = savedInstanceState.getInt("mCurrentBirthdayYear", mCurrentBirthdayYear);
            mCurrentBirthdayMonth = savedInstanceState.getInt("mCurrentBirthdayMonth", mCurrentBirthdayMonth);
            mCurrentBirthdayDay = savedInstanceState.getInt("mCurrentBirthdayDay", mCurrentBirthdayDay);
            mCurrentHomedayYear = savedInstanceState.getInt("mCurrentHomedayYear", mCurrentHomedayYear);
            mCurrentHomedayMonth = savedInstanceState.getInt("mCurrentHomedayMonth", mCurrentHomedayMonth);
            mCurrentHomedayDay = savedInstanceState.getInt("mCurrentHomedayDay", mCurrentHomedayDay);
        }


        // initView must run before initTitleBar, which wires mCancelButton and mDoneButton, and
        // before the restored values below are drawn into the views.
        initView();
        initTitleBar();
        setListener();

        // The saved path is parsed back into a Uri and run through onPickerImage, which redraws
        // the preview and sets mPhotoFilePath again from the Uri's path.
        if (!TextUtils.isEmpty(mPhotoFilePath)) {
            Uri uri = UriUtils.parseUri(mPhotoFilePath);
            if (uri != null)
                onPickerImage(uri);
        }

        // Redraws the gender icons for the restored value; a value other than 1 or 2 leaves the
        // layout's own drawables.
        if (mGender == 1) {
            mBoyView.setBackgroundResource(R.drawable.icon_pet_boy_light);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
        } else if (mGender == 2) {
            mBoyView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_girl_light);
        }
        if (mPetBreedBean != null) {
            mChoiceBreedTextView.setText(mPetBreedBean.name);
        }

        // Dates are shown as year-month-day without zero padding, so a month or day below ten
        // shows as one digit.
        if (mCurrentBirthdayYear > 0) {
            mChoiceBirthDayTextView.setText(
                    new StringBuilder().append(mCurrentBirthdayYear).append("-").append(mCurrentBirthdayMonth).append("-").append(mCurrentBirthdayDay));

        }

        // The arrival date is redrawn only when a year was chosen.
        if (mCurrentHomedayYear > 0) {
            mChoiceHomeDayTextView.setText(
                    new StringBuilder().append(mCurrentHomedayYear).append("-").append(mCurrentHomedayMonth).append("-").append(mCurrentHomedayDay));

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key here must match the one read in onSafeCreate, or the value falls back to its
        // default after recreation.
        outState.putString("mPhotoFilePath", mPhotoFilePath);
        outState.putInt("mGender", mGender);
        // putSerializable requires PetBreedBean to be Serializable; a null breed is stored as null
        // and restored as null.
        outState.putSerializable("mPetBreedBean", mPetBreedBean);
        outState.putInt("mCurrentBirthdayYear", mCurrentBirthdayYear);
        outState.putInt("mCurrentBirthdayMonth", mCurrentBirthdayMonth);
        outState.putInt("mCurrentBirthdayDay", mCurrentBirthdayDay);
        outState.putInt("mCurrentHomedayYear", mCurrentHomedayYear);
        outState.putInt("mCurrentHomedayMonth", mCurrentHomedayMonth);
        outState.putInt("mCurrentHomedayDay", mCurrentHomedayDay);
    }

    /**
     * Looks up the form views; the title bar is looked up separately in initTitleBar.
     */
    private void initView() {
        mProfileImageView = (FrescoImageView) findViewById(R.id.profile_image);
        mPetNameEditText = (EditText) findViewById(R.id.petname_edit);
        mChoiceBreedTextView = (TextView) findViewById(R.id.choice_breed);
        mChoiceBirthDayTextView = (TextView) findViewById(R.id.choice_birthday);
        mChoiceHomeDayTextView = (TextView) findViewById(R.id.choice_homeday);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mDoneButton = (Button) findViewById(R.id.done_button);
        mGirlView = (ImageView) findViewById(R.id.girl_icon);
        mBoyView = (ImageView) findViewById(R.id.boy_icon);
    }

    private void setListener() {
        // Gender taps go through setGenderOnClick, which updates both the code and the two icons
        // together.
        getUIModule().setViewInertOnClickListener(R.id.girl_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setGenderOnClick(false);
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.boy_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                setGenderOnClick(true);
            }
        });
        // Tapping the photo opens an action sheet where button index 0 launches the camera and
        // index 1 the image picker; the chosen image reaches onPickerImage, which stores the path.
        findViewById(R.id.profile_image_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ActionSheet.createBuilder(getActivity(),
                        getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_108))
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            // Dismissing the sheet leaves the current photo unchanged.
                            @Override
                            public void onDismiss(ActionSheet actionSheet,
                                                  boolean isCancel) {

                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet,
                                                           int index) {

                                if (index == 0) {
                                    getPickerModule()
                                            .launchSystemCameraToAvatarForResult();
                                } else if (index == 1) {
                                    getPickerModule()
                                            .launchPickerToAvatarForResult();
                                }
                            }
                        }).show();
            }
        });

        // The chosen breed comes back in onSafeActivityResult under REQUEST_CODE_CHOICE_BREED.
        getUIModule().setViewInertOnClickListener(R.id.breed_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PetBreedChoiceOneActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED);

            }
        });

        getUIModule().setViewInertOnClickListener(R.id.birthday_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                String title = PetStringUtil.getString(R.string.pet_text_873);
                // A new window is built on each tap, so its limits always reflect the current
                // arrival date.
                final ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(AddPetActivity.this, title);
                // Caps the birthday at the chosen arrival date and passes the message string the
                // window uses for that limit.
                choiceDayWindow.setMaxDate(mCurrentHomedayYear, mCurrentHomedayMonth, mCurrentHomedayDay, PetStringUtil.getString(R.string.pet_text_125));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                        // The picked date is stored and shown at once; nothing is validated until
                        // addPet.
                        mCurrentBirthdayYear = year;
                        mCurrentBirthdayMonth = month;
                        mCurrentBirthdayDay = day;
                        mChoiceBirthDayTextView.setText(new StringBuilder().append(mCurrentBirthdayYear).append("-").append(mCurrentBirthdayMonth).append("-").append(mCurrentBirthdayDay));

                    }
                });
                // All parts zero means no birthday yet, so the window opens on today's date taken
                // from the current time; otherwise it reopens on the previous choice.
                if (mCurrentBirthdayYear == 0 && mCurrentBirthdayMonth == 0 && mCurrentBirthdayDay == 0) {
                    long birthday = System.currentTimeMillis();
                    choiceDayWindow.show(mTitleBar, TimeUtils.getYear(birthday), TimeUtils.getMonth(birthday), TimeUtils.getDay(birthday));
                } else {
                    choiceDayWindow.show(mTitleBar, mCurrentBirthdayYear, mCurrentBirthdayMonth, mCurrentBirthdayDay);
                }

            }
        });

        getUIModule().setViewInertOnClickListener(R.id.homeday_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                String title = PetStringUtil.getString(R.string.pet_text_873);
                final ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(AddPetActivity.this, title);
                // The arrival date may not be earlier than the chosen birthday.
                choiceDayWindow.setMinDate(mCurrentBirthdayYear, mCurrentBirthdayMonth, mCurrentBirthdayDay, PetStringUtil.getString(R.string.pet_text_76));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                        mCurrentHomedayYear = year;
                        mCurrentHomedayMonth = month;
                        mCurrentHomedayDay = day;
                        // Once a date is picked the text is left-aligned and vertically centered.
                        mChoiceHomeDayTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        mChoiceHomeDayTextView.setText(new StringBuilder().append(mCurrentHomedayYear).append("-").append(mCurrentHomedayMonth).append("-").append(mCurrentHomedayDay));

                    }
                });
                // Same fallback as the birthday: opens on today when no arrival date has been
                // chosen.
                if (mCurrentHomedayYear == 0 && mCurrentHomedayMonth == 0 && mCurrentHomedayDay == 0) {
                    long birthday = System.currentTimeMillis();
                    choiceDayWindow.show(mTitleBar, TimeUtils.getYear(birthday), TimeUtils.getMonth(birthday), TimeUtils.getDay(birthday));
                } else {
                    choiceDayWindow.show(mTitleBar, mCurrentHomedayYear, mCurrentHomedayMonth, mCurrentHomedayDay);
                }

            }
        });

        // Caps the name at 32 units as counted by EditTextUtil, the same limit addPet checks.
        EditTextUtil.autoLimitLength(mPetNameEditText, 32);
    }

    /**
     * Stores the soft keyboard height in SystemPreferencesStore only when it is positive and
     * differs from the stored value, so repeated shows at the same height write nothing.
     */
    private void getKeyBordHeight() {
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this),
                new KeyBoardUtils.OnKeyBoardListener() {
                    @Override
                    public void onKeyBoardShow(int height) {
                        int preHeight = SystemPreferencesStore.getInstance()
                                .getSoftKeyBoardHeight(getContext());
                        if (preHeight != height && height > 0) {
                            SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(
                                    getContext(), height);
                        }
                    }

                    @Override
                    public void onKeyBoardHide() {

                    }
                });
    }

    /**
     * True sets code 1 with the boy icon lit, false sets code 2 with the girl icon lit; the other
     * icon goes grey.
     */
    private void setGenderOnClick(boolean isMale) {

        if (isMale) {
            mGender = 1;
            mBoyView.setBackgroundResource(R.drawable.icon_pet_boy_light);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
        } else {
            mGender = 2;
            mBoyView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_girl_light);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The keyboard listener is attached after creation; onSafeRelease clears keyboard
        // listening through the name field.
        getKeyBordHeight();
        // Statistics event OPEN_ADD_PET_ACTIVITY fires only when the page was opened from registration.
        if (getIntent().getBooleanExtra("isRegister", false)) {
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics
                    .newCommonStatistics(CommonStatistics.OPEN_ADD_PET_ACTIVITY));
        }
    }

    @Override
    protected void onSafeRelease() {
        // Cancels any pending addPet request; the null check covers release before initView
        // assigned the field.
        super.onSafeRelease();
        cancelController(mLastController);
        if (mPetNameEditText != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mPetNameEditText);
            KeyBoardUtils.clearKeyBoardListener(mPetNameEditText);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The right view is hidden; only the left side and the title are used.
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_491));
        mTitleBar.setRightViewIsGone();
        // In the registration flow the title back arrow is hidden and a separate cancel button
        // takes its place. Both exits send event CLICK_ADD_PET_ACTIVITY_JUMP and finish.
        if (getIntent().getBooleanExtra("isRegister", false)) {
            mCancelButton.setVisibility(View.VISIBLE);
            mCancelButton.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics
                            .newCommonStatistics(CommonStatistics.CLICK_ADD_PET_ACTIVITY_JUMP));

                    finish();
                }
            });
            // In registration the left view is hidden and has no listener, so the cancel button
            // and the back key are the only exits.
            mTitleBar.setLeftViewIsGone();
            mTitleBar.setLeftViewOnClickListener(null);
        } else {

            // Outside registration the cancel button is hidden and unwired, and the back arrow
            // finishes after sending the same cancel event.
            mCancelButton.setVisibility(View.GONE);
            mCancelButton.setOnClickListener(null);
            mTitleBar.setLeftViewIsBack();
            mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics
                            .newCommonStatistics(CommonStatistics.CLICK_ADD_PET_ACTIVITY_JUMP));
                    finish();
                }
            });

        }
        // The boolean returned by addPet is not used here; failures are reported by toast inside
        // it.
        mDoneButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addPet();
            }
        });
    }

    /**
     * Checks photo, name, name length, breed and birthday in that order, showing a toast and
     * returning false at the first failure; true means only that the upload has started, not that
     * the pet was added.
     */
    private boolean addPet() {
        String petName = "";
        int length = 0;
        final String birthday;//year-month-day
        final String goHomeTime;//year-month-day
        if (TextUtils.isEmpty(mPhotoFilePath)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_409));
            return false;
        }

        petName = mPetNameEditText.getText().toString().trim();
        // The length is counted with EditTextUtil and compared with the 32-unit cap set by
        // autoLimitLength; a name of only spaces is emptied by trim and rejected.
        length = EditTextUtil.calculateLength(petName, true);
        if (ValidationUtils.isEmpty(petName)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1428));
            return false;
        }

        if (length > 32 || length <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_410));
            return false;
        }
        if (mPetBreedBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_641));
            return false;

        }
        // The birthday is required; any part still zero means the user never picked one.
        if (mCurrentBirthdayYear <= 0 || mCurrentBirthdayMonth <= 0 || mCurrentBirthdayDay <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1333));
            return false;
        }

        // Event CLICK_ADD_PET_ACTIVITY_DONE is sent only after validation passes, and only for the registration flow.
        if (getIntent().getBooleanExtra("isRegister", false)) {
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics
                    .newCommonStatistics(CommonStatistics.CLICK_ADD_PET_ACTIVITY_DONE));
        }

        // Sent in the same unpadded year-month-day form that is shown on screen.
        birthday = new StringBuilder().append(mCurrentBirthdayYear).append("-").append(mCurrentBirthdayMonth).append("-").append(mCurrentBirthdayDay).toString();
        // The arrival date is optional; if any part is still zero, null is sent instead.
        if (mCurrentHomedayYear > 0 && mCurrentHomedayMonth > 0 && mCurrentHomedayDay > 0) {
            goHomeTime = new StringBuilder().append(mCurrentHomedayYear).append("-").append(mCurrentHomedayMonth).append("-").append(mCurrentHomedayDay).toString();
        } else {
            goHomeTime = null;
        }

        // A final copy lets the inner callbacks read the name.
        final String name = petName;
        // The progress dialog stays up until one of the three callbacks below dismisses it.
        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
        UploadController.getInstance().uploadFile(getLoginAccount(),
                1, 0,
                mPhotoFilePath, new Listener<UploadFileResultBean>() {

                    @Override
                    public void onNext(final Controller controller, UploadFileResultBean result) {
                        // ADDPET_SUCCESS is sent once the upload succeeds, before the pet record
                        // is created.
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics
                                .newCommonStatistics(CommonStatistics.ADDPET_SUCCESS));
                        // Cancels any earlier add request so only the newest one is tracked and
                        // can call back.
                        cancelController(mLastController);
                        // The uploaded file's URL becomes the pet photo; gender and breed are read
                        // now, while the name and dates were fixed during validation.
                        mLastController = PetController.getInstance()
                                .addPet(getLoginAccount(), name, result.url, mGender,
                                        mPetBreedBean.id, birthday, goHomeTime, new Listener<Boolean>() {
                                            @Override
                                            public void onNext(Controller controller, Boolean result) {
                                                // On success the dialog is closed and the result is
                                                // set before finishing.
                                                getDialogModule().dismissDialog();
                                                if(getIntent().getBooleanExtra("completeTask", false)){
                                                    Intent i = new Intent();
                                                    i.putExtra("completeTask", true);
                                                    setResult(RESULT_OK,i);
                                                }else{
                                                    // The returned PetBean is the login account's last
                                                    // pet, which also feeds the adopt and mate follow-on
                                                    // screens.
                                                    PetBean pet = getLoginAccount().getLastPet();
                                                    setResult(RESULT_OK, new Intent().putExtra(RESULT_NAME, pet));
                                                    // Only the first matching flag in this order opens a
                                                    // follow-on screen; with none set, the screen just
                                                    // finishes.
                                                    if (getIntent().getBooleanExtra("isRegister", false)) {
                                                        if (BaseApplication.REGISTER_OPEN_RECOMMEND_USER) {
                                                            RecommendUserActivity.launch(getActivity());
                                                        }

                                                    } else if (getIntent().getBooleanExtra("isHardware", false)) {
                                                        HardwareMainActivity.launch(getActivity());
                                                    } else if (getIntent().getBooleanExtra("isAdopt", false)) {
                                                        AdoptPetPerfectInfoActivity.launchToPublish(getActivity(), pet);
                                                    } else if (getIntent().getBooleanExtra("isMate", false)) {
                                                        MatePublishActivity.launchToPublish(getActivity(), pet.id);
                                                    } else if (getIntent().getBooleanExtra("isBowl", false)) {
                                                        BowlMainActivity.launch(getActivity());
                                                    }
                                                }


                                                // Reached on every successful add, whichever flow
                                                // was used.
                                                finish();
                                            }

                                            @Override
                                            public void onError(Controller controller, ClientException error) {
                                                // A failed add shows the error detail and keeps the
                                                // form open; tapping done again uploads the photo
                                                // again.
                                                getDialogModule().dismissDialog();
                                                ToastUtils.show(getContext(), error.getDetail());
                                            }
                                        });
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // A failed upload shows a generic message and keeps the form open for
                        // another try.
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_150));
                    }
                });

        return true;
    }


    @Override
    public void onPickerImage(Uri photoUri) {
        // A non-null Uri stores its path and shows a 64dp preview; a null Uri clears the path, so
        // addPet then asks for a photo. Nothing is stored before the image view exists.
        if (mProfileImageView != null) {
            if (photoUri != null) {
                mPhotoFilePath = photoUri.getPath();
                mProfileImageView.setImageURI(photoUri,
                        ScreenUtils.dp2px(getContext(), 64),
                        ScreenUtils.dp2px(getContext(), 64));
            } else {
                mPhotoFilePath = null;
                mProfileImageView.setImageURI(Uri.EMPTY);
            }
        }
    }


    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only the breed request is handled; any other request code is left to the superclass call
        // above.
        switch (requestCode) {
            case REQUEST_CODE_CHOICE_BREED:
                // A cancelled breed pick keeps the previous choice; on success the breed is read
                // from the "result" extra and its name shown.
                if (resultCode == Activity.RESULT_OK) {
                    mPetBreedBean = (PetBreedBean) data.getSerializableExtra("result");
                    mChoiceBreedTextView.setText(mPetBreedBean.name);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // In the registration flow, back sends the same cancel event CLICK_ADD_PET_ACTIVITY_JUMP before finishing. Other
        // flows use the default back handling.
        if (getIntent().getBooleanExtra("isRegister", false)) {
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics
                    .newCommonStatistics(CommonStatistics.CLICK_ADD_PET_ACTIVITY_JUMP));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
