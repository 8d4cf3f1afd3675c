/*
 * Shows a task page whose URL and numeric task type arrive in the launch Intent, with a button
 * below it whose label and action depend on the type. The type minus one indexes sButtonNames and
 * selects the click branch. onLoadWebView loads the page and asks ShopController whether the task
 * is already finished; the answer chooses between a grey completed state and an active button. A
 * completed result from the pet-adding screen posts SynTaskEvent and closes this screen.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.event.JumpToChoiceSharesEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.setting.invite.InviteFriendActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.ArrayList;
import java.util.List;

public class CoinTaskWebViewActivity extends WebViewActivity {

    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<>();

    /**
     * Indexed by task type minus one, so type 1 reads entry 0 and type 12 reads entry 11; entries
     * of 0 name no string resource, and the button is shown only when the looked-up name is
     * non-empty.
     */
    private static final int[] sButtonNames = {R.string.pet_text_372, R.string.pet_text_688, 0, 0, R.string.pet_text_381, R.string.pet_text_19, R.string.pet_text_38, 0, R.string.pet_text_1009, 0, 0, 0};
    /**
     * Passed to AddPetActivity.launchCompleteTask and matched again in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_COMPLETE_TASK = 1209;

    private int mType;
    private String mUrl;
    private int mIndex;
    private TextView mTaskButtonView;

    /**
     * type is sent as a long and read back with getLongExtra, then narrowed to int in
     * onSafeCreate.
     */
    public static void launch(Activity invoker, long type,String url) {
        if (invoker != null) {
            invoker.startActivity(new Intent(invoker, CoinTaskWebViewActivity.class).putExtra("type", type).putExtra("url", url));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives -1, so mIndex becomes -2 and the check below closes the screen;
        // type 0 gives index -1 and is rejected the same way, as is an empty URL.
        mType = (int) intent.getLongExtra("type", -1);
        mIndex = mType - 1;
        mUrl = intent.getStringExtra("url");
        if (mIndex < 0 || TextUtils.isEmpty(mUrl)) {
            finish();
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
        mTaskButtonView = findViewById(R.id.task_button);
    }

    @Override
    public void onLoadWebView(WebView webView, LoadingView loadingView) {
        mCommandHandlersList.add(new YourPetCommandHandlers(this));
        loadUrl(mUrl);

        // The callback receives whether the task of type mType is already finished for the
        // logged-in account.
        ShopController.getInstance().isFinishTask(getLoginAccount(), mType, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean data) {
                // The range is checked again because types above 12 pass onSafeCreate; for
                // example, type 13 gives index 12, which is past the array, so the button is left
                // untouched.
                if (mIndex >= 0 && mIndex < sButtonNames.length) {
                    final String buttonName = PetStringUtil.getString(sButtonNames[mIndex]);
                    if (!TextUtils.isEmpty(buttonName)) {
                        mTaskButtonView.setVisibility(View.VISIBLE);
                        // A finished task gets a fixed completed label and a grey background but
                        // no click listener, so tapping it does nothing here.
                        if (data) {
                            mTaskButtonView.setText(PetStringUtil.getString(R.string.pet_text_1079));
                            mTaskButtonView.setBackgroundResource(R.drawable.corners_gray_background);
                        } else {
                            mTaskButtonView.setText(PetStringUtil.getString(sButtonNames[mIndex]));
                            mTaskButtonView.setOnClickListener(new OnNotFastClickListener() {
                                @Override
                                public void onSafeClickNotFast(View view) {
                                    // Indexes 0, 1, 4, 5, 6 and 8 are exactly the ones with a
                                    // label in sButtonNames. For example, type 2 gives index 1,
                                    // which opens AddPetActivity for a result.
                                    if (mIndex == 0) {
                                        AccountInfoActivity.launch(getActivity());
                                    } else if (mIndex == 1) {
                                        // 添加宠物卡
                                        AddPetActivity.launchCompleteTask(getActivity(), REQUEST_CODE_COMPLETE_TASK);
                                    } else if (mIndex == 4) {
                                        // 邀请好友
                                        InviteFriendActivity.launch(getActivity());
                                    } else if (mIndex == 5 || mIndex == 6 || mIndex == 8) {
                                        // Opens the main screen on its mall tab, then asks
                                        // ActivitiesHelper to close all activities except
                                        // MainActivity.
                                        MainActivity.launchToMall(getActivity());
                                        ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                                        // The two events are posted 200 ms later rather than at
                                        // once, JumpToShowEvent first and then
                                        // JumpToChoiceSharesEvent.
                                        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                                                EventBusUtil.getInstance().getCommonEventBus().post(new JumpToChoiceSharesEvent());
                                            }
                                        }, 200);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });


    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }

    @Override
    public boolean isInterceptUrlTitle() {
        return false;
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to REQUEST_CODE_COMPLETE_TASK whose data has completeTask set to
        // true posts SynTaskEvent and closes this screen; any other result leaves it open.
        if (requestCode == REQUEST_CODE_COMPLETE_TASK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("completeTask", false)) {
                    EventBusUtil.getInstance().getCommonEventBus().post(new SynTaskEvent());
                    finish();
                }
            }
        }
    }
}
