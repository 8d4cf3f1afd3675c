/*
 * A text-entry bar that edits the text of a StickerView, sitting above a panel sized to the soft
 * keyboard. showInput binds a sticker, copies its text into the EditText (or leaves it blank for a
 * placeholder string), then shows the bar, its panel and the keyboard. Done writes the trimmed
 * text back to the sticker; close and Done only hide the keyboard, and the keyboard listener's
 * hide callback then hides the panel and the bar and notifies InputBarListener. The last known
 * keyboard height is kept in SystemPreferencesStore and updated whenever the keyboard reports a
 * different positive height.
 */
package callara.client.android.petstar.ui.media.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.singlefinger.StickerView;
import callara.client.android.utils.KeyBoardUtils;

public class InputBarView extends LinearLayout {
    private EditText mInputView;
    /**
     * The sticker being edited; set by showInput and cleared by release.
     */
    private StickerView mStickerView;
    private FrameLayout mPanelLayout;
    private InputBarListener mInputBarListener;

    public InputBarView(Context context) {
        super(context);
        init();
    }

    public InputBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.input_bar_view, this);
        ImageView mCloseBtn = (ImageView) findViewById(R.id.close);
        ImageView mClearBtn = (ImageView) findViewById(R.id.clear);
        ImageView mDoneBtn = (ImageView) findViewById(R.id.done);

        mInputView = (EditText) findViewById(R.id.input);
        mPanelLayout = (FrameLayout) findViewById(R.id.input_bar_panel_layout);
        // The panel starts hidden, with its height taken from the stored keyboard height so that
        // it can take up about the keyboard's space when it is first shown.
        mPanelLayout.setVisibility(View.GONE);
        int pannelHeight = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext());
        ViewGroup.LayoutParams params = mPanelLayout.getLayoutParams();
        params.height = pannelHeight;
        mPanelLayout.setLayoutParams(params);

        mCloseBtn.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                hideAll();
            }
        });

        mClearBtn.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Clear only empties the field; the sticker keeps its text until Done is tapped.
                mInputView.setText("");
            }
        });

        mDoneBtn.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mStickerView != null) {
                    mStickerView.setText(mInputView.getText().toString().trim());
                }
                // Hides only the keyboard; the bar and panel disappear later in onKeyBoardHide.
                hideAll();
            }
        });

        listenKeyBoard();
    }

    public void hideAll() {
        KeyBoardUtils.hideSoftInput(getContext(), mInputView);
    }

    public void showInput(StickerView view) {
        mStickerView = view;
        // When the sticker or its text is null, the field keeps whatever text it had from the
        // previous edit.
        if (mStickerView != null && mStickerView.getText() != null) {
            String text = mStickerView.getText().toString();
            // A sticker that still shows the string pet_text_1100 opens with an empty field
            // instead of that text.
            if (!PetStringUtil.getString(R.string.pet_text_1100).equals(text)) {
                mInputView.setText(text);
            } else {
                mInputView.setText("");
            }
        }
        setVisibility(View.VISIBLE);
        mPanelLayout.setVisibility(View.VISIBLE);
        mInputView.setFocusable(true);
        mInputView.requestFocus();
        KeyBoardUtils.showSoftInput(getContext(), mInputView);
    }

    private void listenKeyBoard() {
        KeyBoardUtils.listenKeyBoard(mPanelLayout, new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                // Saves and resizes only for a new positive height, so a stored 0 and a reported
                // 720 save 720 and resize the panel, while a report of 0 is ignored. The listener
                // is notified on every show either way.
                if (SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext()) != height && height > 0) {
                    SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
                    mPanelLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                }

                if (mInputBarListener != null) {
                    mInputBarListener.onShowInputMethod();
                }
            }

            @Override
            public void onKeyBoardHide() {
                // A hidden keyboard closes both the panel and the whole bar.
                mPanelLayout.setVisibility(View.GONE);
                setVisibility(View.GONE);
                if (mInputBarListener != null) {
                    mInputBarListener.onHideInputMethod();
                }
            }
        });
    }

    private void clearKeyBoardListener() {
        KeyBoardUtils.clearKeyBoardListener(mPanelLayout);
    }

    /**
     * Clears the references and the keyboard listener, then hides the keyboard.
     */
    public void release() {
        mStickerView = null;
        mInputBarListener = null;
        clearKeyBoardListener();
        hideAll();
    }

    public void setInputBarListener(InputBarListener listener) {
        mInputBarListener = listener;
    }

    public interface InputBarListener {
        void onShowInputMethod();

        void onHideInputMethod();
    }
}
