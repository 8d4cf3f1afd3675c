/*
 * Lets the user edit a note for another user. The screen is started for a result with a user id
 * and a UserBean. If the id is not positive it closes at once. Otherwise it shows a length-limited
 * edit field, a clear button and a counter, and fills the field from the bean after creation. The
 * title bar's right action writes the trimmed text into the bean, sends it through UserController,
 * returns it in the result intent and closes straight away. A successful reply later posts a
 * UserNoteEvent with the updated bean.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NoteBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;

public class UserNoteSettingActivity extends PetstarActivity {
	
	/**
	 * Extra key under which save returns the trimmed note in the result intent.
	 */
	public static final String RESULT_NOTE = "note";
	
	private UserBean mUserBean;
	private EditText mEditView;
	private ImageView mClearView;
	private TextView mCountView;
	
	/**
	 * Uses request code 0. The user travels as a Serializable extra, and the id is only checked in
	 * onSafeCreate.
	 */
	public static void launch(Activity from, long userId, UserBean user) {
		from.startActivityForResult(new Intent(from, UserNoteSettingActivity.class)
		.putExtra("userId", userId)
		.putExtra("user", user), 0);
	}
	
	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		mUserBean = (UserBean)getIntent().getSerializableExtra("user");
		// An absent id reads as -1, so a launch without it closes immediately. In that case no
		// view is inflated or looked up.
		if(getIntent().getLongExtra("userId", -1L) <= 0L){
			this.finish();
		}else {
			setContentView(R.layout.activity_user_note_setting);

			mEditView = (EditText)findViewById(R.id.edit);
			mClearView = (ImageView)findViewById(R.id.clear);
			mCountView = (TextView)findViewById(R.id.count);
			// The callback decides the clear button's visibility and the counter text from the
			// count and maximum that EditTextUtil passes in. The counter is their difference
			// halved with long integer division, shown over a fixed 16.
			EditTextUtil.autoLimitLength(mEditView, 32, new EditTextUtil.OnLimitLengthListener() {
				@Override
				public void limit(long count, long maxLength) {
					if (count == maxLength) {
						mClearView.setVisibility(View.GONE);
					} else {
						mClearView.setVisibility(View.VISIBLE);
					}
					mCountView.setText((count - maxLength)/2 + "/" + 16);
				}
			});
			mClearView.setOnClickListener(new OnClickListener(){
				@Override
				public void onSafeClick(View v) {
					mEditView.setText("");
				}
			});
			initTitleBar();
		}
	}

	@Override
	protected void onSafePostCreate() {
		super.onSafePostCreate();
		// Runs after creation so the note is set into views that onSafeCreate has already found.
		initData();
	}
	
	private void initData() {
		// With no bean the field stays empty and the clear button keeps its layout visibility.
		if (mUserBean != null) {
			String note = mUserBean.note;
			if (!TextUtils.isEmpty(note)) {
				mEditView.setText(note);
				// Puts the caret after the existing note so typing appends to it.
				mEditView.setSelection(note.length());
				mClearView.setVisibility(View.VISIBLE);
			}else {
				mClearView.setVisibility(View.GONE);
			}
		}
	}
	
	private void initTitleBar() {
		TitleBar mTitleBar = (TitleBar)findViewById(R.id.titleBar);
		mTitleBar.setLeftViewIsBack();
		mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_235));
		mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
		mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				finish();
			}
		});
		mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				save();
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		// The edit view is null when onSafeCreate finished early, so the keyboard is hidden only
		// if the field exists.
		if (mEditView != null) {
			KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
		}
	}
	
	public void save() {
		// Does nothing without a bean, so the screen then stays open.
		if (mUserBean != null) {
			final String note = mEditView.getText().toString().trim();
			// The bean is updated before the request, so the check in onNext sees the new trimmed
			// note and not the old one. After an error the bean still holds the new value.
			mUserBean.note = note;
			UserController.getInstance().updateUserNote(getLoginAccount(), mUserBean, 
					note,
					new Listener<NoteBean>() {

				@Override
				public void onNext(Controller controller, NoteBean result) {
					super.onNext(controller, result);
					// A non-empty note also becomes the nickName. For example, saving "Buddy" sets
					// both fields to "Buddy". Saving an empty note takes nickName from the server
					// result instead.
					if (!TextUtils.isEmpty(mUserBean.note)) {
						mUserBean.nickName = note;
						mUserBean.note = note;
					} else {
						mUserBean.nickName = result.nickName;
						mUserBean.note = note;
					}
					// The event carries this same bean instance with both fields already updated.
					EventBusUtil.getInstance().getCommonEventBus().post(new UserNoteEvent(mUserBean));
				}

				@Override
				public void onError(Controller controller, ClientException error) {
					super.onError(controller, error);
					ToastUtils.show(getContext(), error.getDetail());
				}
			});

			// The result and finish run right after the request is issued, so the caller gets the
			// note whatever the server later replies.
			Intent intent = new Intent();
			intent.putExtra(RESULT_NOTE, note);
			setResult(UserInfoSettingActivity.RESULT_DEFAULT, intent);
			finish();
		}
	}
}
