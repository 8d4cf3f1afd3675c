/*
 * Hosts a DayRankFragment for one day, passed as a long "time" extra, and titles the screen with
 * that day formatted by PetTimeUtils. A missing or negative extra finishes the activity. The
 * fragment is added only when the container is empty, so recreation does not stack a second copy.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class DayRankActivity extends PetstarActivity {

    private static final String TIME = "time";

    private long mTime;

    public static void launch(Activity activity, long time) {
        if (activity != null) {
            Intent intent = new Intent(activity, DayRankActivity.class);
            intent.putExtra(TIME, time);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_square_day_rank_list);
        // -1 is the default when the extra is absent, so the next check rejects a missing value.
        mTime = getIntent().getLongExtra(TIME, -1);
        if (mTime < 0) {
            finish();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initTitleBar();

        // After a configuration change the fragment manager restores the earlier fragment, so
        // adding again would duplicate it.
        if (getSupportFragmentManager().findFragmentById(R.id.ranks_framelayout) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ranks_framelayout,
                    DayRankFragment.newInstance(mTime)).commitAllowingStateLoss();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);

        titleBar.setLeftViewIsBack();
        // Back only closes this screen.
        titleBar.setTitleView(PetTimeUtils.timeFormatSquareRank(mTime));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
