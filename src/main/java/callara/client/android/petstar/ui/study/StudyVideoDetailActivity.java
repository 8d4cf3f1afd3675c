/*
 * Opens a school article as a video by reporting show type 3, which the inherited request passes
 * to the school service.
 */
package callara.client.android.petstar.ui.study;

import android.app.Activity;

/**
 * A school article around a video, which its page plays.
 */
public class StudyVideoDetailActivity extends StudyDetailActivity {

    public static void launch(Activity activity, long newsId) {
        launch(activity, StudyVideoDetailActivity.class, newsId, false);
    }

    @Override
    protected int getShowType() {
        return 3;
    }
}
