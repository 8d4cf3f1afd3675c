/*
 * A comment input row (text field, emoji button, send button) with an emoji FacePanel added below
 * it. The panel is sized to the last saved keyboard height, so switching between keyboard and
 * emoji panel keeps the row in place. isShowSoftKeyBoard tracks whether the keyboard is believed
 * to be up. isLastInputShowStatus records what the listener was last told, so only changes are
 * reported through onInputShowStatusChange. init sets the listener and may restore an unsent
 * draft, and listenKeyBoard, which needs an Activity context, connects keyboard show and hide.
 * Sending trims the text, clears the draft, hands the text to the listener and hides everything.
 */
package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.petstar.ui.message.bar.FacePanel;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

/**
 * 消息和评论的输入框
 */
public class CommentInputBar extends LinearLayout {

    /**
     * Set in onKeyBoardShow; cleared on keyboard hide or when the emoji button replaces the
     * keyboard with the panel.
     */
    private boolean isShowSoftKeyBoard;

    private EditText mInputMessageEditText;
    private CommentInputBarChangeListener mCommentInputBarChangeListener;
    private FacePanel mFacePanel;
    private ImageView mFaceBtn;
    /**
     * Prevents telling the listener "shown" or "hidden" twice in a row.
     */
    private boolean isLastInputShowStatus;
    private TextView mDoneButton;
    /**
     * Draft text and the save key it belongs to, both captured when the input hides.
     */
    private String mLastImputMessageString;
    private String mLastSaveLastStringKey;

    /**
     * getSaveKey names the target a draft belongs to; it is read when input hides and again in
     * init to decide whether to restore.
     */
    public interface CommentInputBarChangeListener {
        void onInputMessage(CharSequence content);
        void onInputShowStatusChange(boolean isShow);
        String getSaveKey();
    }

    public CommentInputBar(Context context) {
        super(context);
        initView();
    }

