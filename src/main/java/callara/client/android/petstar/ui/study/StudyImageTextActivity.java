/*
 * Opens a school article as pictures with text by reporting show type 2, which the inherited load
 * sends to the school service.
 */
package callara.client.android.petstar.ui.study;

import android.app.Activity;

/**
 * A school article made of pictures with text; its pictures open full screen from the page.
 */
public class StudyImageTextActivity extends StudyDetailActivity {

    public static void launch(Activity activity, long newsId) {
        launch(activity, StudyImageTextActivity.class, newsId, false);
    }

    @Override
    protected int getShowType() {
        return 2;
    }
}
