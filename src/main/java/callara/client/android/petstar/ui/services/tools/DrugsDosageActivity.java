/*
 * Lets the user enter a drug dose and a pet weight, asks the services controller to calculate a
 * dosage, and shows the result in a dialog. The dose is typed on an in-page keyboard built from an
 * XML key layout. Its listener sends each key to a handler that edits the dosage field within a
 * six-character limit. Text typed while the keyboard is open is kept only when the confirm key
 * copies it into mInputContent; hiding the keyboard any other way writes the last confirmed value
 * back. The weight comes from a calibration seek bar. The done button sends the confirmed dose,
 * weight and unit type, and keeps the request's controller so it can be cancelled when the
 * progress dialog closes or the activity is released.
 */
package callara.client.android.petstar.ui.services.tools;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MedicineCalculateBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.CalibrationSeekBar;

import java.util.List;

public class DrugsDosageActivity extends PetstarActivity {
    private EditText mDosageEdit;
    private TextView mWeightTextView;
    private View mEmptyView;
    private LinearLayout mKeyboardLayout;
    /**
     * Keyboard view found by the keyboard_view id; it is given a Keyboard and uses KeyboardView
     * calls, and unit-key highlighting changes its keys directly.
     */
    private DrugsDosageKeyboardActivity mKeyboardView;
    /**
     * Controller of the latest calculation request; both the progress dialog's dismiss listener
     * and onSafeRelease cancel it.
     */
    private Controller mLastController;
    /**
     * Weight in kilograms as last reported by the seek bar; startCalculate rejects zero or less.
     */
    private float mWeight = 0f;

    /**
     * Custom key codes set in the keyboard XML for the unit and confirm keys; they are handled
     * before any text editing.
     */
    private static final int KEYCODE_MILLIGRAM = 10001;
    private static final int KEYCODE_MILLILITRE = 10002;
    private static final int KEYCODE_CONFIRM = 10003;
    /**
     * Digit and point keys use their character codes, so a handler can append (char) primaryCode
     * directly, e.g. 48 becomes "0".
     */
    private static final int KEYCODE_ZORE = 48;
    private static final int KEYCODE_POINT = 46;
    /**
     * Number of characters typed into the dosage field, checked against MAX_INPUT_LENGTH. It is
     * reset from mInputContent each time the keyboard is shown or hidden.
     */
    private int mInputLength = 0;
    private static final int MAX_INPUT_LENGTH = 6;

