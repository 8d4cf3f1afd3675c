/*
 * A reply bar that binds to an outside EditText and switches it between the soft keyboard and an
 * emoji face panel, which is sized to the keyboard's height so the two can take turns in the same
 * space. The constructor builds the panel from the last saved keyboard height, and listenKeyBoard
 * feeds keyboard show and hide events back into the bar. attachEditText wires the text counter and
 * touch handling, and hideAll or onBackKeyDown closes whatever is open. isShowSoftKeyBoard, the
 * panel's visibility and isLastInputShowStatus together decide each transition, and the listener
 * is told only when the shown state actually flips.
 */
package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.petstar.ui.message.bar.FacePanel;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

public class SimpleInputBar extends LinearLayout {

    private PublishInputBarListener mPublishInputBarListener;

    /**
     * True once the keyboard is requested or reported shown; cleared when the face button swaps to
     * the panel or when the keyboard reports it has hidden.
     */
    private boolean isShowSoftKeyBoard;

    private ImageView mFaceBtn;
    private FacePanel mFacePanel;

    private EditText mEditText;

    private TextView mCountView;

    /**
     * Last value sent to the listener, so onInputShowStatusChange fires only on a real change and
     * never twice in a row with the same value.
     */
    private boolean isLastInputShowStatus;

    /**
     * Set by any text change after attach and not reset anywhere here.
     */
    private boolean isEditContent;

    public SimpleInputBar(Context context) {
        super(context);
        initView();
    }

