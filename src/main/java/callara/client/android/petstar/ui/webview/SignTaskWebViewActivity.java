/*
 * Shows the daily sign-in task page inside the shared web container. When the web view is ready,
 * it fetches the sign task's state (finished count, whether today is done, coin reward) behind a
 * cancellable progress dialog. It then builds the detail URL from that state and loads it. Once a
 * page finishes loading, the bottom button shows either the finished state or a sign action;
 * signing in updates the button, informs the page through a JavaScript callback and posts a
 * SignFinishEvent.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.event.SignFinishEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到Web容器页面
 */
public class SignTaskWebViewActivity extends WebViewActivity{

    /**
     * 任务ID
     */
    public static final int TASK_TYPE = 19;

    /**
     * Returned to the base container by onGetCommandHandlers; onLoadWebView adds a
     * YourPetCommandHandlers each time it runs.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<>();
    /**
     * Holds the pending task-info request only while it is in flight, so the dialog's dismiss
     * listener can tell whether the user dismissed it before a result arrived.
     */
    private Controller mLastSignTaskController;
    private TextView mTaskButtonView;
    private int mFinishTaskCount;
    /**
     * Decides both the URL's target count and which button state is drawn after a page load.
     */
    private boolean isTodayFinish;
    private int mCoinCount;

    public static void launch(Activity activity) {
        if(activity != null) {
            Intent intent = new Intent(activity, SignTaskWebViewActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_cointask_webview;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
    }

    @Override
    public void onInitView() {
        mTaskButtonView = (TextView) findViewById(R.id.task_button);
    }

    @Override
    public boolean isInterceptUrlTitle() {
        return false;
    }

    @Override
    public void onLoadWebView(final WebView webview, final LoadingView loadingView) {
        mCommandHandlersList.add(new YourPetCommandHandlers(this));
        // Cancels any earlier task-info request before a new one starts.
        cancelController(mLastSignTaskController);
        ShopController.getInstance().getTaskInfo(getLoginAccount(), false, TASK_TYPE,  new Listener<ScoreTaskBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastSignTaskController = controller;
                // Closing this dialog while the request is pending cancels the request and
                // finishes the activity, because the user backed out before any data arrived.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(mLastSignTaskController != null) {
                            mLastSignTaskController.cancelController();
                            mLastSignTaskController = null;
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, ScoreTaskBean data) {
                // Clearing the field before dismissing the dialog matters: the dismiss listener
                // then sees null and neither cancels nor finishes the activity.
                mLastSignTaskController = null;
                getDialogModule().dismissDialog();
                mFinishTaskCount = data.finishCount;
                isTodayFinish = data.todayFinish == 1;
                mCoinCount = data.coinCount;
                loadData();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Cleared before dismissing so that the listener does not call finish a second
                // time, since finish is called explicitly below.
                mLastSignTaskController = null;
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());

                finish();
            }
        });
    }

    private void loadData() {

        // The third argument is the count the page should reach today. For example, with 3
        // finished and today not done it passes 3 and 4; with today done it passes 3 and 3.
        String url = WebUrlConfig.getSignTaskDetailUrl(TASK_TYPE, mFinishTaskCount, mFinishTaskCount + (isTodayFinish ? 0 : 1));
        loadUrl(url);
    }

    @Override
    public void onLoadUrlFinished(WebView webView, String url) {
        super.onLoadUrlFinished(webView, url);
        // Runs after every page load, so the button reflects the current isTodayFinish value.
        mTaskButtonView.setVisibility(View.VISIBLE);
        if (isTodayFinish) {
            mTaskButtonView.setText(PetStringUtil.getString(R.string.pet_text_1204));
            mTaskButtonView.setTextColor(0xFFCCCCCC);
            mTaskButtonView.setBackgroundResource(R.drawable.corners_stroke_white_background_small_8);
        } else {
            // A positive coin count is shown with a plus sign (5 becomes "+5"); zero or less fills
            // the placeholder with an empty string.
            mTaskButtonView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1194_num), mCoinCount > 0 ? "+" +mCoinCount : ""));
            mTaskButtonView.setTextColor(0xFFFFFFFF);
            // OnNotFastClickListener filters out rapid repeated taps, so one tap starts only one
            // daySign request.
            mTaskButtonView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.SIGN_TASK_DONE));
                    BusinessControllers.getInstance().daySign(getLoginAccount(), new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean data) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_126));
                            // Setting the flag means a later page load draws the finished state
                            // instead of the sign action.
                            isTodayFinish = true;
                            mTaskButtonView.setText(PetStringUtil.getString(R.string.pet_text_1204));
                            mTaskButtonView.setTextColor(0xFFCCCCCC);
                            mTaskButtonView.setBackgroundResource(R.drawable.corners_stroke_white_background_small_8);
                            // Removing the listener stops a second sign-in request from this
                            // button.
                            mTaskButtonView.setOnClickListener(null);

                            // Tells the page the new count; with 3 previously finished it calls
                            // taskCallback("4","4"). mFinishTaskCount itself is not changed.
                            loadUrl("javascript:taskCallback(\"" + (mFinishTaskCount + 1) + "\",\"" + (mFinishTaskCount + 1) + "\")");

                            EventBusUtil.getInstance().getCommonEventBus().post(new SignFinishEvent());
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            // The base listener's error handling runs first, and then the server's
                            // detail message is shown.
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
                }
            });
        }
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }
}
