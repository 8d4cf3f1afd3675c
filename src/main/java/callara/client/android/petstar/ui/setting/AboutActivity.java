/*
 * Builds the About screen: a title bar whose back button closes the activity, a version badge, and
 * five tappable rows. Two rows open web pages in PublicWebViewActivity, one opens the guide, one
 * dials the support number and one starts an email to the support address. The phone and email
 * rows first check that the device can handle the request and show a toast when it cannot.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.guide.GuideActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;

public class AboutActivity extends PetstarActivity {

    private static final String EMAIL = "support@example.com";
    private static final String PHONE_NUM = "02000000000";

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AboutActivity.class));
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_42));
        mTitleBar.setRightViewIsGone();
        // The left title-bar view is set as a back button, and tapping it closes this activity.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitleBar();
        ((RoundLetterView) findViewById(R.id.type)).setTitleText("V 3.2.0");

        // Each row is wired by view id through getUIModule using an OnNotFastClickListener.
        getUIModule().setViewInertOnClickListener(R.id.agreement, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.USER_PROTOCOL_URL, PetStringUtil.getString(R.string.pet_text_1327));
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.welcome, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                GuideActivity.launch(getActivity());
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.phone, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Checks for telephony before building the dial intent. Without telephony the user
                // sees a toast and nothing is launched.
                if (!Helper.isTelephonyEnabled(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1551));
                    return;
                }
                Intent intent = IntentUtils.dialPhone(PHONE_NUM);
                // Even with telephony present, no activity may accept the dial intent, so it is
                // checked before startActivity is called; otherwise a different toast is shown.
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1054));
                }
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.email, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Builds the email intent for the support address, passing empty strings as the
                // other two arguments.
                Intent intent = IntentUtils.sendEmail(EMAIL, "", "");
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    // Wraps the intent in a chooser with a localized title, so the user can pick
                    // which app sends the email.
                    startActivity(Intent.createChooser(intent, PetStringUtil.getString(R.string.pet_text_1049)));
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1196));
                }
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.website, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.ABOUT_WEB, PetStringUtil.getString(R.string.pet_text_1146));
            }
        });
    }
}
