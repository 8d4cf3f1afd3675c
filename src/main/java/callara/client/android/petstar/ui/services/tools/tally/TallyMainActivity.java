/*
 * A screen with two tabs for the tally tool. A ViewFlipper holds a detail page at child 0 and a
 * chart page at child 1. Both fragments are added once, each to its own container inside the
 * flipper, so the tab buttons only flip the shown child and swap text colours. A title bar button
 * opens the add screen. Any activity result that comes back is passed on to both fragments.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyMapFragment;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class TallyMainActivity extends PetstarActivity {
    /**
     * Public request code for the add flow; onSafeActivityResult passes on every result without
     * checking the code.
     */
    public static final int REQUEST_CODE_ADD = 0;
    private TextView mDetailBtn;
    private TextView mMapBtn;
    private ViewFlipper mSwitcher;

    private TallyDetailFragment mDetailFragment;
    private TallyMapFragment mMapFragment;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, TallyMainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_tally_main);
        initView();
        initTitleBar();
    }

    /**
     * Must run after setContentView, because it looks up views from R.layout.activity_tally_main.
     */
    private void initView() {
        mSwitcher = (ViewFlipper) findViewById(R.id.Tally_switcher);
        mDetailBtn = (TextView) findViewById(R.id.Tally_btn_detail);
        mMapBtn = (TextView) findViewById(R.id.Tally_btn_map);

        mDetailBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The selected tab gets R.color.vi and the other gets R.color.black; the map
                // listener below does the reverse, so the two stay mutually exclusive.
                mSwitcher.setDisplayedChild(0);
                mMapBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
                mDetailBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            }
        });

        mMapBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mSwitcher.setDisplayedChild(1);
                mMapBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                mDetailBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
                // A statistics event is sent only when the user switches to the chart tab, not for
                // the detail tab or the first display.
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.TALLY_CHART));
            }
        });

        // Sets the first state: detail page shown and its button highlighted. Both fragments load
        // now, so the chart tab is ready when first chosen.
        mSwitcher.setDisplayedChild(0);
        loadTallyDetailFragment();
        loadTallyMapFragment();
        mDetailBtn.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1260));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1343));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The add screen is started for a result, which returns to this activity and
                // reaches the fragments through onSafeActivityResult.
                TallyAddActivity.launchForResult(getActivity());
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
     * Returns true only when a new fragment was created and committed. A second call finds
     * mDetailFragment set and returns false, and a destroyed activity also gets false with no
     * fragment.
     */
    private boolean loadTallyDetailFragment() {
        boolean success = false;
        if (!isDestroyedActivity() && mDetailFragment == null) {
            mDetailFragment = TallyDetailFragment.newInstance();
            // commitAllowingStateLoss does not throw if the activity state has already been saved,
            // though the transaction may then be lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.Tally_layout_detail, mDetailFragment).commitAllowingStateLoss();
            success = true;
        }
        return success;
    }

    private boolean loadTallyMapFragment() {
        boolean success = false;
        if (!isDestroyedActivity() && mMapFragment == null) {
            mMapFragment = TallyMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.Tally_layout_map, mMapFragment).commitAllowingStateLoss();
            success = true;
        }
        return success;
    }

    /**
     * The result comes to the activity, so each fragment that was created gets it by hand. A
     * fragment stays null if its load was skipped because the activity was destroyed.
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        if (mDetailFragment != null) {
            mDetailFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (mMapFragment != null) {
            mMapFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
