/*
 * Shows a school article through the news detail screen, using the school service as the source
 * and the school collect type, with no recommended news. Subclasses change only the show type that
 * goes out with the request, which picks the form of article the service returns.
 */
package callara.client.android.petstar.ui.study;

import android.app.Activity;

import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.ui.news.NewsDetailActivity;

/**
 * An article of the pet school, shown as a news article. The school serves it by its show type:
 * 1 for a text article (this screen), 2 for pictures with text, 3 for a video.
 */
public class StudyDetailActivity extends NewsDetailActivity {

    /**
     * The collect type of a school article.
     */
    private static final int COLLECT_TYPE_STUDY = 6;

    public static void launch(Activity activity, long newsId) {
        launch(activity, StudyDetailActivity.class, newsId, false);
    }

    /**
     * Subclasses override this; loadNewsInfo reads it at each call, so the override decides what
     * is requested.
     */
    protected int getShowType() {
        return 1;
    }

    @Override
    protected Controller loadNewsInfo(boolean needCache, Listener<NewsDetailInfoBean> listener) {
        // Sends the cache flag, the article id held by the parent screen and the show type; the
        // controller it returns goes back to the caller.
        return NewsController.getInstance().getStudySchoolInfo(getLoginAccount(), needCache, mNewsId, getShowType(), listener);
    }

    @Override
    protected int getCollectType() {
        return COLLECT_TYPE_STUDY;
    }

    @Override
    protected boolean hasRecommendNews() {
        return false;
    }
}
