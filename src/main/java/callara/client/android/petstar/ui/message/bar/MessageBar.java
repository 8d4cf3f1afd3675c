/*
 * A chat input bar that switches between typing and voice recording, with a face panel and an
 * attachment panel that take the soft keyboard's place. Button clicks, keyboard show/hide
 * callbacks and panel callbacks all read and update the shared flags isShowSoftKeyBoard,
 * isShowFaceOrAdd and isOpenFaceOrAdd, plus mPanelMode. If a panel is requested while the keyboard
 * is up, the request is recorded and the keyboard is hidden; onKeyBoardHide then shows that panel.
 * Sent text, map faces, voice clips and attachment choices go to the listeners set by the host.
 * The host calls listenKeyBoard to track the keyboard, setAudioRecordView to enable voice, and
 * release on teardown.
 */
package callara.client.android.petstar.ui.message.bar;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.MapFace;
import callara.client.android.library.entity.PetCard;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.map.MapFacePageView;
import callara.client.android.petstar.ui.face.pet.IconFaceItem;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.List;

/**
 * Implements AddPanelListener so that AddPanel choices pass through here and close the panels
 * before being forwarded. As a TextWatcher it swaps the send and voice icons, and as an
 * OnInputVoiceListener it relays recorder callbacks.
 */
public class MessageBar extends LinearLayout implements AddPanel.AddPanelListener, TextWatcher, AudioRecordView.OnInputVoiceListener {

    /**
     * Which panel is shown, or is to be shown once the keyboard hides; onKeyBoardShow sets it back
     * to null.
     */
    private enum PanelMode {
        Face,
        Add;
    }

    /**
     * Text shows the EditText and Voice shows the record button; the bar starts in Text.
     */
    private enum InputMode {
        Text,
        Voice;
    }

    public interface MessageBarListener {
        public void onInputVoice(Uri uri, long recordTime);

        public void onInputMessage(CharSequence message);

        public void onInputMapFace(MapFace mapFace);

        public void onTouchVoiceRecorder();
    }

    private ImageView mFaceBtn;

    private ImageView mAddBtn;

    private EditText mInputMessageEditText;

    private Button mInputVoiceButton;

    private FacePanel mFacePanel;

    private AddPanel mAddPanel;

    /**
     * One button with three icons: voice when the text is empty in text mode, send when it is not,
     * and text while in voice mode. The click handler decides what to do from the trimmed text,
     * not from the icon.
     */
    private ImageView mVoiceOrInputOrSendBtn;

    /**
     * Set only by the keyboard callbacks, so it stays false until listenKeyBoard has been called.
     */
    private boolean isShowSoftKeyBoard;

    /**
     * True while the face or add panel is visible; set by showFaceLayout and showAddLayout,
     * cleared when the panels are hidden or the keyboard appears.
     */
    private boolean isShowFaceOrAdd;

    /**
     * A pending panel request, set when a panel button is pressed while the keyboard is up; each
     * keyboard callback resets it after use.
     */
    private boolean isOpenFaceOrAdd;

    private InputMode mInputMode = InputMode.Text;

    private PanelMode mPanelMode;

    private AudioRecordViewAdapter mAudioRecordViewAdapter;

    private MessageBarListener mMessageBarListener;

    /**
     * Kept apart from mMessageBarListener; it receives AddPanel choices only after hideAll has
     * collapsed the bar.
     */
    private AddPanel.AddPanelListener mAddPanelListener;

    /**
     * Builds a MapFace from the clicked item's package id, item id, name and image and hands it to
     * the host; the click is dropped when no MessageBarListener is set.
     */
    private MapFacePageView.OnMapFaceListener mOnMapFaceListener = new MapFacePageView.OnMapFaceListener() {
        @Override
        public void onMapFaceClicked(FaceSourceBean faceSourceBean, FaceChildBean iconFaceItem) {
            if (mMessageBarListener != null) {
                MapFace mapFace = new MapFace();
                mapFace.mapsId = faceSourceBean.package_id;
                mapFace.picId = iconFaceItem.id;
                mapFace.name = iconFaceItem.name;
                mapFace.attachmentUri = iconFaceItem.image;
                mMessageBarListener.onInputMapFace(mapFace);
            }
        }
    };

    public MessageBar(Context context) {
        super(context);
        initView();
    }

