/*
 * Hosts a NewsFragment in an activity of its own, started through launch(), and gives the fragment
 * first claim on the back key.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.NewsFragment;

/**
 * The news tab on a screen of its own (opened from messages and app commands), with a back
 * button.
 */
public class NewsActivity extends PetstarActivity {

    private NewsFragment mNewsFragment;

    public static void launch(Activity activity) {
        // A null activity starts nothing.
        if (activity != null) {
            activity.startActivity(new Intent(activity, NewsActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        mNewsFragment = NewsFragment.newInstance(true);
        // commitAllowingStateLoss lets the replace go through even if the activity's state has
        // already been saved, at the cost of the transaction being missing from that saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mNewsFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves a full-screen video.
        if (mNewsFragment != null && mNewsFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
