/*
 * A dialog for entering a note. show(String) opens it with text already filled in. The OK button
 * closes it and passes the typed text to the OnNoteListener; cancel just closes it. The dialog
 * can't be closed by touching outside it, and it asks for the soft keyboard when shown.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import callara.client.android.library.bean.PetEventBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

public class TallyNoteDialog extends Dialog {
    private EditText mNoteEdit;
    private OnNoteListener mOnNoteListener;
    public List<PetEventBean> mPetEvents = new ArrayList<>();

    public TallyNoteDialog(Context context) {
        super(context);
    }

    public TallyNoteDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TallyNoteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the two buttons, or back, close the dialog.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.tally_note_dialog);
        // Asks for the soft keyboard as soon as the window appears, so the user can type at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initView();
    }

    public void setOnNoteListener(OnNoteListener listener) {
        mOnNoteListener = listener;
    }

    private void initView() {
        View mCancelView = findViewById(R.id.cancel);
        View mEnterView = findViewById(R.id.ok);

        mNoteEdit = (EditText) findViewById(R.id.tally_note_edit);
        mNoteEdit.setCursorVisible(true);

        mEnterView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The dialog is dismissed before the callback runs. The listener gets the text as
                // typed, which can be an empty string, and nothing is sent when no listener is
                // set.
                dismiss();
                if (mOnNoteListener != null) {
                    mOnNoteListener.onNoteSave(mNoteEdit.getText().toString());
                }
            }
        });

        mCancelView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
    }

    /**
     * super.show() must come first: Dialog runs onCreate on its first show, and that is where
     * mNoteEdit is assigned. Calling setText before then would find the field null.
     */
    public void show(String note) {
        super.show();
        mNoteEdit.setText(note);
        // The cursor goes to the end of any existing note; an empty or null note leaves the
        // selection alone.
        if (!TextUtils.isEmpty(note)) {
            mNoteEdit.setSelection(note.length());
        }
    }

    /**
     * Called once per OK click with the full text of the edit field.
     */
    public interface OnNoteListener {
        void onNoteSave(String note);
    }
}