    private TextView mUnitText;
    /**
     * Last dose confirmed with the confirm key; this value, not the live field text, is what gets
     * calculated.
     */
    private String mInputContent = "";
    // 1 = milligram, 2 = millilitre
    private int mUnitType = 1;
    /**
     * Track which unit key was last highlighted; showKeyboard sets the initial highlight only
     * while both are false.
     */
    private boolean mMilligramPressed = false;
    private boolean mMillilitrePressed = false;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, DrugsDosageActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_drugs_dosage);
        initTitleBar();
        mKeyboardLayout = (LinearLayout) findViewById(R.id.keyboard_layout);
        mEmptyView = findViewById(R.id.empty_view);
        mEmptyView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                hideKeyboard();
            }
        });
        mUnitText = (TextView) findViewById(R.id.unit);

        mDosageEdit = (EditText) findViewById(R.id.dosage_edit);
        // With no input type, typing goes through the in-page keyboard shown on click rather than
        // through a system input method.
        mDosageEdit.setInputType(InputType.TYPE_NULL);
        mDosageEdit.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showKeyboard();
            }
        });

        mWeightTextView = (TextView) findViewById(R.id.weight);
        mWeightTextView.setText("0.0kg");
        CalibrationSeekBar calibrationSeekBar = (CalibrationSeekBar) findViewById(R.id.calibrationSeekBar);
        calibrationSeekBar.setOnValueChangeListener(new CalibrationSeekBar.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                mWeight = value;
                mWeightTextView.setText(value + "kg");
            }
        });

        Button done = (Button) findViewById(R.id.done);
        done.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                startCalculate();
            }
        });

        TextView footHint = (TextView) findViewById(R.id.foot_hint_text);
        String footHintText = footHint.getText().toString();
        // The first three characters of the footer hint get the dark colour and the rest the grey
        // one; a hint of three characters or fewer keeps its layout styling.
        if (footHintText.length() > 3) {
            String footHintFirst = footHintText.substring(0, 3);
            String footHintEnd = footHintText.substring(3, footHintText.length());
            SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(getActivity(), footHint);
            simplifySpanBuild
                    .appendSpecialUnit(new SpecialTextUnit(footHintFirst)
                            .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646)))
                    .appendSpecialUnit(new SpecialTextUnit(footHintEnd).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
            footHint.setText(simplifySpanBuild.build());
        }

        initKeyBoard();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1356));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Back closes an open keyboard first, so a second press is needed to leave the
                // screen.
                if (mKeyboardLayout.getVisibility() == View.VISIBLE) {
                    hideKeyboard();
                } else {
                    finish();
                }
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1143));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Opens the drug list with 0 as its argument.
                DrugsListActivity.launch(getActivity(), 0);
            }
        });
    }

    private void initKeyBoard() {
        mKeyboardView = (DrugsDosageKeyboardActivity) findViewById(R.id.keyboard_view);
        mKeyboardView.setKeyboard(new Keyboard(this, R.xml.drugs_dosage_keyboard));

        mKeyboardView.setEnabled(true);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onPress(int primaryCode) {

            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                Editable editable = mDosageEdit.getText();
                if (primaryCode == KEYCODE_MILLIGRAM) {
                    onKeyMilligram();
                } else if (primaryCode == KEYCODE_MILLILITRE) {
                    onKeyMillilitre();
                } else if (primaryCode == KEYCODE_CONFIRM){
                    onKeyConfirm(editable);
                } else {
                    if (primaryCode == Keyboard.KEYCODE_DELETE) {
                        onKeyBack(editable);
                    } else if (primaryCode == KEYCODE_POINT) {
                        onKeyPoint(editable, primaryCode);
                    } else if (primaryCode == KEYCODE_ZORE) {
                        onKeyZero(editable);
                    } else {
                        onkeyNumber(editable, primaryCode);
                    }
                    // Keeps the caret after the last character, since every handler appends or
                    // deletes at the end.
                    mDosageEdit.setSelection(editable.length());
                    changeEditTextStyle(editable.toString());
                }
            }

            @Override
            public void onText(CharSequence text) {

            }

            @Override
            public void swipeLeft() {

            }

            @Override
            public void swipeRight() {

            }

            @Override
            public void swipeDown() {

            }

            @Override
            public void swipeUp() {

            }
        });
    }

    private void onKeyMillilitre() {
        // Switching unit only changes the label and key highlight; the typed number is left as it
        // is.
        if (mUnitType != 2) {
            mUnitType = 2;
            mUnitText.setText(PetStringUtil.getString(R.string.pet_text_851));
            changeMillilitreBtnBackground();
        }
    }

    private void onKeyMilligram() {
        if (mUnitType != 1) {
            mUnitType = 1;
            mUnitText.setText(PetStringUtil.getString(R.string.pet_text_487));
            changeMilligramBtnBackground();
        }
    }

    /**
     * A point is refused on an empty field or when one is already present, so "" stays "" and
     * "1.5" cannot become "1.5.".
     */
    private void onKeyPoint(Editable editable, int primaryCode) {
        if (mInputLength < MAX_INPUT_LENGTH && !editable.toString().isEmpty()) {
            if (!editable.toString().contains(".")) {
                mInputLength++;
                editable.insert(editable.length(), Character.toString((char) primaryCode));
            }
        }
    }

    private void onKeyZero(Editable editable) {
        // Blocks a second leading zero only: "0" stays "0", while "10" becomes "100".
        if (mInputLength < MAX_INPUT_LENGTH && !editable.toString().equals("0")) {
            mInputLength++;
            editable.insert(editable.length(), Character.toString((char) KEYCODE_ZORE));
        }
    }

    private void onkeyNumber(Editable editable, int primaryCode) {
        if (mInputLength < MAX_INPUT_LENGTH) {
            // A lone "0" is replaced by the new digit, so "0" then 7 gives "7" with a count of 1.
            if (editable.toString().equals("0")) {
                mInputLength = 0;
                editable.delete(editable.length() - 1, editable.length());
            }
            mInputLength++;
            editable.insert(editable.length(), Character.toString((char) primaryCode));
        }
    }

    private void onKeyBack(Editable editable) {
        if (editable != null && editable.length() > 0) {
            // Deleting from a non-empty field keeps the count equal to the text length.
            mInputLength--;
            editable.delete(editable.length() - 1, editable.length());
        }
    }

    /**
     * Commits the field into mInputContent and closes the keyboard. A trailing point is completed
     * or dropped first: "5." becomes "5.0" while under six characters, but "12345." becomes
     * "12345". A lone "0" is committed as empty.
     */
    private void onKeyConfirm(Editable editable) {
        if (checkInputContent()) {
            if (mDosageEdit.getText().toString().endsWith(".")) {
                if (mInputLength < MAX_INPUT_LENGTH) {
                    mInputLength++;
                    mDosageEdit.append("0");
                } else {
                    mInputLength--;
                    // The field is full, so the trailing point is removed instead of adding a
                    // digit.
                    mDosageEdit.getText().delete(editable.length() - 1, editable.length());
                }
            } else if (mDosageEdit.getText().toString().equals("0")) {
                mInputLength = 0;
                mDosageEdit.setText("");
            }
            mInputContent = mDosageEdit.getText().toString();
            hideKeyboard();
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_941));
        }
    }

    /**
     * Returns false only for a value made entirely of zeros other than a single "0". "0.0" and
     * "0." fail, while "", "0" and "1.5" pass. An empty or single "0" value passes here and then
     * commits as empty.
     */
    private boolean checkInputContent() {
        boolean isInputCorrect = true;
        String contentStr = mDosageEdit.getText().toString();
        if (contentStr.equals("0")) {
            isInputCorrect = true;
        } else {
            if (!contentStr.isEmpty()) {
                if (contentStr.contains(".")) {
                    if (!contentStr.replace(".", "").matches("[0]+")) {
                        isInputCorrect = true;
                    } else {
                        isInputCorrect = false;
                    }
                } else {
                    if (contentStr.matches("[0]+")) {
                        isInputCorrect = false;
                    }
                }
            }
        }

        return isInputCorrect;
    }

    private void changeMilligramBtnBackground() {
        // Highlights the milligram key and clears the millilitre key by changing their pressed
        // state, matching each key on its first code.
        List<Keyboard.Key> keys = mKeyboardView.getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if (key.codes != null && key.codes[0] == KEYCODE_MILLIGRAM) {
                key.onPressed();
                mMilligramPressed = true;
            } else if (key.codes != null && key.codes[0] == KEYCODE_MILLILITRE) {
                key.pressed = false;
                mMillilitrePressed = false;
            }
        }
    }

    private void changeMillilitreBtnBackground() {
        List<Keyboard.Key> keys = mKeyboardView.getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if (key.codes != null && key.codes[0] == KEYCODE_MILLIGRAM) {
                key.pressed = false;
                mMilligramPressed = false;
            } else if (key.codes != null && key.codes[0] == KEYCODE_MILLILITRE) {
                key.onPressed();
                mMillilitrePressed = true;
            }
        }
    }

    /**
     * Non-empty text is shown large and black with the unit label beside it. Empty text hides the
     * label and shows the grey hint at a smaller size.
     */
    private void changeEditTextStyle(String contentStr) {
        if (!TextUtils.isEmpty(contentStr)) {
            mDosageEdit.setTextSize(23);
            mDosageEdit.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
            mUnitText.setVisibility(View.VISIBLE);
            mUnitText.setText(mUnitType == 1 ? PetStringUtil.getString(R.string.pet_text_487) : PetStringUtil.getString(R.string.pet_text_851));
        } else {
            mUnitText.setVisibility(View.GONE);
            mDosageEdit.setHint(PetStringUtil.getString(R.string.pet_text_1302));
            mDosageEdit.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            mDosageEdit.setTextSize(16);
        }
    }

    private void showKeyboard() {
        int visibility = mKeyboardLayout.getVisibility();
        // Only acts when the keyboard is hidden, so repeated clicks on the field do not restart
        // the fade.
        if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
            // The empty view dims the rest of the screen and hides the keyboard when tapped; it is
            // made visible as soon as the fade-in starts.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mEmptyView, "alpha", 0.15f, 1f);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
            mKeyboardLayout.setVisibility(View.VISIBLE);
            // The unit key is highlighted from mUnitType only the first time the keyboard opens,
            // when neither flag is set yet.
            if (!mMillilitrePressed && !mMilligramPressed) {
                if (mUnitType == 1) {
                    changeMilligramBtnBackground();
                } else {
                    changeMillilitreBtnBackground();
                }
            }

            // Restarts counting from the confirmed value, because the field was reset to it when
            // the keyboard last closed.
            mInputLength = mInputContent.length();
            changeEditTextStyle(mInputContent);
        }
    }

    private void hideKeyboard() {
        int visibility = mKeyboardLayout.getVisibility();
        if (visibility == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mEmptyView, "alpha", 1f, 0f);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The empty view is removed only after it has faded out, so taps during the
                    // fade still reach it.
                    mEmptyView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
            mKeyboardLayout.setVisibility(View.GONE);
            mDosageEdit.setHint(PetStringUtil.getString(R.string.pet_text_1302));

            mInputLength = mInputContent.length();
            // Discards unconfirmed edits by writing the last confirmed value back into the field.
            mDosageEdit.setText(mInputContent);
            changeEditTextStyle(mInputContent);
        }
    }

    private void startCalculate() {
        // Checks the confirmed dose rather than the field, so a value typed but not confirmed is
        // treated as missing.
        if (TextUtils.isEmpty(mInputContent)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1302));
            return;
        } else if (mWeight <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1324));
            return;
        }

        // Removes any unit label text from the dose so that only the number is parsed.
        if (mInputContent.contains(PetStringUtil.getString(R.string.pet_text_487)) || mInputContent.contains(PetStringUtil.getString(R.string.pet_text_851))) {
            mInputContent = mInputContent.replaceAll(PetStringUtil.getString(R.string.pet_text_487), "").replaceAll(PetStringUtil.getString(R.string.pet_text_851), "");
        }
        final float adultDosage;
        try {
            adultDosage = Float.parseFloat(mInputContent);
        } catch (NumberFormatException e) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_941));
            return;
        }
        // The weight is sent as an int in thousandths of a kilogram, e.g. 2.5 kg becomes 2500,
        // together with unit type 1 or 2 and the parsed dose.
        ServicesController.getInstance().calculateMedicine(getLoginAccount(), (int) (mWeight * 1000), mUnitType, adultDosage,
                new Listener<MedicineCalculateBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        mLastController = controller;
                        // Closing the progress dialog, whether by the user or after a result or
                        // error, cancels the request it stands for.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelController(mLastController);
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, MedicineCalculateBean result) {
                        getDialogModule().dismissDialog();
                        showResultDialog(result.dosage);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
    }

    /**
     * Shows the returned dosage in a custom dialog whose unit label follows the unit type chosen
     * at the time of display.
     */
    public void showResultDialog(float dosage) {
        final MaterialDialog materialDialog = new YourPetDialogBuilder(getActivity())
                .customView(R.layout.drugs_dosage_dialog, false)
                .show();
        View view = materialDialog.getCustomView();
        TextView dosageTextView = (TextView) view.findViewById(R.id.dosage);
        TextView unitTextView = (TextView) view.findViewById(R.id.unit);
        unitTextView.setText(mUnitType == 1 ? PetStringUtil.getString(R.string.pet_text_286) : PetStringUtil.getString(R.string.pet_text_870));
        dosageTextView.setText(dosage + " ");
        view.findViewById(R.id.ok).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                materialDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also closes an open keyboard before leaving the screen, just like
        // the title bar's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mKeyboardLayout.getVisibility() == View.VISIBLE) {
                hideKeyboard();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any calculation still in flight so its callbacks do not touch a released screen.
        cancelController(mLastController);
    }
}
