/*
 * Builds a comment input bar from a text field, an emoji face panel sized to the soft keyboard's
 * height, an optional picture button and a done button that is enabled only for non-blank text.
 * The keyboard callbacks set up in listenKeyBoard and the face button share isShowSoftKeyBoard,
 * isLastInputShowStatus and the panel's visibility. The panel is GONE when collapsed, INVISIBLE as
 * a placeholder behind the keyboard, and VISIBLE while emoji are shown. These states decide which
 * input is on screen, and the listener hears a show or hide only when the reported status flips.
 * Picture handling needs a PetstarActivity context: with no picture an action sheet offers camera
 * or picker, and with one an editor opens whose result the host must forward to onActivityResult.
 */
package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.message.bar.FacePanel;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

public class PictureCommentInputBar extends LinearLayout {

    /**
     * Request code for the picture editor; onActivityResult acts only on results carrying this
     * code, so the host activity must pass its results through.
     */
    private static final int REQUEST_CODE_EDIT_COMMENT_PICTURE = 0x980;

    /**
     * Callbacks to the host; show/hide changes are reported once per transition, guarded by
     * isLastInputShowStatus.
     */
    public interface PictureCommentInputBarChangeListener {
        /**
         * 软键盘显示状态改变触发的回调函数
         *
         * @param isShow
         *            当前的状态
         */
        void onInputShowStatusChange(boolean isShow);

        /**
         * 当输入消息时 会被触发的回调函数
         *
         * @param message
         *            输入的消息
         */
        void onInputMessage(CharSequence message);
    }

    /**
     * True only after onKeyBoardShow has run, so it never becomes true unless listenKeyBoard was
     * called; the face button and onKeyBoardHide clear it.
     */
    private boolean isShowSoftKeyBoard;
    private ImageView mFaceBtn;
    private FrescoImageView mPictureBtn;
    private TextView mDoneButton;

    private PetstarEditText mInputMessageEditText;
    private FacePanel mFacePanel;
    /**
     * Null means no picture is attached; the picture button then offers a choice instead of the
     * editor.
     */
    private Uri mPhotoUri;

    private PictureCommentInputBarChangeListener mPictureCommentInputBarChangeListener;

    public PictureCommentInputBar(Context context) {
        super(context);
        initView();
    }