    public MessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MessageBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflates the layout into this bar, then creates both panels in code inside the panel
     * FrameLayout. Their height is the last saved keyboard height, so a panel fills the same space
     * the keyboard does. Both panels start GONE.
     */
    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.message_bar, this);
        setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.page_grey_bg));

        mFaceBtn = (ImageView) findViewById(R.id.face_btn);
        mAddBtn = (ImageView) findViewById(R.id.add_btn);
        mVoiceOrInputOrSendBtn = (ImageView) findViewById(R.id.voice_input_text);
        mInputMessageEditText = (EditText) findViewById(R.id.message_edit);
        mInputVoiceButton = (Button)findViewById(R.id.message_input_voice);
        FrameLayout mPanelLayout = (FrameLayout) findViewById(R.id.message_bar_panel_layout);

        // Every input control gets the same intercepting touch listener.
        mFaceBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mAddBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mVoiceOrInputOrSendBtn.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mInputMessageEditText.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());
        mInputVoiceButton.setOnTouchListener(InterceptUtils.getInterceptAvatarTouchListener());

        int width = ScreenUtils.getScreenWidth(getContext());
        // Uses the keyboard height from the last onKeyBoardShow; later shows resize the face panel
        // to match.
        int height = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());

        mFacePanel = new FacePanel(getContext(), width, height, true);
        mFacePanel.setVisibility(GONE);
        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
        // Icon faces are typed into or deleted from the EditText directly rather than sent; map
        // faces leave through mOnMapFaceListener instead.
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
        mFacePanel.setOnMapFaceItemClickedListener(mOnMapFaceListener);
        mPanelLayout.addView(mFacePanel);
        // The FrameLayout gives the panel default layout params during addView, so they exist here
        // and only the height is overridden.
        ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
        params.height = height;
        mFacePanel.setLayoutParams(params);


        mAddPanel = new AddPanel(getContext());
        mAddPanel.setVisibility(GONE);
        mPanelLayout.addView(mAddPanel);
        params = mFacePanel.getLayoutParams();
        params.height = height;
        mAddPanel.setLayoutParams(params);
        mAddPanel.setListener(this);
    }

    /**
     * Click handling and the text watcher are wired only on attach, so setInputDraft refreshes the
     * send/voice icon itself instead of relying on afterTextChanged.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFaceBtn.setOnClickListener(mOnClickListener);
        mAddBtn.setOnClickListener(mOnClickListener);
        mVoiceOrInputOrSendBtn.setOnClickListener(mOnClickListener);
        mInputMessageEditText.setOnClickListener(mOnClickListener);
        mInputMessageEditText.addTextChangedListener(this);
        mInputVoiceButton.setOnClickListener(mOnClickListener);
    }

    /**
     * A null draft becomes empty text. The cursor is moved to the end, and the icon is recomputed
     * from the new content.
     */
    public void setInputDraft(String draft){
        String s = (draft == null) ? "" : draft;
        mInputMessageEditText.setText(s);
        mInputMessageEditText.setSelection(mInputMessageEditText.getText().length());
        isEmptyContent(mInputMessageEditText.getText().toString());
    }

    /**
     * Returns the text only when ValidationUtils does not treat it as empty content; otherwise it
     * returns "".
     */
    public String getInputDraft(){
        return !ValidationUtils.isEmptyContent(mInputMessageEditText.getText().toString()) ?
                mInputMessageEditText.getText().toString(): "";
    }

    /**
     * Passed straight to the AddPanel, which keeps the conversation target for its own actions.
     */
    public void setTarget(int targetType, long targetId) {
        mAddPanel.setTarget(targetType, targetId);
    }

    /**
     * Casts the context to Activity, so the bar must live in an Activity. The callbacks below keep
     * the panels in step with the keyboard.
     */
    public void listenKeyBoard() {
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot((Activity) getContext()), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                mPanelMode = null;
                // Saved so the next bar built in initView sizes its panels to this height.
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
                ViewGroup.LayoutParams params = mFacePanel.getLayoutParams();
                params.height = height;
                mFacePanel.setLayoutParams(params);
                // Resizes both the layout height and the panel's own content to the new keyboard
                // height.
                mFacePanel.setSize(ScreenUtils.getScreenWidth(getContext()), height);
                // mPanelMode is cleared just above, so neither branch here can match while the
                // keyboard is showing; both panels are then made invisible, keeping the panel
                // area's height without showing beside the keyboard, and the flags below are reset.
                if (isOpenFaceOrAdd) {
                    if (mPanelMode == PanelMode.Face) {
                        mFacePanel.setVisibility(VISIBLE);
                    } else if (mPanelMode == PanelMode.Add) {
                        mAddPanel.setVisibility(VISIBLE);
                    }
                }
                mFacePanel.setVisibility(INVISIBLE);
                mAddPanel.setVisibility(INVISIBLE);
                // The keyboard is for typing, so the face button goes back to its face icon.
                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                isShowSoftKeyBoard = true;
                isShowFaceOrAdd = false;
                isOpenFaceOrAdd = false;
            }

            @Override
            public void onKeyBoardHide() {
                // A pending request shows the chosen panel in the keyboard's place. For example,
                // with the keyboard up, tapping the face button sets isOpenFaceOrAdd true and the
                // mode to Face, hides the keyboard, and arrives here to call showFaceLayout. With
                // no request pending, everything collapses.
                if (isOpenFaceOrAdd) {
                    if (mPanelMode == PanelMode.Face) {
                        showFaceLayout();
                        mAddPanel.setVisibility(GONE);
                    } else if (mPanelMode == PanelMode.Add) {
                        showAddLayout();
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        mFacePanel.setVisibility(GONE);
                    }
                } else {
                    isShowFaceOrAdd = false;
                    mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                    mFacePanel.setVisibility(GONE);
                    mAddPanel.setVisibility(GONE);
                }
                // The request has now been used, so both flags are cleared whichever branch ran.
                isOpenFaceOrAdd = false;
                isShowSoftKeyBoard = false;
            }
        });
    }

    /**
     * Takes the touch stream away from the child views when the detector reports a fling or a
     * mostly vertical scroll. Because onDown returns false, plain taps still reach the buttons.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mGesture.onTouchEvent(ev);
    }

    GestureDetector mGesture = new GestureDetector(getContext(), new GestureListener());

    // Intercepts flings and mostly vertical scrolls so child views don't consume them
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // For example, distanceY 12 and distanceX 5 gives true, so the scroll is intercepted;
            // distanceY 3 and distanceX 8 does not.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

    private void clearKeyBoardListener() {
        KeyBoardUtils.clearKeyBoardListener(mInputMessageEditText);
    }

    /**
     * Uses the library OnClickListener's onSafeClick; all bar buttons share this one handler and
     * branch on the view id.
     */
    private View.OnClickListener mOnClickListener = new callara.client.android.uilibrary.utils.OnClickListener() {

        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.message_edit:
                    // With no panel open, both panels become INVISIBLE, not GONE, so the panel
                    // area keeps its height while the keyboard rises. If a panel is open, it is
                    // left as is until onKeyBoardShow hides it.
                    if (!isShowFaceOrAdd) {
                        mFacePanel.setVisibility(View.INVISIBLE);
                        mAddPanel.setVisibility(View.INVISIBLE);
                    }
                    mInputMessageEditText.setFocusable(true);
                    mInputMessageEditText.requestFocus();
                    KeyBoardUtils.showSoftInput(getContext(), mInputMessageEditText);
                    break;
                case R.id.voice_input_text:
                    // A non-empty trimmed text is sent and the field cleared; for example, "  hi "
                    // sends "hi". Empty text instead toggles between voice and text input.
                    String msg = mInputMessageEditText.getText().toString().trim();
                    if (msg.length() > 0) {
                        // Clearing fires afterTextChanged, which restores the voice icon.
                        mInputMessageEditText.setText("");
                        if (mMessageBarListener != null) {
                            mMessageBarListener.onInputMessage(msg);
                        }
                    } else {
                        hideAll();
                        changeMode();
                    }
                    break;
                case R.id.face_btn:
                    // A second tap while the face panel is open goes back to the keyboard through
                    // the EditText's click branch.
                    if (isShowFaceOrAdd && mPanelMode == PanelMode.Face) {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                        mInputMessageEditText.performClick();
                    } else {
                        mFaceBtn.setImageResource(R.drawable.message_bar_input_text_button);
                        // With the keyboard up, the panel is only requested here and then shown by
                        // onKeyBoardHide once the keyboard is gone.
                        if (isShowSoftKeyBoard) {
                            isOpenFaceOrAdd = true;
                            mPanelMode = PanelMode.Face;
                            KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
                        } else {
                            showFaceLayout();
                            mAddPanel.setVisibility(GONE);
                        }
                        // A panel is only useful next to the EditText, so voice mode is left.
                        changeMode(InputMode.Text);
                    }
                    break;
                case R.id.add_btn:
                    // Mirrors the face branch: a second tap returns to the keyboard, otherwise the
                    // add panel opens now or after the keyboard hides.
                    if (isShowFaceOrAdd && mPanelMode == PanelMode.Add) {
                        mInputMessageEditText.performClick();
                    } else {
                        if (isShowSoftKeyBoard) {
                            isOpenFaceOrAdd = true;
                            mPanelMode = PanelMode.Add;
                            KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
                        } else {
                            showAddLayout();
                            mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                            mFacePanel.setVisibility(GONE);
                        }
                        changeMode(InputMode.Text);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any previous adapter is released first. A null view installs no new adapter.
     */
    public void setAudioRecordView(AudioRecordView audioRecordView, int audioRecordViewSize) {
        if (mAudioRecordViewAdapter != null) {
            mAudioRecordViewAdapter.release();
        }
        if (audioRecordView != null) {
            // The adapter links the bar's voice button to the external record view; init runs only
            // after the view has the adapter and this listener.
            mAudioRecordViewAdapter = new AudioRecordViewAdapter(mInputVoiceButton, audioRecordView, audioRecordViewSize);
            audioRecordView.setAudioRecordViewAdapter(mAudioRecordViewAdapter);
            audioRecordView.setListener(this);
            mAudioRecordViewAdapter.init();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs on every edit and refreshes the send/voice icon.
     */
    @Override
    public void afterTextChanged(Editable s) {
        isEmptyContent(s.toString());
    }

    /**
     * Shows the send icon when ValidationUtils finds content, and the voice icon otherwise.
     */
    private void isEmptyContent(String content){
        if (!ValidationUtils.isEmptyContent(content)) {
            mVoiceOrInputOrSendBtn.setImageResource(R.drawable.message_bar_input_send_button);
        } else {
            mVoiceOrInputOrSendBtn.setImageResource(R.drawable.message_bar_input_voice_button);
        }
    }

    /**
     * The start of a recording reaches the host as onTouchVoiceRecorder.
     */
    @Override
    public void onStartInputVoice() {
        if (mMessageBarListener != null) {
            mMessageBarListener.onTouchVoiceRecorder();
        }
    }

    @Override
    public void onInputVoice(Uri uri, long recordTime) {
        if (mMessageBarListener != null) {
            mMessageBarListener.onInputVoice(uri, recordTime);
        }
    }

    /**
     * Posted to the view's message queue before showing a toast. Only failures that wrap an
     * UnsupportedOperationException show the given info; all others pass silently.
     */
    @Override
    public void onInputVoiceFail(final ClientException e, final String info) {
        post(new Runnable() {
            @Override
            public void run() {
                if(e != null && e.getException() != null && e.getException() instanceof UnsupportedOperationException){
                    ToastUtils.show(getContext(), info);
                }
            }
        });
    }

    @Override
    public void onCancelInputVoice() {

    }

    /**
     * bringToFront puts this panel above the other one in the FrameLayout, then the mode and
     * visible flag are recorded for the click and keyboard logic.
     */
    private void showAddLayout() {
        mAddPanel.bringToFront();
        mAddPanel.setVisibility(VISIBLE);
        mPanelMode = PanelMode.Add;
        isShowFaceOrAdd = true;
    }

    private void showFaceLayout() {
        mFacePanel.bringToFront();
        mFacePanel.setVisibility(VISIBLE);
        mPanelMode = PanelMode.Face;
        isShowFaceOrAdd = true;
    }

    /**
     * Teardown: collapses the bar, releases the AddPanel and the audio adapter, and removes the
     * keyboard listener.
     */
    public void release() {
        hideAll();
        if (mAddPanel != null) {
            mAddPanel.release();
        }
        if (mAudioRecordViewAdapter != null) {
            mAudioRecordViewAdapter.release();
        }
        clearKeyBoardListener();
    }

    /**
     * With the keyboard up, this only asks it to hide, and onKeyBoardHide collapses the panels
     * because no request is pending. Otherwise the panels are hidden directly. Any exception
     * thrown here is discarded.
     */
    public void hideAll() {
        try {
            if (isShowSoftKeyBoard) {
                KeyBoardUtils.hideSoftInput(getContext(), mInputMessageEditText);
            } else {
                isShowFaceOrAdd = false;
                mFaceBtn.setImageResource(R.drawable.message_bar_input_face_button);
                mFacePanel.setVisibility(GONE);
                mAddPanel.setVisibility(GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the back press was used to close a panel, and false so the host can handle
     * it otherwise.
     */
    public boolean onBackKeyDown() {
        boolean isHide = false;
        if (isShowFaceOrAdd) {
            hideAll();
            isHide = true;
        }
        return isHide;
    }

    /**
     * Switching to voice also collapses the keyboard and panels. Switching to text focuses the
     * EditText and clicks it, which opens the keyboard through the click handler.
     */
    private void changeMode() {
        if (mInputMode == InputMode.Text) {
            changeMode(InputMode.Voice);
            hideAll();
        } else {
            changeMode(InputMode.Text);
            mInputMessageEditText.requestFocus();
            mInputMessageEditText.performClick();
        }
    }

    /**
     * In text mode the icon depends on whether the trimmed text is empty. In voice mode it shows
     * the text icon, which leads back to typing.
     */
    private void changeMode(InputMode mode) {
        if (mode == InputMode.Text) {
            if (TextUtils.isEmpty(mInputMessageEditText.getText().toString().trim())) {
                mVoiceOrInputOrSendBtn.setImageResource(R.drawable.message_bar_input_voice_button);
            } else {
                mVoiceOrInputOrSendBtn.setImageResource(R.drawable.message_bar_input_send_button);
            }

            mInputMessageEditText.setVisibility(VISIBLE);
            mInputVoiceButton.setVisibility(GONE);
            mInputMode = InputMode.Text;
        } else {
            mVoiceOrInputOrSendBtn.setImageResource(R.drawable.message_bar_input_text_button);
            mInputMessageEditText.setVisibility(GONE);
            mInputVoiceButton.setVisibility(VISIBLE);
            mInputMode = InputMode.Voice;
        }
    }

    /**
     * Only focuses the field; the keyboard is not opened here.
     */
    public void requestInputFocus(){
        if(mInputMessageEditText != null){
            mInputMessageEditText.requestFocus();
        }
    }

    public void setMessageBarListener(MessageBarListener listener) {
        mMessageBarListener = listener;
    }

    public void setAddPanelListener(AddPanel.AddPanelListener listener) {
        mAddPanelListener = listener;
    }

    /**
     * Picker results from the host are handed down to the AddPanel; these methods do nothing
     * before the panel exists.
     */
    public void onChoicePet(PetBean pet) {
        if (mAddPanel != null) {
            mAddPanel.onChoicePet(pet);
        }
    }

    public void onChoiceImage(Uri photoUri) {
        if (mAddPanel != null) {
            mAddPanel.onChoiceImage(photoUri);
        }
    }

    public void onChoiceImages(List<Uri> photoUris) {
        if (mAddPanel != null) {
            mAddPanel.onChoiceImages(photoUris);
        }
    }

    public void onPickerVideoYuv(String videoYuv){
        if (mAddPanel != null) {
            mAddPanel.onPickerVideoYuv(videoYuv);
        }
    }

    public void onChoiceLocation(Location location) {
        if (mAddPanel != null) {
            mAddPanel.onChoiceLocation(location);
        }
    }

    /**
     * Each AddPanel choice first collapses the bar, then passes to the host's AddPanelListener if
     * one is set.
     */
    @Override
    public void onChoosePictures(Uri... photoUri) {
        hideAll();
        if (mAddPanelListener != null) {
            mAddPanelListener.onChoosePictures(photoUri);
        }
    }

    @Override
    public void onChooseVideo(String videoYuv) {
        hideAll();
        if (mAddPanelListener != null) {
            mAddPanelListener.onChooseVideo(videoYuv);
        }
    }

    @Override
    public void onChooseLocation(Location location) {
        hideAll();
        if (mAddPanelListener != null) {
            mAddPanelListener.onChooseLocation(location);
        }
    }

    @Override
    public void onChoosePetCard(PetCard petCard) {
        hideAll();
        if (mAddPanelListener != null) {
            mAddPanelListener.onChoosePetCard(petCard);
        }
    }

    @Override
    public void onChooseGift() {
        hideAll();
        if (mAddPanelListener != null) {
            mAddPanelListener.onChooseGift();
        }
    }
}
