/*
 * Lets the signed-in user pick a birthday and switch whether their age is shown, then sends both
 * to the server. onSafeCreate fills the fields from the account, the picker and switch listeners
 * change them and set change flags, and refreshAccountInfo redraws the switch and age text from
 * them. The save button sends an update only when a flag is set, follows a successful update with
 * a horoscope update, and closes the screen without waiting for the reply. The date fields,
 * mBirthdayStr and mAgeTime must change together, because the picker, the request and the age
 * display each read a different one.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class EditAgeActivity extends PetstarActivity {

	private LinearLayout mAgeLayoutView;
	/**
	 * Visibility code sent to the server: 1 when the switch is on, 2 when off; refreshAccountInfo
	 * treats any value but 2 as on.
	 */
	private int mOpenAge;
	private SwitchButton mAgeCheckBox;
	private TextView mAgeView;
	/**
	 * Birthday in epoch milliseconds; 0 means the account has none.
	 */
	private long mAgeTime;
	/**
	 * Unpadded date text sent by updateAge, e.g. 1990-3-5.
	 */
	private String mBirthdayStr;
	private int mCurrentYear;
	private int mCurrentMonth;
	private int mCurrentDay;
	/**
	 * Set once a date is picked; with mClickedAgeCheckBox it decides whether save sends a request.
	 */
	private boolean mIsChoiceAge;
	private boolean mClickedAgeCheckBox;
	
	public static void launch(Activity context) {
		if (context != null) {
			Intent intent = new Intent(context, EditAgeActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Reads the account once; views and listeners are set up first so later refreshes have views
	 * to write to.
	 */
	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_age);
		mAgeLayoutView = (LinearLayout) findViewById(R.id.age_layout);
		mAgeCheckBox = (SwitchButton) findViewById(R.id.age_checkbox);
		mAgeView = (TextView) findViewById(R.id.age);
		initTitleBar();
		setListener();
		
		Account account = getLoginAccount();
		mOpenAge = account.getOpenAge();
		mAgeTime = account.getBirthday();
		// With no stored birthday the picker opens on today's date, but mAgeTime stays 0 until the
		// user picks one.
		if (mAgeTime == 0) {
			mCurrentYear = TimeUtils.getYear(System.currentTimeMillis());
			mCurrentMonth = TimeUtils.getMonth(System.currentTimeMillis());
			mCurrentDay = TimeUtils.getDay(System.currentTimeMillis());
		} else {
			mCurrentYear = TimeUtils.getYear(mAgeTime);
			mCurrentMonth = TimeUtils.getMonth(mAgeTime);
			mCurrentDay = TimeUtils.getDay(mAgeTime);
		}
		
		// Built even when nothing is picked, so a switch-only change resends the current birthday
		// unchanged.
		mBirthdayStr = mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay;
	}

	private void setListener() {

        mAgeLayoutView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                //底部弹出显示日期选择器
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(EditAgeActivity.this.getActivity(), PetStringUtil.getString(R.string.pet_text_873));

                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
						mIsChoiceAge = true;
                        mCurrentYear = year;
                        mCurrentMonth = month;
                        mCurrentDay = day;
                        try {
							mBirthdayStr = mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay;
							// Keeps mAgeTime in step with the picked date so refreshAccountInfo
							// shows the new age; if parsing fails, the fields are already updated
							// but mAgeTime and the display keep their old values.
							mAgeTime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(mBirthdayStr).getTime();
							refreshAccountInfo();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Opens the picker on the last chosen or loaded date.
                choiceDayWindow.show(EditAgeActivity.this.findViewById(R.id.root_layout), mCurrentYear, mCurrentMonth, mCurrentDay);
            }
        });

        mAgeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Marks the visibility as changed, so save sends it even when no date was picked.
				mClickedAgeCheckBox = true;
                if (isChecked) {
                    mOpenAge = 1;
                } else {
                    mOpenAge = 2;
                }
				refreshAccountInfo();
            }
        });
	}

	@Override
	protected void onSafePostCreate() {
		super.onSafePostCreate();
		// Draws the switch and age once the loaded values are in the fields.
		refreshAccountInfo();
	}

	private void initTitleBar() {
		TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setLeftViewIsBack();
		mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1406));
		mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
		mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				save();
			}
		});
		mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
					finish();
			}
		});
	}

	/**
	 * A user with no stored birthday must pick one before saving; otherwise unchanged input just
	 * closes the screen with no request.
	 */
	private void save() {
		//如果输入生日为空，并且服务器返回也为空。进行提示
		if (getLoginAccount().getBirthday() == 0
				&& !mIsChoiceAge) {
			ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_469));
		} else {
			if (mIsChoiceAge || mClickedAgeCheckBox) {
				UserController.getInstance().updateAge(getLoginAccount(), mBirthdayStr, mOpenAge, new Listener<Boolean>() {
					@Override
					public void onNext(Controller controller, Boolean result) {
						super.onNext(controller, result);

                        //更新星座
						if(mCurrentMonth > 0 && mCurrentDay > 0) {
							UserController.getInstance().updateHoroscope(getLoginAccount(), PetTimeUtils.getHoroscope(mCurrentMonth, mCurrentDay),null);
						}
					}

					@Override
					public void onError(Controller controller, ClientException error) {
						super.onError(controller, error);
						ToastUtils.show(EditAgeActivity.this.getContext(), error.getDetail());
					}
				});
			}

			// Runs right after the request starts, so its callbacks fire after the screen is
			// closing.
			finish();
		}
	}

	private void refreshAccountInfo() {
		if (mOpenAge == 2) {
			mAgeCheckBox.setChecked(false);
		} else {
			mAgeCheckBox.setChecked(true);
		}

		// Age comes from mAgeTime, not the date fields, so a date picked with no stored birthday
		// shows an age only after parsing succeeds.
		int age = PetTimeUtils.getUserAge(mAgeTime);
		// A zero or negative age shows an empty label instead of a number.
		if (age <= 0) {
			mAgeView.setText("");
		} else {
			mAgeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812),age));
		}
	}
}