    public PictureCommentInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PictureCommentInputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    // Consume all touches so they don't reach the views underneath the bar
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * The layout is inflated first and the face panel is appended after it, so in this vertical
     * layout the panel sits below the inflated bar.
     */
    private void initView() {
        this.setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_picture_comment, this);
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Height saved by onKeyBoardShow, so the panel can match the keyboard even before the
        // keyboard is first shown in this view.
        int keyBoardHeight = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());
        mFacePanel = new FacePanel(getContext(), screenWidth, keyBoardHeight, false);
        mFacePanel.setVisibility(View.GONE);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceBackspaceClicked() {
                IconFacePageView.backspace(mInputMessageEditText);
            }

            @Override
            public void onIconFaceClicked(IconFaceItem faceItem) {
                IconFacePageView.input(mInputMessageEditText, faceItem);
            }
        });
        addView(mFacePanel);

        // Layout params are read only after addView, because the panel receives its params from
        // this parent when it is added.
        ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
        layoutParams.height = keyBoardHeight;
        mFacePanel.setLayoutParams(layoutParams);
        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), keyBoardHeight);

        mFaceBtn = (ImageView) findViewById(R.id.face_btn);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        mFaceBtn.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Keyboard up: switch to emoji. Clearing the flag here makes the onKeyBoardHide
                // that follows do nothing, so the panel stays visible and no hide is reported.
                if (isShowSoftKeyBoard) {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(View.VISIBLE);
                    isShowSoftKeyBoard = false;
                    KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
                } else {
                    // Emoji showing: perform a click on the text field, which goes through
                    // mOnClickListener to show the keyboard. The panel becomes INVISIBLE later, in
                    // onKeyBoardShow.
                    if (mFacePanel.getVisibility() == View.VISIBLE) {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        mInputMessageEditText.performClick();
                    } else {
                        // Neither shown: open the emoji panel alone and report a show if the last
                        // reported status was hidden.
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                        mFacePanel.setVisibility(View.VISIBLE);
                        if (!isLastInputShowStatus) {
                            isLastInputShowStatus = true;
                            if (mPictureCommentInputBarChangeListener != null) {
                                LogUtils.d("demo", "onShowInputMethod");
                                mPictureCommentInputBarChangeListener.onInputShowStatusChange(true);
                            }
                        }
                    }
                }
            }
        });
        mFaceBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());


        mPictureBtn = (FrescoImageView) findViewById(R.id.picture_btn);
        mPictureBtn.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Without a PetstarActivity context nothing happens, since both the action sheet
                // and the picker module come from that activity.
                if (mPhotoUri == null) {
                    if (getContext() instanceof PetstarActivity) {
                        ActionSheet.createBuilder(getContext(), ((PetstarActivity) getContext()).getSupportFragmentManager())
                                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_108))
                                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                // Index 0 and 1 follow the order of setOtherButtonTitles: the
                                // first title launches the camera and the second the picker.
                                if (index == 0) {
                                    ((PetstarActivity)getContext()).getPickerModule().launchSystemCameraToPictureForResult();
                                } else if (index == 1) {
                                    ((PetstarActivity)getContext()).getPickerModule().launchPickerForResult();
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }
                        }).show();
                    }
                } else {
                    // With a picture attached, the editor opens on that single URI at position 0,
                    // but only if a listener is set and the context is a PetstarActivity.
                    if (mPictureCommentInputBarChangeListener != null && getContext() instanceof PetstarActivity) {
                        ShowImagesActivity.launchToEdit((PetstarActivity)getContext(), REQUEST_CODE_EDIT_COMMENT_PICTURE, new String[] {mPhotoUri.toString()}, 0);
                    }
                }
            }
        });
        mPictureBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());


        mDoneButton = (TextView) findViewById(R.id.done_input_text);
        // Starts disabled; setDoneButton recomputes it after every text change.
        mDoneButton.setEnabled(false);
        mDoneButton.setOnClickListener(mOnClickListener);
        mDoneButton.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());

        mInputMessageEditText = (PetstarEditText) findViewById(R.id.message_edit);
        mInputMessageEditText.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        // Shares mOnClickListener with the done button, which tells them apart by view id;
        // showInputKeyBoard and the face button reach this path through performClick.
        mInputMessageEditText.setOnClickListener(mOnClickListener);
        mInputMessageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDoneButton();
            }
        });
    }

    /**
     * Also clears the chosen picture, so getChoicePicture returns null while the button is hidden.
     */
    public void hiddenPictureBtn() {
        setChoicePicture(null);
        mPictureBtn.setVisibility(View.GONE);
    }

    public void showPictureBtn() {
        mPictureBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Casts the context to Activity, so the bar must live in an Activity. Until this is called no
     * keyboard state is tracked.
     */
    public void listenKeyBoard() {
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()), new KeyBoardUtils.OnKeyBoardListener() {

            @Override
            public void onKeyBoardShow(int keyBoardHeight) {
                // The stored height sizes the face panel in later instances through initView.
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), keyBoardHeight);
                ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
                layoutParams.height = keyBoardHeight;
                mFacePanel.setLayoutParams(layoutParams);
                mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), keyBoardHeight);
                if (!isLastInputShowStatus) {
                    isLastInputShowStatus = true;
                    if (mPictureCommentInputBarChangeListener != null) {
                        LogUtils.d("demo", "onShowInputMethod");
                        mPictureCommentInputBarChangeListener.onInputShowStatusChange(true);
                    }
                }
                // Emoji were showing before the keyboard appeared. After 200 ms the panel becomes
                // INVISIBLE rather than GONE, so it still takes up its height in the layout.
                if (mFacePanel.getVisibility() == View.VISIBLE) {
                    mFacePanel.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mFacePanel.setVisibility(View.INVISIBLE);
                        }
                    }, 200);
                }
                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                isShowSoftKeyBoard = true;
            }

            @Override
            public void onKeyBoardHide() {
                // Acts only if the keyboard was tracked as shown. A switch to emoji has already
                // cleared the flag, so it is not treated as closing the bar.
                if (isShowSoftKeyBoard) {
                    mFacePanel.setVisibility(View.GONE);
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    if (isLastInputShowStatus) {
                        isLastInputShowStatus = false;
                        if (mPictureCommentInputBarChangeListener != null) {
                            LogUtils.d("demo", "onHideInputMethod");
                            mPictureCommentInputBarChangeListener.onInputShowStatusChange(false);
                        }
                    }
                    isShowSoftKeyBoard = false;
                }
            }
        });
    }

    /**
     * The status last reported to the listener; it stops repeated show or repeated hide callbacks.
     */
    private boolean isLastInputShowStatus;

    /**
     * The previous limit is cleared first, so repeated calls replace the limit instead of adding
     * to it.
     */
    public void setMaxLength(int maxLength) {
        EditTextUtil.clearLimitLengthListener(mInputMessageEditText);
        EditTextUtil.autoLimitLength(mInputMessageEditText, maxLength, false);
    }

    public void requestInputFocus() {
        if (mInputMessageEditText != null) {
            mInputMessageEditText.setFocusable(true);
            mInputMessageEditText.requestFocus();
        }
    }

    /**
     * Setting empty text fires afterTextChanged, which disables the done button again.
     */
    public void resetInputEditText() {
        mInputMessageEditText.setText("");
        mInputMessageEditText.setHint("");
    }

    /**
     * Passing null clears the thumbnail and sends the picture button back to choice mode.
     */
    public void setChoicePicture(Uri uri) {
        mPhotoUri = uri;
        mPictureBtn.setImageURI(mPhotoUri);
    }

    private void setDoneButton() {

        // Text is trimmed first, so whitespace such as "  " counts as empty and keeps the button
        // disabled and grey.
        if (TextUtils.isEmpty(mInputMessageEditText.getText().toString().trim())) {
            mDoneButton.setBackgroundResource(R.drawable.corners_bar_comment_sendbutton_background_while);
            mDoneButton.setTextColor(Color.parseColor("#666666"));
            mDoneButton.setEnabled(false);
        } else {
            mDoneButton.setBackgroundResource(R.drawable.corners_bar_comment_sendbutton_background_orange);
            mDoneButton.setTextColor(Color.parseColor("#ffffff"));
            mDoneButton.setEnabled(true);
        }
    }

    /**
     * Null when no picture is attached or after hiddenPictureBtn.
     */
    public Uri getChoicePicture() {
        return mPhotoUri;
    }

    public void setInputEditTextHint(CharSequence hint) {
        mInputMessageEditText.setHint(hint);
    }

    /**
     * Goes through the text field's click listener, the same path as a user tap.
     */
    public void showInputKeyBoard() {
        mInputMessageEditText.performClick();
    }

    /**
     * Like the text field's click path, but called directly, without the click listener. The GONE
     * panel becomes an INVISIBLE placeholder before the keyboard opens.
     */
    public void showInputBar() {
        mInputMessageEditText.setFocusable(true);
        mInputMessageEditText.requestFocus();
        if (mFacePanel.getVisibility() == View.GONE) {
            mFacePanel.setVisibility(View.INVISIBLE);
        }
        KeyBoardUtils.showSoftInput(getContext(), mInputMessageEditText);
    }

    /**
     * Keyboard up: hide it and let onKeyBoardHide report the change, then remove the panel after
     * 200 ms. Otherwise collapse the panel now and report the hide here.
     */
    public void hideAll() {
        if (isShowSoftKeyBoard) {
            KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFacePanel.setVisibility(View.GONE);
                }
            }, 200);
        } else {
            mFacePanel.setVisibility(View.GONE);
            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
            if (isLastInputShowStatus) {
                isLastInputShowStatus = false;
                if (mPictureCommentInputBarChangeListener != null) {
                    LogUtils.d("demo", "onHideInputMethod");
                    mPictureCommentInputBarChangeListener.onInputShowStatusChange(false);
                }
            }
        }
    }

    /**
     * Returns true when it consumed the back press by collapsing the keyboard or the visible emoji
     * panel, and false when there was nothing to close.
     */
    public boolean onBackKeyDown() {
        if (isShowSoftKeyBoard || mFacePanel.getVisibility() == View.VISIBLE) {
            hideAll();
            return true;
        } else {
            return false;
        }
    }

    /**
     * One listener serves both the text field and the done button; the switch on the view id picks
     * the action.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.message_edit:
                    // A GONE panel becomes INVISIBLE so its space is reserved before the keyboard
                    // appears.
                    if (mFacePanel.getVisibility() == View.GONE) {
                        mFacePanel.setVisibility(View.INVISIBLE);
                    }
                    mInputMessageEditText.setFocusable(true);
                    mInputMessageEditText.requestFocus();
                    KeyBoardUtils.showSoftInput(getContext(), mInputMessageEditText);
                    break;
                case R.id.done_input_text:
                    // The text is trimmed and the field cleared before the callback, so the
                    // listener gets the final string while the field is already empty and the done
                    // button disabled; the bar then collapses.
                    String text = mInputMessageEditText.getText().toString().trim();
                    mInputMessageEditText.setText("");
                    if (mPictureCommentInputBarChangeListener != null) {
                        mPictureCommentInputBarChangeListener.onInputMessage(text);
                    }
                    hideAll();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears the keyboard listener before collapsing the bar.
     */
    public void release() {
        KeyBoardUtils.clearKeyBoardListener(mInputMessageEditText);
        hideAll();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_EDIT_COMMENT_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // Only an empty or missing "uris" array clears the picture; any non-empty
                    // result leaves mPhotoUri unchanged.
                    String[] result = data.getStringArrayExtra("uris");
                    if (result == null || result.length == 0) {
                        setChoicePicture(null);
                    }
                }
                break;
        }
    }

    /**
     * A null listener is allowed; each callback site checks for null before use.
     */
    public void setPictureCommentInputBarChangeListener(PictureCommentInputBarChangeListener listener) {
        mPictureCommentInputBarChangeListener = listener;
    }
}