    public CommentInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommentInputBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_comment, this);

        //初始化facepanel
        int width = ScreenUtils.getScreenWidth(getContext());
        // Starts from the stored keyboard height; onKeyBoardShow resizes the panel to the real
        // height later.
        int height = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());
        mFacePanel = new FacePanel(getContext(), width, height, false);
        mFacePanel.setVisibility(GONE);
        mFacePanel.setOnIconFaceItemClickedListener(new IconFacePageView.OnIconFaceListener() {
            @Override
            public void onIconFaceBackspaceClicked() {
                IconFacePageView.backspace(mInputMessageEditText);
            }

            @Override
            public void onIconFaceClicked(IconFaceItem iconFaceItem) {
                IconFacePageView.input(mInputMessageEditText, iconFaceItem);
            }
        });
        // Added after the inflated row in a vertical LinearLayout, so the panel sits below the
        // input row.
        addView(mFacePanel);
        ViewGroup.LayoutParams panelParams = mFacePanel.getLayoutParams();
        panelParams.height = height;
        mFacePanel.setLayoutParams(panelParams);
        mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);

        mDoneButton = (TextView) findViewById(R.id.done_input_text);
        // Disabled until the text watcher sees non-blank text.
        mDoneButton.setEnabled(false);
        mDoneButton.setOnClickListener(mOnClickListener);
        mDoneButton.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());

        //表情功能
        mFaceBtn = (ImageView) findViewById(R.id.face_btn);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        mFaceBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mFaceBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Keyboard is up: show the panel, then hide the keyboard. The flag is cleared
                // first, so the coming keyboard-hide callback leaves the panel up. No status
                // change is sent, since the input stays shown.
                if(isShowSoftKeyBoard){
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                    mFacePanel.setVisibility(VISIBLE);
                    isShowSoftKeyBoard = false;
                    KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);

                }else{
                    // Panel showing without keyboard: clicking the text field runs the
                    // message_edit case, which brings the keyboard back.
                    if(mFacePanel.getVisibility() == VISIBLE){
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        mInputMessageEditText.performClick();
                    }else{
                        // Nothing showing: open the panel alone and report "shown" if the listener
                        // still thinks input is hidden.
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                        mFacePanel.setVisibility(VISIBLE);
                        if(!isLastInputShowStatus){
                            isLastInputShowStatus = true;
                            LogUtils.d("demo", "onShowInputMethod");
                            onInputShowStatusChange(true);
                        }
                    }
                }
            }
        });

        mInputMessageEditText = (PetstarEditText) findViewById(R.id.message_edit);
        mInputMessageEditText.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mInputMessageEditText.setOnClickListener(mOnClickListener);

        mInputMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so "  " keeps the send button disabled.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    mDoneButton.setBackgroundResource(R.drawable.corners_bar_comment_sendbutton_background_while);
                    mDoneButton.setTextColor(Color.parseColor("#666666"));
                    mDoneButton.setEnabled(false);
                } else {
                    mDoneButton.setBackgroundResource(R.drawable.corners_bar_comment_sendbutton_background_orange);
                    mDoneButton.setTextColor(Color.parseColor("#ffffff"));
                    mDoneButton.setEnabled(true);
                }

            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes touches that reach the bar itself so they do not fall through to views behind
        // it.
        return true;
    }

    public void listenKeyBoard(){

        // The context is cast to Activity, so this throws for any other context.
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(final int height) {
                // Resizes the panel to the real keyboard height so a later switch to emoji covers
                // the same area.
                ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
                params.height = height;
                mFacePanel.setLayoutParams(params);
                mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);
                if(!isLastInputShowStatus){
                    isLastInputShowStatus = true;
                    LogUtils.d("demo", "onShowInputMethod");
                    onInputShowStatusChange(true);
                }

                // INVISIBLE rather than GONE keeps the panel's space reserved under the keyboard
                // after the 200 ms delay.
                if(mFacePanel.getVisibility() == VISIBLE){
                    //表情面板正在显示时，延时隐藏
                    mFacePanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFacePanel.setVisibility(View.INVISIBLE);
                        }
                    }, 200);
                }

                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                isShowSoftKeyBoard=true;
                // Saved so later instances size the panel correctly in initView.
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);


            }

            @Override
            public void onKeyBoardHide() {
                // Skipped when the emoji button already cleared the flag, so switching to the
                // panel does not hide it.
                if(isShowSoftKeyBoard){
                    mFacePanel.setVisibility(GONE);
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    if(isLastInputShowStatus){
                        isLastInputShowStatus = false;
                        if(mCommentInputBarChangeListener != null){
                            LogUtils.d("demo", "onHideInputMethod");
                            onInputShowStatusChange(false);
                        }
                    }
                    isShowSoftKeyBoard=false;
                }
            }
        });
    }


    public void setMaxLength(int maxLength) {
        // Clears any earlier length limit before applying the new one.
        EditTextUtil.clearLimitLengthListener(mInputMessageEditText);
        EditTextUtil.autoLimitLength(mInputMessageEditText, maxLength, false);
    }

    public void requestInputFocus() {
        if (mInputMessageEditText != null) {
            mInputMessageEditText.setFocusable(true);
            mInputMessageEditText.requestFocus();
        }
    }

    public void showInputKeyBoard(){
        // Goes through the message_edit click handling, which shows the keyboard.
        mInputMessageEditText.performClick();
    }

    public void hideAll(){
        // With the keyboard up, the keyboard-hide callback reports the status change, and the
        // panel is made GONE after 200 ms. Otherwise everything is hidden and reported here
        // directly.
        if(isShowSoftKeyBoard){
            KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFacePanel.setVisibility(GONE);
                }
            }, 200);
        }else{
            mFacePanel.setVisibility(GONE);
            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
            if(isLastInputShowStatus){
                isLastInputShowStatus = false;
                LogUtils.d("demo", "onHideInputMethod");
                onInputShowStatusChange(false);
            }
        }


    }

    public boolean onBackKeyDown() {
        // Returns true when the back press closed the keyboard or panel and should be consumed.
        if(isShowSoftKeyBoard||(mFacePanel.getVisibility()==VISIBLE)){
            hideAll();
            return true;
        }
        return false;
    }


    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {

            switch (v.getId()) {
                case R.id.message_edit:{
                    // Turning GONE into INVISIBLE reserves the panel's space before the keyboard
                    // appears; a visible panel stays until onKeyBoardShow hides it.
                    if (mFacePanel.getVisibility() == GONE) {
                        mFacePanel.setVisibility(INVISIBLE);
                    }
                    mInputMessageEditText.setFocusable(true);
                    mInputMessageEditText.requestFocus();
                    KeyBoardUtils.showSoftInput(getContext(), mInputMessageEditText);
                    break;
                }

                case R.id.done_input_text: {
                    // The trimmed text is taken before the field is cleared; the draft is cleared
                    // too, so no sent text is restored later.
                    String msg =  mInputMessageEditText.getText().toString().trim();
                    mInputMessageEditText.setText("");
                    mLastImputMessageString = "";
                    if(mCommentInputBarChangeListener != null){
                        mCommentInputBarChangeListener.onInputMessage(msg);
                    }
                    hideAll();
                    break;
                }
            }
        }
    };

    public void release() {
        // Stops keyboard callbacks before hiding, so hideAll's keyboard hide brings no further
        // callback.
        KeyBoardUtils.clearKeyBoardListener(mInputMessageEditText);
        hideAll();
    }

    /**
     * 需要默认显示的关键字
     * */
    public void init(CommentInputBarChangeListener commentInputBarChangeListener, CharSequence hintText) {
        mCommentInputBarChangeListener = commentInputBarChangeListener;

        // Restores the draft only when the listener exists, its save key is non-empty and equals
        // the key saved with a non-empty draft. Reopening for the same key restores the text with
        // the cursor at the end; any other key clears the field.
        if(mCommentInputBarChangeListener != null && !TextUtils.isEmpty(mCommentInputBarChangeListener.getSaveKey()) && !TextUtils.isEmpty(mLastImputMessageString) && !TextUtils.isEmpty(mLastSaveLastStringKey) && mCommentInputBarChangeListener.getSaveKey().equals(mLastSaveLastStringKey)){
            mInputMessageEditText.setText(mLastImputMessageString);
            mInputMessageEditText.setSelection(mLastImputMessageString.length());
        }else{
            mInputMessageEditText.setText("");
        }
        mInputMessageEditText.setHint(hintText);
    }

    private void onInputShowStatusChange(boolean isShow){
        if(mCommentInputBarChangeListener != null) {
            if(!isShow){
                // The draft is taken only on hide, trimmed, together with the current save key.
                mLastImputMessageString= mInputMessageEditText.getText().toString().trim();
                mLastSaveLastStringKey = mCommentInputBarChangeListener.getSaveKey();
            }
            mCommentInputBarChangeListener.onInputShowStatusChange(isShow);
        }
    }
}