    public SimpleInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SimpleInputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_simple, this);

        mCountView = (TextView) findViewById(R.id.text_count);

        final int width = ScreenUtils.getScreenWidth(getContext());
        // The panel starts at the height saved by onKeyBoardShow, so it fills the same space the
        // keyboard used last time.
        final int height = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());

        mFacePanel = new FacePanel(getContext(), width, height, false);
        mFacePanel.setVisibility(GONE);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {

            @Override
            public void onIconFaceClicked(IconFaceItem iconFaceItem) {
                if (mEditText != null) {
                    IconFacePageView.input(mEditText, iconFaceItem);
                }
            }

            @Override
            public void onIconFaceBackspaceClicked() {
                if (mEditText != null) {
                    IconFacePageView.backspace(mEditText);
                }
            }
        });

        FrameLayout panelLayout = (FrameLayout) findViewById(R.id.input_bar_panel_layout);
        panelLayout.addView(mFacePanel);

        // Layout params exist only after addView, which is why the height is applied after the
        // panel joins the frame.
        ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
        layoutParams.height = height;
        mFacePanel.setLayoutParams(layoutParams);
        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);

        mFaceBtn = (ImageView) findViewById(R.id.face_icon);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        mFaceBtn.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Keyboard is up, so swap it for the panel; clearing the flag first makes the
                // keyboard's hide event leave the bar and panel in place.
                if (isShowSoftKeyBoard) {
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(VISIBLE);
                    isShowSoftKeyBoard = false;
                    KeyBoardUtils.hideSoftInput(getContext(), mEditText);
                } else if (mFacePanel.getVisibility() == VISIBLE) { //Face界面出现
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    performTouchEditText(true);
                } else { //键盘未出现，Face界面也不出现
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(VISIBLE);
                    if (!isLastInputShowStatus) {
                        isLastInputShowStatus = true;
                        if (mPublishInputBarListener != null) {
                            LogUtils.d("demo", "onShowInputMethod");
                            mPublishInputBarListener.onInputShowStatusChange(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * The context must be an Activity because of this cast; without this call the keyboard flags
     * are never cleared by real keyboard hides.
     */
    public void listenKeyBoard() {
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()), new KeyBoardUtils.OnKeyBoardListener() {

            @Override
            public void onKeyBoardShow(int keyboardHeight) {
                setVisibility(VISIBLE);

                // Resizes the panel to the measured keyboard height so a later switch to faces
                // keeps the layout in place.
                ViewGroup.LayoutParams layoutParams = mFacePanel.getLayoutParams();
                layoutParams.height = keyboardHeight;
                mFacePanel.setLayoutParams(layoutParams);
                mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), keyboardHeight);

                if (!isLastInputShowStatus) {
                    isLastInputShowStatus = true;
                    if (mPublishInputBarListener != null) {
                        LogUtils.d("demo", "onShowInputMethod");
                        mPublishInputBarListener.onInputShowStatusChange(true);
                    }
                }
                // Hiding is delayed 200 ms and uses INVISIBLE rather than GONE, so the panel keeps
                // reserving its height while the keyboard slides in.
                if (mFacePanel.getVisibility() == VISIBLE) {
                    mFacePanel.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mFacePanel.setVisibility(INVISIBLE);
                        }
                    }, 200);
                }
                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                isShowSoftKeyBoard = true;
                // Stored so the next bar built starts the panel at this height.
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), keyboardHeight);
            }

            @Override
            public void onKeyBoardHide() {
                // Ignored when the face button already cleared the flag, so switching to faces
                // does not hide the bar.
                if (isShowSoftKeyBoard) {
                    setVisibility(GONE);
                    mFacePanel.setVisibility(GONE);
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    if (isLastInputShowStatus) {
                        isLastInputShowStatus = false;
                        if (mPublishInputBarListener != null) {
                            LogUtils.d("demo", "onHideInputMethod");
                            mPublishInputBarListener.onInputShowStatusChange(false);
                        }
                    }
                    isShowSoftKeyBoard = false;
                }
            }
        });
    }

    /**
     * Same as the four-argument form with the face button shown.
     */
    public void attachEditText(final EditText editText, boolean showKeyBoard, final int limitTextLength) {
        attachEditText(editText, showKeyBoard, limitTextLength, true);
    }

    public void attachEditText(final EditText editText, boolean showKeyBoard, final int limitTextLength, boolean isChangeFace) {
        // Binding the same EditText again does nothing; a new one takes the touch listener away
        // from the old one.
        if (mEditText == null || mEditText != editText) {
            if (mEditText != null) {
                mEditText.setOnTouchListener(null);
            }
            mEditText = editText;
            // The counter shows half of calculateLength rounded up, e.g. 5 gives ceil(2.5) = 3 and
            // reads "3/limit" when limitTextLength is limit.
            mCountView.setText(((int) Math.ceil(EditTextUtil.calculateLength(mEditText.getText()
                    .toString(), true) / 2.0f)) + "/" + limitTextLength);
            mEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    isEditContent = true;
                    mCountView.setText(((int) Math.ceil(EditTextUtil.calculateLength(mEditText.getText()
                            .toString(), true) / 2.0f)) + "/" + limitTextLength);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mEditText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    performTouchEditText(true);
                    // Returning false lets the EditText still handle the touch for focus and
                    // cursor placement.
                    return false;
                }
            });
            if (isChangeFace) {
                mFaceBtn.setVisibility(VISIBLE);
            } else {
                mFaceBtn.setVisibility(GONE);
            }
            // Opens the keyboard only if it is not already up; otherwise the field just takes
            // focus.
            if (showKeyBoard && !isShowSoftKeyBoard) {
                performTouchEditText(true);
            } else {
                mEditText.setFocusable(true);
                mEditText.requestFocus();
                performTouchEditText(false);
            }
        }
    }

    /**
     * With showKeyBoard, a GONE panel becomes INVISIBLE so its space is held while the keyboard
     * opens, and the flag is set before the keyboard event arrives.
     */
    private void performTouchEditText(boolean showKeyBoard) {
        if (mEditText != null) {
            mEditText.setFocusable(true);
            mEditText.requestFocus();
            if (showKeyBoard) {
                if (mFacePanel.getVisibility() == GONE) {
                    mFacePanel.setVisibility(INVISIBLE);
                }
                isShowSoftKeyBoard = true;
                KeyBoardUtils.showSoftInput(getContext(), mEditText);
            }
        }
    }

    /**
     * With the keyboard up, the listener is told through onKeyBoardHide and the panel goes after
     * 200 ms; with only the panel open, the hide is reported here.
     */
    public void hideAll() {
        if (isShowSoftKeyBoard) {
            KeyBoardUtils.hideSoftInput(getContext(), mEditText);
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    mFacePanel.setVisibility(GONE);
                }
            }, 200);
        } else {
            mFacePanel.setVisibility(GONE);
            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
            if (isLastInputShowStatus) {
                isLastInputShowStatus = false;
                if (mPublishInputBarListener != null) {
                    LogUtils.d("demo", "onHideInputMethod");
                    mPublishInputBarListener.onInputShowStatusChange(false);
                }
            }
        }
    }

    /**
     * Returns true when the back press closed the keyboard or panel, so the caller should not
     * handle it further.
     */
    public boolean onBackKeyDown() {
        boolean processed = false;
        if (isShowSoftKeyBoard || mFacePanel.getVisibility() == VISIBLE) {
            hideAll();
            processed = true;
        }
        return processed;
    }

    public boolean isEditContent() {
        return isEditContent;
    }

    /**
     * Closes the keyboard or panel before the bar is discarded.
     */
    public void release() {
        hideAll();
    }

    public void setPublishInputBarListener(PublishInputBarListener publishInputBarListener) {
        mPublishInputBarListener = publishInputBarListener;
    }

    /**
     * Gets true when keyboard or panel input opens and false when it closes, in alternation.
     */
    public interface PublishInputBarListener {

        void onInputShowStatusChange(boolean show);

    }
}
