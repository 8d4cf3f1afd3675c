/*
 * Collects one expense entry and submits it: an amount typed on an on-screen calculator, a
 * category picked from a five-column grid, a date, an optional note and an optional photo.
 * Categories come from the tally controller, shown first from cache and then from the network.
 * When the calculator reports a result, the amount is checked, any photo is uploaded first, and
 * its returned URL is passed into the add request. On success the created entry is put on the
 * intent and the activity finishes with RESULT_OK. Form state survives recreation through the
 * instance bundle, and an edit flag decides whether back asks for confirmation.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyCategoryListBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.services.tools.tally.adapter_item.TallyTypeItem;
import callara.client.android.support.FrescoUtils;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.calculator.CalculatorView;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;

import java.util.List;

public class TallyAddActivity extends PetstarActivity {

    /**
     * Request code for opening the image viewer in edit mode on the attached photo;
     * onSafeActivityResult matches it to learn whether the photo was removed.
     */
    private final static int REQUEST_CODE_EDIT_IMAGES = 30617;

    private TitleBar mTitleBar;
    private View mCalculatorLayout;
    private CalculatorView mCalculatorView;
    private TextView mCalculatorWindow;
    private TextView mNoteText;
    private TextView mDateText;
    private FrescoImageView mCameraIcon;
    private RecyclerView mTallyTypeList;

    private TallyNoteDialog mTallyNoteDialog;
    private TallyTypeAdapter mAdapter;
    /**
     * Tracks one gesture on the category grid. It is obtained on the first touch event and
     * released on ACTION_UP, so each gesture starts with a fresh tracker.
     */
    VelocityTracker mVelocityTracker;

    /**
     * Set true by a picked date, a non-empty saved note, a picked photo or any calculator window
     * change, and never reset. onBackPressed reads it to decide whether to confirm leaving.
     */
    private boolean mHasEdit = false;

    /**
     * Uses TallyMainActivity.REQUEST_CODE_ADD so the caller can read the "tallyBean" extra that
     * addTally attaches on success.
     */
    public static void launchForResult(Activity activity) {
        Intent intent = new Intent(activity, TallyAddActivity.class);
        activity.startActivityForResult(intent, TallyMainActivity.REQUEST_CODE_ADD);
    }

    /**
     * Null means no photo is attached. setTallyNoteDefault clears it, setTallyNoteImgView sets it,
     * and commitData uploads only when it is non-null.
     */
    private Uri mImageUri;
    /**
     * A year of 0 means no date has been chosen or restored yet; initView then fills in today's
     * date.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;
    /**
     * Written only as a side effect of getDateString, and always at least 1. This is the timestamp
     * addTally sends, so it follows whichever date was formatted last.
     */
    private long mCurrentTimeMills;

    /**
     * These three fields hold only values read back from saved state. They are applied to the
     * views after initView creates them.
     */
    private String mValue;
    private String mNote;
    private TallyCategoryBean mType;

    private CalculateController mCalculateController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_tally_add);

        // Each key read here matches a key written in onSaveInstanceState.
        Uri restoredImageUri = null;
        if (savedInstanceState != null) {
            String imageFile = savedInstanceState.getString("mPhotoFilePath");
            restoredImageUri = Uri.parse(imageFile);
            mCurrentYear = savedInstanceState.getInt("mCurrentYear", mCurrentYear);
            mCurrentMonth = savedInstanceState.getInt("mCurrentMonth", mCurrentMonth);
            mCurrentDay = savedInstanceState.getInt("mCurrentDay", mCurrentDay);
            // "0.00" is the fallback when no window value was saved, so the calculator is seeded
            // with zero.
            mValue = savedInstanceState.getString("windowValue", "0.00");
            mNote = savedInstanceState.getString("note");
            mType = (TallyCategoryBean) savedInstanceState.getSerializable("type");
        }

        // The views, the adapter and the calculator controller must exist before the restored
        // values below are applied to them.
        initTitleBar();
        initView();

        if (!TextUtils.isEmpty(mValue)) {
            mCalculatorWindow.setText(mValue);
            mCalculateController.setInitialValue(Float.valueOf(mValue));
        }
        if (!TextUtils.isEmpty(mNote)) {
            mNoteText.setText(mNote);
        }
        if (mType != null) {
            // The restored bean is a separate object from those the grid later loads. It is still
            // highlighted because isSelect compares ids, not references.
            mAdapter.mSelectTallyCategoryBean = mType;
        }

        // onSaveInstanceState writes an empty string when there is no photo, so an empty restored
        // URI shows the camera placeholder instead.
        if (restoredImageUri == null || TextUtils.isEmpty(restoredImageUri.toString()))
            setTallyNoteDefault();
        else
            setTallyNoteImgView(restoredImageUri);

        // This runs after initView, which writes today's date only when none was restored. It shows
        // the restored date again, which also resets mCurrentTimeMills to the restored day.
        if (mCurrentYear != 0) {
            String birthdayStr = getDateString(mCurrentYear, mCurrentMonth, mCurrentDay);
            mDateText.setText(birthdayStr);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Categories are requested only after creation has finished and mAdapter exists.
        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty string stands for "no photo"; onSafeCreate reads it back that way.
        outState.putString("mPhotoFilePath", mImageUri == null ? "" : mImageUri.toString());
        outState.putInt("mCurrentYear", mCurrentYear);
        outState.putSerializable("mCurrentMonth", mCurrentMonth);
        outState.putInt("mCurrentDay", mCurrentDay);
        // The displayed calculator and note text are saved, rather than mValue and mNote, so
        // in-progress edits survive recreation.
        outState.putString("windowValue", mCalculatorWindow.getText().toString());
        outState.putString("note", mNoteText.getText().toString());
        if (mAdapter != null && mAdapter.mSelectTallyCategoryBean != null)
            outState.putSerializable("type", mAdapter.mSelectTallyCategoryBean);
    }

    /**
     * The cached list is shown first through onCacheComplete, then replaced by the network result
     * in onNext. Both calls replace the adapter data. A cache failure or a network error leaves
     * the grid as it was.
     */
    private void loadData() {
        TallyController.getInstance().categoryList(getLoginAccount(), new Listener<TallyCategoryListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
            }

            @Override
            public void onCacheComplete(Controller controller, TallyCategoryListBean result) {
                super.onCacheComplete(controller, result);
                mAdapter.setData(result.categoryList);
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
            }

            @Override
            public void onNext(Controller controller, TallyCategoryListBean result) {
                super.onNext(controller, result);
                mAdapter.setData(result.categoryList);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1365));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With edits pending, a two-button dialog appears. Its positive button finishes without
        // saving, and the null second callback means the other button only closes the dialog.
        if (mHasEdit) {
            getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        mCalculatorLayout = findViewById(R.id.calculator_layout);
        mCalculatorView = (CalculatorView) findViewById(R.id.calculator);
        mCalculatorWindow = (TextView) findViewById(R.id.calculator_window);
        mNoteText = (TextView) findViewById(R.id.note_text);
        mDateText = (TextView) findViewById(R.id.date_text);
        mCameraIcon = (FrescoImageView) findViewById(R.id.camera_icon);
        // Resets mImageUri and shows the camera placeholder. onSafeCreate may then replace it with
        // a restored photo.
        setTallyNoteDefault();
        mTallyTypeList = (RecyclerView) findViewById(R.id.tally_type_list);
        mTallyTypeList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        // Starts with no data; loadData fills it later.
        mAdapter = new TallyTypeAdapter(null);
        mTallyTypeList.setAdapter(mAdapter);

        // Today's date is used only when no date was restored.
        if (mCurrentYear == 0) {
            mCurrentYear = TimeUtils.getYear(System.currentTimeMillis());
            mCurrentMonth = TimeUtils.getMonth(System.currentTimeMillis());
            mCurrentDay = TimeUtils.getDay(System.currentTimeMillis());
        }
        // Besides building the label, getDateString sets mCurrentTimeMills, so the timestamp that
        // is sent matches the date shown.
        String birthdayStr = getDateString(mCurrentYear, mCurrentMonth, mCurrentDay);
        mDateText.setText(birthdayStr);

        OnNotFastClickListener dateListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873), 2100, 1970);
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                        mCurrentYear = year;
                        mCurrentMonth = month;
                        mCurrentDay = day;
                        // Reformatting here also moves mCurrentTimeMills to the picked day.
                        String birthdayStr = getDateString(mCurrentYear, mCurrentMonth, mCurrentDay);
                        mDateText.setText(birthdayStr);
                        mHasEdit = true;
                    }
                });
                choiceDayWindow.show(mTitleBar, mCurrentYear, mCurrentMonth, mCurrentDay);
            }
        };
        mDateText.setOnClickListener(dateListener);
        ImageView dateIcon = (ImageView) findViewById(R.id.date_icon);
        dateIcon.setOnClickListener(dateListener);
        ImageView noteIcon = (ImageView) findViewById(R.id.note_icon);
        // The note icon and the note text both open the same dialog, prefilled with the current
        // note. The isShowing check stops a second show while it is already open.
        noteIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!mTallyNoteDialog.isShowing()) {
                    mTallyNoteDialog.show(mNoteText.getText().toString());
                }
            }
        });
        // The dialog is created after the icon listener is attached. This works because that
        // listener reads mTallyNoteDialog only when clicked.
        mTallyNoteDialog = new TallyNoteDialog(getActivity(), R.style.Dialog);
        mTallyNoteDialog.setOnNoteListener(new TallyNoteDialog.OnNoteListener() {
            @Override
            public void onNoteSave(String note) {
                // The shown note is filtered through filterSpace. Only a non-empty note marks the
                // form edited, so clearing the note alone does not trigger the back confirmation.
                mNoteText.setText(StringUtils.filterSpace(note));
                if (!TextUtils.isEmpty(note))
                    mHasEdit = true;
            }
        });
        mNoteText.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!mTallyNoteDialog.isShowing()) {
                    mTallyNoteDialog.show(mNoteText.getText().toString());
                }
            }
        });
        mCameraIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Without a photo, the picker menu opens. With a photo, the viewer opens in edit
                // mode on that single URI at index 0, and its result returns to
                // onSafeActivityResult.
                if (mImageUri == null)
                    showChoiceImagesActionMenu();
                else {
                    String[] uris = new String[]{mImageUri.toString()};
                    ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, 0);
                }
            }
        });
        mCalculateController = new CalculateController(mCalculatorView, mCalculatorWindow);
        mCalculateController.setOnCalculateListener(new CalculateController.OnCalculateListener() {
            @Override
            public void onCalculateDone(String data) {
                // An empty result is treated the same as a zero amount.
                if (TextUtils.isEmpty(data)) {
                    showZeroMoneyToast();
                    return;
                }
                double moneyFloat = Double.valueOf(data);
                // Amounts are sent as whole hundredths, so "12.34" becomes 1234. The value is
                // rounded to the nearest hundredth, so any input below 0.005, such as "0.004",
                // gives 0 and is rejected as a zero amount.
                long moneyLong = Math.round(moneyFloat * 100);
                // For example, "-5" becomes -500 and shows the negative-amount toast, while "8"
                // becomes 800 and is committed.
                if (moneyLong == 0) {
                    showZeroMoneyToast();
                } else if (moneyLong < 0) {
                    showLessThanZeroMoneyToast();
                } else {
                    commitData(moneyLong);
                }
            }

            @Override
            public void onWindowChanged(String value) {
                // Any change in the calculator window counts as an edit, even one that brings it
                // back to its starting value.
                mHasEdit = true;
            }
        });

        // On ACTION_UP, a mostly vertical fling faster than 1000 pixels per second shows the
        // calculator when the finger moves down and hides it when it moves up. Returning false
        // lets the RecyclerView still scroll and handle item clicks.
        mTallyTypeList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                if (mVelocityTracker != null)
                    mVelocityTracker.addMovement(event);
                int motionAction = event.getAction();
                if (motionAction == MotionEvent.ACTION_UP) {
                    if (mVelocityTracker != null) {
                        // Units of 1000 give velocity in pixels per second, capped at 8000.
                        mVelocityTracker.computeCurrentVelocity(1000, 8000);
                        float xVelocity = mVelocityTracker.getXVelocity();
                        float yVelocity = mVelocityTracker.getYVelocity();
                        // For example, x = 300 and y = -1500 is vertical because 300 < 1500,
                        // exceeds 1000, and is negative, so the calculator hides.
                        if (Math.abs(xVelocity) < Math.abs(yVelocity)) {
                            if (Math.abs(yVelocity) > 1000) {
                                if (yVelocity > 0) {
                                    showCalculator();
                                } else {
                                    hideCalculator();
                                }
                            }
                        }
                    }
                    clearVelocityTracker();
                }

                return false;
            }
        });

        mCalculatorWindow.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showCalculator();
            }
        });
    }

    /**
     * Animates the calculator layout back to its resting offset of 0 over 200 ms, starting from
     * wherever it is. Calling it while already shown causes no visible movement.
     */
    private void showCalculator() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mCalculatorLayout, "translationY", new float[]{0});
        objectAnimator.setDuration(200).start();
        objectAnimator.setInterpolator(new LinearInterpolator());
    }

    private void hideCalculator() {
        // Slides the calculator layout 212 dp (converted to pixels) below its resting place over
        // 200 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mCalculatorLayout, "translationY", new float[]{ScreenUtils.dp2px(getContext(), 212)});
        objectAnimator.setDuration(200).start();
        objectAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Recycling and nulling the tracker makes the next gesture's first touch obtain a new one.
     */
    private void clearVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        System.gc();
    }

    /**
     * Adds the list's top to the last visible child's bottom, so both positions are in the list's
     * parent coordinates, then reports whether the calculator's top lies above that edge.
     */
    private boolean isListBottomUnderThanCalculator() {
        int childCount = mTallyTypeList.getChildCount();
        View lastChild = mTallyTypeList.getChildAt(childCount - 1);
        int lastChildBottom = lastChild.getBottom() + mTallyTypeList.getTop();
        int calculatorTop = mCalculatorView.getTop();
        return calculatorTop < lastChildBottom;
    }

    private void showZeroMoneyToast() {
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1213));
    }

    private void showLessThanZeroMoneyToast() {
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_763));
    }

    /**
     * A category must be selected first. With a photo, the upload runs first and addTally runs
     * from its onNext with the returned URL; without one, addTally runs directly with a null URL.
     */
    private void commitData(final long money) {
        if (mAdapter.mSelectTallyCategoryBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_370));
            return;
        }
        if (mImageUri != null) {
            UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, mImageUri.getPath(), new Listener<UploadFileResultBean>() {
                @Override
                public void onStart(Controller controller) {
                    super.onStart(controller);
                    // The progress dialog opens when the upload starts. addTally's onStart shows
                    // one only if none is showing, so this same dialog stays up through both
                    // requests.
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1460), true);
                }

                @Override
                public void onNext(Controller controller, UploadFileResultBean result) {
                    super.onNext(controller, result);
                    addTally(money, result.url);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    // A failed upload closes the dialog and shows the error, and no entry is sent;
                    // the user can press done again to retry.
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), error.getDetail());
                }
            });
        } else
            addTally(money, null);
    }

    private void addTally(long money, String uri) {
        String note = mNoteText.getText().toString();
        // Sends the formatted date's timestamp, the selected category, the amount in hundredths,
        // the space-filtered note and the upload URL or null.
        TallyController.getInstance().addTally(getLoginAccount(), mCurrentTimeMills, mAdapter.mSelectTallyCategoryBean, money, StringUtils.filterSpace(note), uri, new Listener<TallyBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                if (!getDialogModule().isDialogShowing()) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1460), false);
                }
            }

            @Override
            public void onNext(Controller controller, TallyBean result) {
                super.onNext(controller, result);
                getDialogModule().dismissDialog();
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.TALLY_CREATE));
                // The launching intent is reused to carry the created entry back to the caller.
                Intent intent = getIntent();
                intent.putExtra("tallyBean", result);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void showChoiceImagesActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802)).
                setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_614)).
                setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Index 0 opens the camera and index 1 the image picker; either result arrives in
                // onPickerImage.
                if (index == 0) {
                    getPickerModule().launchSystemCameraToPictureForResult();
                } else if (index == 1) {
                    getPickerModule().launchPickerForResult();
                }
            }
        }).show();
    }

    /**
     * Returns the date as year-month-day without zero padding. It replaces this with the today
     * label, or the yesterday label, only when the year and month match the current ones. Because
     * of this, the last day of the previous month is never labelled yesterday.
     */
    private String getDateString(int year, int month, int day) {
        int nowYear = TimeUtils.getYear(System.currentTimeMillis());
        int nowMonth = TimeUtils.getMonth(System.currentTimeMillis());
        int nowDay = TimeUtils.getDay(System.currentTimeMillis());
        String dateString = year + "-" + month + "-" + day;
        // Sets the shared timestamp as a side effect and keeps it at 1 or more.
        mCurrentTimeMills = Math.max(1, TimeUtils.getMillsFromDate(year, month, day));
        if (nowYear == year && nowMonth == month) {
            if (day == nowDay) {
                dateString = PetStringUtil.getString(R.string.pet_text_624);
            } else if (day == nowDay - 1) {
                dateString = PetStringUtil.getString(R.string.yesterday);
            }
        }
        return dateString;
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Handles only the viewer's edit result. A missing or empty URI array means the photo was
        // removed, so the placeholder returns; a non-empty array leaves the current photo
        // unchanged.
        if (requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == Activity.RESULT_OK) {
            String[] uris = data.getStringArrayExtra("uris");
            if (uris == null || uris.length == 0)
                setTallyNoteDefault();
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        // Called with the captured or picked photo. It is shown, stored in mImageUri and marks the
        // form edited.
        setTallyNoteImgView(photoUri);
        mHasEdit = true;
    }

    public void setTallyNoteImgView(Uri imageUri) {
        // A null or empty URI is ignored and the previous photo is kept.
        if (imageUri == null || TextUtils.isEmpty(imageUri.toString()))
            return;
        mImageUri = imageUri;
        mCameraIcon.setImageURI(mImageUri);
    }

    public void setTallyNoteDefault() {
        mImageUri = null;
        mCameraIcon.setImageURI(FrescoUtils.getUriFromRes(R.drawable.tally_camera_icon));
    }

    /**
     * Holds the single selected category in mSelectTallyCategoryBean. The activity reads that
     * field in commitData and onSaveInstanceState and writes it when restoring.
     */
    class TallyTypeAdapter extends CommonRcvAdapter<TallyCategoryBean> {
        TallyCategoryBean mSelectTallyCategoryBean;

        protected TallyTypeAdapter(List<TallyCategoryBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<TallyCategoryBean> onCreateItem(int itemViewType) {
            return new TallyTypeItem() {
                @Override
                protected boolean isSelect() {
                    // Matching by id lets a restored or reloaded bean instance still show as
                    // selected.
                    return mSelectTallyCategoryBean != null && mSelectTallyCategoryBean.id == getModel().id;
                }

                @Override
                public void onClickItem(TallyCategoryBean model, int position) {
                    super.onClickItem(model, position);
                    mSelectTallyCategoryBean = model;
                    // Rebinding every item makes the previously selected cell lose its highlight.
                    notifyDataSetChanged();

                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.TALLY_CATEGORY));
                }
            };
        }
    }
}
