/*
 * Shows the outcome of a weight test by reading the entered weight and a WeightTestBean from the
 * launching Intent. The result code picks an icon rotation, a message and a text color, and the
 * screen also shows the standard weight range and the suggestion. onSafeCreate finishes right away
 * when the bean is missing, so refreshData runs only with a non-null bean and with every view
 * already bound.
 */
package callara.client.android.petstar.ui.services.tools;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class WeightManagerResultActivity extends PetstarActivity {
    private ImageView mIcon;
    private TextView mResultInfoTextView;
    private TextView mResultInfo2TextView;
    private TextView mStandardInfoTextView;
    private TextView mResultSuggest;
    private TextView mWeightTextView;
    private WeightTestBean mWeightTestBean;
    private float mWeight;
    private TextView mweightFlagTextView;

    /**
     * The "weight" and "result" keys must match the ones read in onSafeCreate, and a null activity
     * is ignored.
     */
    public static void launch(Activity from, float weight, WeightTestBean resultBean) {
        if (from != null) {
            from.startActivity(new Intent(from, WeightManagerResultActivity.class)
                    .putExtra("weight", weight)
                    .putExtra("result", resultBean));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // If the weight extra is missing, the value is -1f and is displayed unchanged.
        mWeight = getIntent().getFloatExtra("weight", -1f);
        mWeightTestBean = (WeightTestBean) getIntent().getSerializableExtra("result");
        // Here the activity finishes before setContentView, so the views stay unbound;
        // initTitleBar and refreshData must stay in the else branch.
        if (mWeightTestBean == null) {
            finish();
        } else {
            setContentView(R.layout.activity_weight_manager_result);
            mIcon = (ImageView) findViewById(R.id.icon);
            mWeightTextView = (TextView) findViewById(R.id.result_weight);
            mweightFlagTextView = (TextView) findViewById(R.id.result_weight_flag);
            mResultInfoTextView = (TextView) findViewById(R.id.result_info);
            mResultInfo2TextView = (TextView) findViewById(R.id.result_info_2);
            mStandardInfoTextView = (TextView) findViewById(R.id.result_info_3);
            mResultSuggest = (TextView) findViewById(R.id.result_suggest);
            initTitleBar();
            refreshData();
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_582));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * testResult selects one of three looks. A result of 3 rotates the icon 150 degrees over 1800
     * ms, 2 rotates it 30 degrees over 500 ms, and any other value rotates it 90 degrees over 900
     * ms. Each animation waits 1000 ms and uses an overshoot interpolator. Results 3 and 2 share
     * one text color for the weight, flag and message, and all other values use a second color.
     */
    private void refreshData() {
        if (mWeightTestBean.testResult == 3) {
            ObjectAnimator rotationXAnimRight = ObjectAnimator.ofFloat(mIcon, "rotation", 0, 150).setDuration(1800);
            rotationXAnimRight.setInterpolator(new OvershootInterpolator());
            rotationXAnimRight.setStartDelay(1000);
            rotationXAnimRight.start();
            mResultInfoTextView.setText(PetStringUtil.getString(R.string.pet_text_578));
            mResultInfo2TextView.setText(PetStringUtil.getString(R.string.pet_text_578));
            mWeightTextView.setTextColor(Color.parseColor("#FFD202"));
            mResultInfoTextView.setTextColor(Color.parseColor("#FFD202"));
            mweightFlagTextView.setTextColor(Color.parseColor("#FFD202"));
        } else if (mWeightTestBean.testResult == 2) {
            ObjectAnimator rotationXAnimRight = ObjectAnimator.ofFloat(mIcon, "rotation", 0, 30).setDuration(500);
            rotationXAnimRight.setInterpolator(new OvershootInterpolator());
            rotationXAnimRight.setStartDelay(1000);
            rotationXAnimRight.start();
            mResultInfoTextView.setText(PetStringUtil.getString(R.string.pet_text_161));
            mResultInfo2TextView.setText(PetStringUtil.getString(R.string.pet_text_161));
            mWeightTextView.setTextColor(Color.parseColor("#FFD202"));
            mResultInfoTextView.setTextColor(Color.parseColor("#FFD202"));
            mweightFlagTextView.setTextColor(Color.parseColor("#FFD202"));
        } else {
            ObjectAnimator rotationXAnimRight = ObjectAnimator.ofFloat(mIcon, "rotation", 0, 90).setDuration(900);
            rotationXAnimRight.setInterpolator(new OvershootInterpolator());
            rotationXAnimRight.setStartDelay(1000);
            rotationXAnimRight.start();
            mResultInfoTextView.setText(PetStringUtil.getString(R.string.pet_text_437));
            mResultInfo2TextView.setText(PetStringUtil.getString(R.string.pet_text_437));
            mWeightTextView.setTextColor(Color.parseColor("#76C043"));
            mResultInfoTextView.setTextColor(Color.parseColor("#76C043"));
            mweightFlagTextView.setTextColor(Color.parseColor("#76C043"));
        }
        // The bean gives the range in grams, and dividing by 1000f turns it into kilograms, so
        // 4500 and 6000 are displayed as "4.5-6.0kg".
        float minWeight = mWeightTestBean.weightMin / 1000f;
        float maxWeight = mWeightTestBean.weightMax / 1000f;
        // The weight is printed as a bare float with no unit, so 2.5 appears as "2.5"; the flag
        // view sits next to it.
        mWeightTextView.setText(String.valueOf(mWeight));
        mStandardInfoTextView.setText(minWeight + "-" + maxWeight + "kg");
        // The suggestion text comes straight from the server result and is shown as is.
        mResultSuggest.setText(mWeightTestBean.testSuggest);
    }
}
