/*
 * Shows the logged-in account's age, computed from its stored birthday timestamp, and lets the
 * user pick a new date in a day-picker popup anchored to the title bar. onSafeCreate splits the
 * birthday into year, month and day fields. Each pick overwrites those fields, rebuilds the date
 * text, reparses it into mAgeTime and redraws the age label. onSafePostCreate draws the label once
 * after creation, and both title-bar buttons close the screen.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/*
 *   设置饲养宠物年份
 * */
public class EditFeedPetYearsActivity extends PetstarActivity {
    /**
     * Kept as a field because the picker popup uses it as its anchor view.
     */
    private TitleBar mTitleBar;

    private LinearLayout mAgeLayoutView;
    private TextView mAgeView;
    private boolean mClickedAgeCheckBox;
    /**
     * Birthday in epoch milliseconds; it is the only value refreshAccountInfo reads.
     */
    private long mAgeTime;
    private String mBirthdayStr;
    /**
     * Date parts preselected when the picker opens; they are seeded from the stored birthday and
     * replaced by each pick.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;
    private boolean mIsChoiceAge;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditFeedPetYearsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_feed_pet_years);
        mAgeLayoutView = (LinearLayout) findViewById(R.id.age_layout);
        mAgeView = (TextView) findViewById(R.id.age);
        initTitleBar();
        setListener();
        Account account = getLoginAccount();
        account.getOpenAge();
        mAgeTime = account.getBirthday();
        mCurrentYear = TimeUtils.getYear(mAgeTime);
        mCurrentMonth = TimeUtils.getMonth(mAgeTime);
        mCurrentDay = TimeUtils.getDay(mAgeTime);
        // Built without zero padding, so year 2020, month 3 and day 7 give "2020-3-7".
        mBirthdayStr = mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay;
    }

    private void setListener() {
        mAgeLayoutView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // A new popup, titled with pet_text_873, is built on every tap.
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow pickerView, int year, int month, int day) {
                        mIsChoiceAge = true;
                        mCurrentYear = year;
                        mCurrentMonth = month;
                        mCurrentDay = day;
                        try {
                            mBirthdayStr = mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay;
                            // SimpleDateFormat accepts numeric fields with fewer digits than the
                            // pattern, so "2020-3-7" parses to midnight of that date in the
                            // default time zone. If a ParseException is thrown, mAgeTime and the
                            // label keep their old values, while the date parts already hold the
                            // new pick.
                            mAgeTime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(mBirthdayStr).getTime();
                            refreshAccountInfo();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The current parts preselect the picker, so reopening it starts from the last
                // pick.
                choiceDayWindow.show(mTitleBar, mCurrentYear, mCurrentMonth, mCurrentDay);
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Runs after onSafeCreate has set the views and mAgeTime, so the first label comes from
        // the stored birthday.
        refreshAccountInfo();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_874));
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

    private void save() {
        finish();
    }

    private void refreshAccountInfo() {
        // An age of zero or less blanks the label; any positive age fills the pet_text_812 format.
        int age = PetTimeUtils.getUserAge(mAgeTime);
        if (age <= 0) {
            mAgeView.setText("");
        } else {
            mAgeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812), age));
        }
    }
}
