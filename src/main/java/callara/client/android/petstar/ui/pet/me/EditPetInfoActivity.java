/*
 * Shows one pet's profile and lets the owner change its icon, breed, birthday, arrival day, weight
 * and food, or delete the pet. The pet data either arrives as a GetPetDetailBean in the launch
 * intent or is fetched by id in onSafeCheckData. In both cases initAll then fills the views
 * through refreshPetInfo and refreshPetFoodInfo. Edits go through PetController, while the date
 * and weight labels are updated at once. Event-bus handlers swap the cached pet, food or weight in
 * mPetDetailBean when those change. The bus is registered in onSafePostCreate and unregistered in
 * onSafeRelease, which also cancels any pending requests.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetFoodChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AccountPetWeightChangeEvent;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.petstar.ui.pet.PetFoodListActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.publicview.ChoiceWeightWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.petstar.ui.hardware.beibei.PetHealthActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditPetInfoActivity extends PetstarActivity {

    /**
     * Intent extra key for a serialized GetPetDetailBean; when it is present it supplies the pet
     * id, and no detail request is made.
     */
    private static final String PET_DETAIL = "petdetail";

    /**
     * Intent extra key for the pet id, used when only the id is known; the detail is then fetched
     * through PetController.
     */
    private static final String PET_ID = "petid";

    private static final int REQUEST_CODE_PHOTO = 0x6000;
    /**
     * Breed and food choices come back to onSafeActivityResult under these codes.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 0x6001;
    private static final int REQUEST_CODE_CHOICE_FOOD = 0x6002;

    private TitleBar mTitleBar;

    private TextView mNameTextView;

    private TextView mBirthdayTextView;
    private TextView mArriveDayTextView;
    private TextView mBreedTextView;
    private TextView mFoodTextView;
    private TextView mGenderTextView;
    private TextView mWeightTextView;
    private TextView mCreateTimeTextView;

    /**
     * Pet id from the intent, replaced by the bean's pet id when a bean is given; with no bean, a
     * value of zero or less makes onSafeCreate finish at once.
     */
    private long mPetId;
    /**
     * Cached detail that every click handler and event handler reads; it is null until the intent
     * supplies it or the detail request returns.
     */
    private GetPetDetailBean mPetDetailBean;

    private FrescoImageView mPetIcon;

    /**
     * Weight shown in and picked from ChoiceWeightWindow; it starts at 1 and refreshPetInfo
     * replaces it with the detail's weight.
     */
    private int mCurrentWeight = 1;

    /**
     * Birth date parts as returned by TimeUtils; they preselect the birthday picker and are the
     * lower bound of the arrival-day picker.
     */
    private int mBirthYear;
    private int mBirthMonth;
    private int mBirthDay;

    /**
     * Arrival date parts; when a new birthday falls after this date, updateBirthDay moves them to
     * the birthday.
     */
    private int mGoHomeYear;
    private int mGoHomeMonth;
    private int mGoHomeDay;

    /**
     * Date the pet record was created; it is the upper bound of both date pickers.
     */
    private int mCreateYear;
    private int mCreateMonth;
    private int mCreateDay;

    private View mSterilizationIcon;

    private View mDeletePetButton;

    private View mIconLayout;
    private View mNameLayout;
    private View mGenderLayout;
    private View mBreedLayout;
    private View mBirthdayLayout;
    private View mArriveDayLayout;
    private View mFoodLayout;
    private View mWeightLayout;

    /**
     * Controller of the running upload or icon update; it is cancelled when the upload progress
     * dialog is dismissed or the activity is released.
     */
    private Controller mLastController;

    /**
     * True when started by launchForSetWeight; onBackPressed then reports RESULT_OK once a weight
     * is stored.
     */
    private boolean mSetWeightAction;

    /**
     * Starts with a preloaded detail, so onSafePostCreate fills the views and no detail request is
     * made.
     */
    public static void launch(Activity context, GetPetDetailBean petDetailBean) {
        if (context != null) {
            context.startActivity(new Intent(context, EditPetInfoActivity.class).putExtra(PET_DETAIL, petDetailBean));
        }
    }

    /**
     * Starts with only an id; onSafeCheckData then loads the detail, and the views stay empty
     * until it arrives.
     */
    public static void launch(Activity context, long petId) {
        if (context != null) {
            context.startActivity(new Intent(context, EditPetInfoActivity.class).putExtra(PET_ID, petId));
        }
    }

    /**
     * Starts for a result under PetHealthActivity.REQUEST_PET_WEIGHT, with the action "setWeight"
     * that onSafeCreate turns into mSetWeightAction.
     */
    public static void launchForSetWeight(Activity context, long petId) {
        if (context != null) {
            Intent intent = new Intent(context, EditPetInfoActivity.class).putExtra(PET_ID, petId);
            intent.setAction("setWeight");
            context.startActivityForResult(intent, PetHealthActivity.REQUEST_PET_WEIGHT);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The id is read first and then overwritten by the bean's pet id when the bean has a pet,
        // so the bean wins over a conflicting id.
        mPetId = getIntent().getLongExtra(PET_ID, 0);
        mPetDetailBean = (GetPetDetailBean) getIntent().getSerializableExtra(PET_DETAIL);
        mSetWeightAction = "setWeight".equals(getIntent().getAction());
        if (mPetDetailBean != null && mPetDetailBean.pet != null) {
            mPetId = mPetDetailBean.pet.id;
        }
        // With neither a bean nor a positive id there is nothing to show, so the activity closes
        // before inflating its layout.
        if (mPetDetailBean == null && mPetId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_edit_pet);
        initTitleBar();

        mPetIcon = (FrescoImageView) findViewById(R.id.icon);

        mNameTextView = (TextView) findViewById(R.id.name);
        // Caps the name width at the screen width minus 120 dp; for example, a 1080 px wide screen
        // at 3 px per dp leaves 720 px.
        mNameTextView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 60f * 2));
        mGenderTextView = (TextView) findViewById(R.id.gender);
        mBreedTextView = (TextView) findViewById(R.id.breed);
        mBirthdayTextView = (TextView) findViewById(R.id.birthday);
        mArriveDayTextView = (TextView) findViewById(R.id.arrive);
        mFoodTextView = (TextView) findViewById(R.id.food);
        mWeightTextView = (TextView) findViewById(R.id.weight);
        mCreateTimeTextView = (TextView) findViewById(R.id.create_time_);

        mDeletePetButton = findViewById(R.id.delete_pet);

        mIconLayout = findViewById(R.id.icon_layout);
        mNameLayout = findViewById(R.id.name_layout);
        mGenderLayout = findViewById(R.id.gender_layout);
        mBreedLayout = findViewById(R.id.breed_layout);
        mBirthdayLayout = findViewById(R.id.birthday_layout);
        mFoodLayout = findViewById(R.id.food_layout);
        mArriveDayLayout = findViewById(R.id.arrive_layout);
        mWeightLayout = findViewById(R.id.weight_layout);
        findViewById(R.id.create_time_layout);
        mSterilizationIcon = findViewById(R.id.sterilization_icon);

        initListener();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Pairs with the unregister call in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // With a preloaded bean the views are filled now; otherwise onSafeCheckData starts the
        // request, and onNext of mGetPetDetailListener fills them.
        if (mPetDetailBean != null) {
            initAll();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mPetDetailBean == null) {
            loadPetDetailData();
        }
    }

    /**
     * Fills the pet fields and the food row from mPetDetailBean; both callers set or check
     * mPetDetailBean first.
     */
    private void initAll() {
        refreshPetInfo(mPetDetailBean.pet);
        refreshPetFoodInfo(mPetDetailBean.food);
    }

    /**
     * Handles the detail request: it shows a progress dialog while the request runs and fills the
     * views from the result.
     */
    private Listener<GetPetDetailBean> mGetPetDetailListener = new Listener<GetPetDetailBean>() {

        @Override
        public void onStart(Controller controller) {
            mLastGetPetDetailController = controller;
            // Dismissing this dialog while the request is still pending cancels the request and
            // closes the screen, since there is nothing to edit without the detail.
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mLastGetPetDetailController != null) {
                        cancelController(mLastGetPetDetailController);
                        finish();
                    }
                }
            });
        }

        @Override
        public void onNext(Controller controller, GetPetDetailBean result) {
            // Cleared before the dialog is dismissed, so the dismiss listener above, if it runs,
            // neither cancels nor finishes.
            mLastGetPetDetailController = null;
            getDialogModule().dismissDialog();
            mPetDetailBean = result;
            initAll();
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            ToastUtils.show(getApplicationContext(), exception.getDetail());
            getDialogModule().dismissDialog();
        }
    };

    public void loadPetDetailData() {
        // Any request still running from an earlier call is cancelled first, so only the latest
        // result fills the views.
        cancelController(mLastGetPetDetailController);
        PetController.getInstance().getPetDetail(getLoginAccount(),
                true,
                mPetId,
                mGetPetDetailListener);
    }

    private Controller mLastGetPetDetailController;

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastGetPetDetailController);
        cancelController(mLastController);
    }

    /**
     * Wires each editable row and the delete button; every handler reads mPetDetailBean when
     * clicked, not when wired.
     */
    private void initListener() {
        mIconLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_108))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 is the first entry given to setOtherButtonTitles and leads to
                        // the camera; index 1 is the second and leads to the picker.
                        if (index == 0) {
                            getPickerModule().launchSystemCameraToAvatarForResult();
                        } else if (index == 1) {
                            getPickerModule().launchPickerToAvatarForResult();
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
            }
        });

        mPetIcon.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Opens the current icon in the image viewer, using the WebP form of its URL.
                ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(mPetDetailBean.pet.getIcon()));
            }
        });

        mNameLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                EditPetNameActivity.launch(getActivity(), mPetDetailBean.pet);
            }
        });

        mGenderLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                EditPetGenderActivity.launch(getActivity(), mPetDetailBean.pet);
            }
        });

        mBreedLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // A two-button dialog guards the breed change; the callback passed here opens the
                // breed list, whose result arrives in onSafeActivityResult.
                getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_214), PetStringUtil.getString(R.string.pet_text_802),
                        PetStringUtil.getString(R.string.game_go_on), null, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                PetBreedChoiceOneActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED);
                            }
                        });
            }
        });

        mBirthdayLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1328), PetStringUtil.getString(R.string.pet_text_802),
                        PetStringUtil.getString(R.string.game_go_on), null, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The picker cannot go past the creation date, and it opens at the
                                // stored birth date, which is today when the pet has none.
                                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(EditPetInfoActivity.this, PetStringUtil.getString(R.string.pet_text_873));
                                choiceDayWindow.setMaxDate(mCreateYear, mCreateMonth, mCreateDay,
                                        PetStringUtil.getString(R.string.pet_text_1235));
                                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                                    @Override
                                    public void onChoice(ChoiceDayWindow choiceDayWindow, int y, int m, int d) {
                                        updateBirthDay(y, m, d);
                                    }
                                });
                                choiceDayWindow.show(mTitleBar, mBirthYear, mBirthMonth, mBirthDay);
                            }
                        });
            }
        });

        mArriveDayLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Confirmation is asked only when an arrival day is already stored; a first choice
                // opens the picker directly.
                if (mPetDetailBean.pet.goHomeTime > 0) {
                    getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1252), PetStringUtil.getString(R.string.pet_text_802),
                            PetStringUtil.getString(R.string.game_go_on), null, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    showChoiceGoHomeTimeWindow();
                                }
                            });
                } else {
                    showChoiceGoHomeTimeWindow();
                }
            }
        });

        mWeightLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Picking a weight sets mCurrentWeight and the label at once and sends the old and
                // new weights without a listener. mPetDetailBean.weight itself changes only
                // through AccountPetWeightChangeEvent.
                ChoiceWeightWindow mChoiceWeightWindow = new ChoiceWeightWindow(EditPetInfoActivity.this);
                mChoiceWeightWindow.setChoiceWeightListener(new ChoiceWeightWindow.OnChoiceWeightListener() {

                    @Override
                    public void onChoiceWeight(ChoiceWeightWindow choiceWeightWindow, int Weight) {
                        mCurrentWeight = Weight;
                        mWeightTextView.setText(mCurrentWeight + "kg");
                        PetController.getInstance().updatePetWeight(getLoginAccount(), mPetDetailBean.pet.id, mPetDetailBean.weight, mCurrentWeight, null);
                    }
                });
                mChoiceWeightWindow.show(mTitleBar, mCurrentWeight);
            }
        });

        mFoodLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // The food list gets the race id of the pet's breed and returns its choice under
                // REQUEST_CODE_CHOICE_FOOD.
                PetFoodListActivity.launchForChoice(getActivity(), mPetDetailBean.pet.breed.raceId, REQUEST_CODE_CHOICE_FOOD);
            }
        });

        mDeletePetButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_46), PetStringUtil.getString(R.string.pet_text_596),
                        PetStringUtil.getString(R.string.pet_text_48), null, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Deletes by mPetId; this progress dialog is given no dismiss
                                // listener, so it offers no way to cancel the request.
                                PetController.getInstance().delPet(getLoginAccount(), mPetId, new Listener<Boolean>() {

                                    @Override
                                    public void onStart(Controller controller) {
                                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                                    }

                                    @Override
                                    public void onNext(Controller controller, Boolean result) {
                                        getDialogModule().dismissDialog();
                                        // Fetched before finish() is called on this screen, then
                                        // closed along with it once the delete succeeds.
                                        Activity secondActivity = ActivitiesHelper.getInstance().getSecondActivity();
                                        finish();
                                        if (secondActivity != null) {
                                            secondActivity.finish();
                                        }
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException exception) {
                                        getDialogModule().dismissDialog();
                                        ToastUtils.show(getContext(), exception.getDetail());
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Bounds the arrival-day picker between the birth date and the creation date, and opens it at
     * the stored arrival day, or today when none is stored.
     */
    public void showChoiceGoHomeTimeWindow() {
        ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(EditPetInfoActivity.this, PetStringUtil.getString(R.string.pet_text_873));
        choiceDayWindow.setMinDate(mBirthYear, mBirthMonth, mBirthDay, PetStringUtil.getString(R.string.pet_text_76));
        choiceDayWindow.setMaxDate(mCreateYear, mCreateMonth, mCreateDay,
                PetStringUtil.getString(R.string.pet_text_164));
        choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
            @Override
            public void onChoice(ChoiceDayWindow choiceDayWindow, int y, int m, int d) {
                updateGoHomeTime(y, m, d);
            }
        });
        choiceDayWindow.show(mTitleBar, mGoHomeYear, mGoHomeMonth, mGoHomeDay);
    }

    /**
     * Stores the new birth date, sends it unpadded as year-month-day (2019, 3, 7 gives
     * "2019-3-7"), and shows the same string.
     */
    private void updateBirthDay(int y, int m, int d) {
        mBirthYear = y;
        mBirthMonth = m;
        mBirthDay = d;
        PetController.getInstance().updatePetBirthday(getLoginAccount(), mPetDetailBean.pet.id, mBirthYear + "-" + mBirthMonth + "-"
                + mBirthDay, null);
        mBirthdayTextView.setText(mBirthYear + "-" + mBirthMonth + "-" + mBirthDay);

        // If the birthday is now after the arrival day, the arrival day becomes the birthday too:
        // birth 2021-5-10 against arrival 2021-5-3 makes both 2021-5-10, and a toast follows.
        if (compareDate(mBirthYear, mBirthMonth, mBirthDay, mGoHomeYear, mGoHomeMonth, mGoHomeDay)) {
            updateGoHomeTime(y, m, d);
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1222));
        }
    }

    /**
     * Stores and sends the arrival date in the same unpadded format and updates its label; it is
     * reached from the picker and from updateBirthDay.
     */
    private void updateGoHomeTime(int y, int m, int d) {
        mGoHomeYear = y;
        mGoHomeMonth = m;
        mGoHomeDay = d;
        PetController.getInstance().updateGoHomeTime(getLoginAccount(), mPetDetailBean.pet.id, mGoHomeYear + "-" + mGoHomeMonth + "-"
                + mGoHomeDay, null);
        mArriveDayTextView.setText(mGoHomeYear + "-" + mGoHomeMonth + "-" + mGoHomeDay);
    }

    /**
     * True only when the first date is strictly later, comparing years, then months, then days:
     * (2020,5,1) against (2020,4,30) is true on months, and equal dates give false.
     */
    private boolean compareDate(int y1, int m1, int d1, int y2, int m2, int d2) {
        if (y1 > y2) {
            return true;
        } else {
            if (y1 == y2) {
                if (m1 > m2) {
                    return true;
                } else if (m1 == m2) {
                    return d1 > d2;
                }
            }
        }
        return false;
    }

    /**
     * Copies the pet into the views and into the date fields that bound the pickers; a null pet
     * changes nothing.
     */
    private void refreshPetInfo(PetBean pet) {
        if (pet != null) {
            mPetIcon.setImageURI(pet.getBigIconUri());
            mNameTextView.setText(pet.name);

            // Gender 1 shows one label, and every other value, including unknown ones, shows the
            // other.
            if (pet.gender == 1) {
                mGenderTextView.setText("GG");
            } else {
                mGenderTextView.setText("MM");
            }

            if (pet.breed != null) {
                mBreedTextView.setText(pet.breed.name);
            }
            // A missing birthday (0) leaves the label untouched but still seeds the picker fields
            // with today.
            long birthday = pet.birthday != 0 ? pet.birthday : System.currentTimeMillis();
            mBirthYear = TimeUtils.getYear(birthday);
            mBirthMonth = TimeUtils.getMonth(birthday);
            mBirthDay = TimeUtils.getDay(birthday);

            if (pet.birthday != 0) {
                mBirthdayTextView.setText(mBirthYear + "-" + mBirthMonth + "-" + mBirthDay);
            }

            long goHomeTime = pet.goHomeTime != 0 ? pet.goHomeTime : System.currentTimeMillis();
            mGoHomeYear = TimeUtils.getYear(goHomeTime);
            mGoHomeMonth = TimeUtils.getMonth(goHomeTime);
            mGoHomeDay = TimeUtils.getDay(goHomeTime);

            if (pet.goHomeTime != 0) {
                mArriveDayTextView.setText(mGoHomeYear + "-" + mGoHomeMonth + "-" + mGoHomeDay);
            }

            // Creation time has no fallback; it is used as is for the pickers' upper bound.
            long createTime = pet.createTime;
            mCreateYear = TimeUtils.getYear(createTime);
            mCreateMonth = TimeUtils.getMonth(createTime);
            mCreateDay = TimeUtils.getDay(createTime);

            mCreateTimeTextView.setText(mCreateYear + "-" + mCreateMonth + "-" + mCreateDay);

            // Weight comes from the detail bean, not from the pet; zero means none and leaves the
            // label as it was.
            mCurrentWeight = mPetDetailBean.weight;

            if (mCurrentWeight != 0) {
                mWeightTextView.setText(mCurrentWeight + "kg");
            }

            // Reads pet.breed with the null check used above, so a pet without a breed hides the
            // icon.
            final boolean showSterilization = pet.breed != null && pet.breed.hasSterilization() && pet.sterilization == 2;
            mSterilizationIcon.setVisibility(showSterilization ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null food shows a placeholder string instead of a name.
     */
    private void refreshPetFoodInfo(PetFoodBean food) {
        if (food == null) {
            mFoodTextView.setText(PetStringUtil.getString(R.string.pet_text_1400));
        } else {
            mFoodTextView.setText(food.name);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_448));
        mTitleBar.setRightViewIsGone();
        // Sends the title bar's back button through onBackPressed, so the set-weight result logic
        // also applies there.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs on the main thread and scans the account's pets for this pet's id; on a match it swaps
     * in the new PetBean and redraws, and no match leaves the screen unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        for (PetBean pet : getLoginAccount().getPets()) {
            if (pet.id == mPetDetailBean.pet.id) {
                mPetDetailBean.pet = pet;
                refreshPetInfo(pet);
                break;
            }
        }
    }

    /**
     * Keeps only food changes for this pet; the stored food is what later calls in
     * onSafeActivityResult pass along.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetFoodChangeEvent event) {
        if (event.petId == mPetDetailBean.pet.id) {
            mPetDetailBean.food = event.food;
            refreshPetFoodInfo(mPetDetailBean.food);
        }
    }

    /**
     * Stores the new weight for this pet; this is the field onBackPressed checks in set-weight
     * mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetWeightChangeEvent event) {
        if (event.petId == mPetDetailBean.pet.id) {
            mPetDetailBean.weight = event.weight;
            refreshPetFoodInfo(mPetDetailBean.food);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == RESULT_OK) {
            PetBreedBean breedBean = (PetBreedBean) data.getSerializableExtra("result");
            PetController.getInstance().updatePetBreed(getLoginAccount(), mPetDetailBean.pet.id,
                    mPetDetailBean.food, breedBean, null);
        } else if (requestCode == REQUEST_CODE_CHOICE_FOOD && resultCode == RESULT_OK) {
            PetFoodBean foodBean = (PetFoodBean) data.getSerializableExtra("result");
            PetController.getInstance().updatePetFood(getLoginAccount(), mPetDetailBean.pet.id,
                    mPetDetailBean.food, foodBean, null);
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        if (photoUri != null) {
            UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, photoUri.getPath(), new Listener<UploadFileResultBean>() {

                @Override
                public void onStart(Controller controller) {
                    // The nested onStart replaces mLastController with the icon update's
                    // controller, so dismissing the dialog cancels whichever step is running.
                    mLastController = controller;
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1116), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelController(mLastController);
                        }
                    });
                }

                @Override
                public void onNext(Controller controller, UploadFileResultBean result) {
                    PetController.getInstance().updatePetIcon(getLoginAccount(), mPetDetailBean.pet.id, result.url, new Listener<Boolean>() {

                        @Override
                        public void onStart(Controller controller) {
                            mLastController = controller;
                        }

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            mLastController = null;
                            getDialogModule().dismissDialog();
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            mLastController = null;
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_375));
                        }
                    });
                }

                @Override
                public void onError(Controller controller, ClientException exception) {
                    mLastController = null;
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_375));
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // When opened by launchForSetWeight, RESULT_OK is returned only if a
        // weight is now stored. Otherwise the caller gets the default result.
        if (mSetWeightAction) {
            if (mPetDetailBean.weight != 0) {
                setResult(RESULT_OK);
            }
        }
        super.onBackPressed();
    }

}
