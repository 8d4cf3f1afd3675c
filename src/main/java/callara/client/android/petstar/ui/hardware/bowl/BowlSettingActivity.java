/*
 * Edits the account's bowl settings: an abnormal-alert switch, a connection switch and a
 * gram/pound unit choice, all sent to BowlController as one three-bit integer. loadData fills the
 * screen through refreshSettingUI, first from the cached value and then from the network value.
 * refreshSettingUI also reveals the about and buy rows when their URLs are present. Every user
 * change packs all three choices in commitSetting and sends them at once. If sending fails, the
 * error is shown and loadData runs again to refill the screen.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BowlSettingBean;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class BowlSettingActivity extends PetstarActivity {

    private SwitchButton mAbnormalCheckbox;
    private SwitchButton mConnectCheckbox;
    private ImageView mUnitGramView;
    private ImageView mUnitPoundView;
    private View mBoughtBowlLayout;
    private View mAboutBowlLayout;
    /**
     * Unit choice is kept here rather than read from a view: true means grams, which is shown as
     * selected until a loaded setting says otherwise.
     */
    private boolean mCheckUnitGram = true;

    public static void launch(Activity from) {
        Intent i = new Intent(from, BowlSettingActivity.class);
        from.startActivity(i);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_bowl_setting);
        initTitleBar();
        initView();
    }

    private void initView() {
        mAbnormalCheckbox = (SwitchButton)findViewById(R.id.abnormal_checkbox);
        mConnectCheckbox = (SwitchButton)findViewById(R.id.connect_checkbox);
        mUnitGramView = (ImageView)findViewById(R.id.unit_gram_checkBox);
        mUnitPoundView = (ImageView)findViewById(R.id.unit_pound_checkbox);
        TextView mUnitGramTextView = (TextView) findViewById(R.id.unit_gram_label);
        TextView mUnitPoundTextView = (TextView) findViewById(R.id.unit_pound_label);
        mBoughtBowlLayout = findViewById(R.id.bought_bowl_layout);
        mAboutBowlLayout = findViewById(R.id.about_bowl_layout);

        refreshUnitCheckBox();

        // The label and the radio image of a unit share one listener, so tapping either selects
        // that unit, redraws both radios and sends the whole setting.
        OnNotFastClickListener checkUnitGramListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                mCheckUnitGram = true;
                refreshUnitCheckBox();
                commitSetting();
            }
        };
        OnNotFastClickListener checkUnitPoundListener = new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                mCheckUnitGram = false;
                refreshUnitCheckBox();
                commitSetting();
            }
        };
        mUnitGramTextView.setOnClickListener(checkUnitGramListener);
        mUnitGramView.setOnClickListener(checkUnitGramListener);
        mUnitPoundTextView.setOnClickListener(checkUnitPoundListener);
        mUnitPoundView.setOnClickListener(checkUnitPoundListener);

        // 监听switchBox的状态
        mAbnormalCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                commitSetting();
            }
        });

        // Like the abnormal switch, any change of the connection switch resends all three
        // settings, not just this one.
        mConnectCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                commitSetting();
            }
        });
    }

    /**
     * Keeps exactly one of the two radio images checked, derived from mCheckUnitGram.
     */
    private void refreshUnitCheckBox() {
        mUnitGramView.setImageResource(mCheckUnitGram ? R.drawable.radio_check : R.drawable.radio_un_check);
        mUnitPoundView.setImageResource(!mCheckUnitGram ? R.drawable.radio_check : R.drawable.radio_un_check);
    }

    private void initTitleBar() {
        TitleBar mTitle = (TitleBar) findViewById(R.id.titleBar);
        mTitle.setLeftViewIsBack();
        mTitle.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
        mTitle.setTitleView(getString(R.string.pet_text_588));
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        loadData();
    }

    /**
     * Cache and network results both go to refreshSettingUI, so the screen can redraw twice; an
     * error only shows a toast and leaves the current state.
     */
    public void loadData() {
        BowlController.getInstance().getSetting(getLoginAccount(), new Listener<BowlSettingBean>() {
            @Override
            public void onCacheComplete(Controller controller, BowlSettingBean result) {
                super.onCacheComplete(controller, result);
                refreshSettingUI(result);
            }

            @Override
            public void onNext(Controller controller, BowlSettingBean result) {
                super.onNext(controller, result);
                refreshSettingUI(result);
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void commitSetting() {
        boolean isAbnormal = mAbnormalCheckbox.isChecked();
        boolean isPram = mCheckUnitGram;
        boolean isConnect = mConnectCheckbox.isChecked();

        // Packs the three choices as binary digits, where 0 means on or grams: abnormal is the
        // high bit, unit the middle bit and connection the low bit. Example: abnormal on, pounds
        // and connection off give "011", which parses in base 2 to 3.
        int value = Integer.valueOf((isAbnormal ? 0 : 1) + ""
                + (isPram ? 0 : 1) + ""
                + (isConnect ? 0 : 1), 2);
        BowlController.getInstance().setSetting(getLoginAccount(), value, commitListener());
    }

    /**
     * Listener for setSetting that reacts only to failure: it shows the error detail and calls
     * loadData, so the switches and radios go back to a loaded state.
     */
    private <T> Listener<T> commitListener() {
        return new Listener<T>() {
            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
                loadData();
            }
        };
    }

    private void refreshSettingUI(BowlSettingBean bowlSettingBean) {
        // Decodes the value packed by commitSetting. The binary string is left-padded with zeros
        // to three characters, and characters 0, 1 and 2 are read as abnormal, unit and
        // connection, where '0' means on or grams. Example: value 1 becomes "1", then "001",
        // giving abnormal on, grams and connection off. A value needing more than three digits is
        // read from its first three characters.
        String binaryValue = Integer.toBinaryString(bowlSettingBean.value);

        StringBuilder preZero = new StringBuilder();
        for (int i = binaryValue.length(); i < 3; i++) {
            preZero.append("0");
        }
        binaryValue = preZero.append(binaryValue).toString();

        boolean isAbnormal = binaryValue.charAt(0) == '0';
        boolean isPram = binaryValue.length() <= 1 || binaryValue.charAt(1) == '0';
        boolean isConnect = binaryValue.length() <= 2 || binaryValue.charAt(2) == '0';

        mAbnormalCheckbox.setChecked(isAbnormal, false);
        mConnectCheckbox.setChecked(isConnect, false);
        // The unit is assigned and redrawn directly, without commitSetting, so loading a setting
        // does not send it back.
        mCheckUnitGram = isPram;
        refreshUnitCheckBox();

        // Each link row is only made visible here and never hidden, so a later load without the
        // URL leaves a row shown earlier in place; the click handler opens the URL from the latest
        // load that had one.
        if (!TextUtils.isEmpty(bowlSettingBean.aboutUrl)) {
            mAboutBowlLayout.setVisibility(View.VISIBLE);
            mAboutBowlLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    PublicWebViewActivity.launch(getActivity(), bowlSettingBean.aboutUrl, PetStringUtil.getString(R.string.pet_text_2010));
                }
            });
        }

        if (!TextUtils.isEmpty(bowlSettingBean.buyUrl)) {
            mBoughtBowlLayout.setVisibility(View.VISIBLE);
            mBoughtBowlLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    PublicWebViewActivity.launch(getActivity(), bowlSettingBean.buyUrl, PetStringUtil.getString(R.string.pet_text_2009));
                }
            });
        }
    }
}
