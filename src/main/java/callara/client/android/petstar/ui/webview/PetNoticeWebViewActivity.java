/*
 * Shows a care-notice page for one pet, chosen by the pet breed's race id and the notice type,
 * with a bottom button that leads to setting up or reopening that notice. The pet and notice
 * beans, and an optional assist notice, arrive as Serializable Intent extras and are read by
 * almost every method. For immune and anti-worm types, the button first fetches the notice history
 * through NoticeController. If history exists the user can call reOpen; otherwise noHistoryData
 * shows a type-specific dialog leading to the immunity or worms setup screen. The screen is
 * registered on the common event bus from onSafePostCreate to onSafeRelease and closes when a
 * matching PetNoticeChangeEvent arrives.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.pet.notice.NoticeCommonActivity;
import callara.client.android.petstar.ui.pet.notice.NoticeImmunityActivity;
import callara.client.android.petstar.ui.pet.notice.NoticeWormsActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PetNoticeWebViewActivity extends WebViewActivity {

    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<>();

    private PetBean mPetBean;
    private PetNoticeBean mPetNoticeBean;
    private PetNoticeBean mAssistPetNoticesBean;

    /**
     * Holds the controller of the latest history or reopen request, so that starting a new
     * request, dismissing the progress dialog or releasing the screen can cancel it.
     */
    private Controller mLastController;

    /**
     * Use this overload when an assist notice should reach NoticeCommonActivity or
     * NoticeImmunityActivity; the two-argument overload leaves mAssistPetNoticesBean null.
     */
    public static void launch(Activity invoker, PetBean petBean, PetNoticeBean noticeBean, PetNoticeBean assistPetNoticesBean) {
        if (invoker != null) {
            invoker.startActivity(new Intent(invoker, PetNoticeWebViewActivity.class).putExtra("PetBean", petBean).putExtra("PetNoticeBean", noticeBean).putExtra("assistNotices", assistPetNoticesBean));
        }
    }

    public static void launch(Activity invoker, PetBean petBean, PetNoticeBean noticeBean) {
        if (invoker != null) {
            invoker.startActivity(new Intent(invoker, PetNoticeWebViewActivity.class).putExtra("PetBean", petBean).putExtra("PetNoticeBean", noticeBean));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        mPetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("PetNoticeBean");
        mPetBean = (PetBean) intent.getSerializableExtra("PetBean");
        mAssistPetNoticesBean = (PetNoticeBean) intent.getSerializableExtra("assistNotices");
        // breed is required because onLoadWebView reads mPetBean.breed.raceId to build the URL;
        // the assist notice is optional and is not checked.
        if (mPetBean == null || mPetNoticeBean == null || mPetBean.breed == null) {
            finish();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Paired with the unregister in onSafeRelease; events are delivered to onEventMainThread
        // on the main thread, as its Subscribe annotation asks.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_petnotice_web_view;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(mPetNoticeBean.getName());
    }

    @Override
    public void onInitView() {
        TextView mBottomView = findViewById(R.id.bottom_view);
        mBottomView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Branch order matters, because a type that matches an earlier test never reaches
                // a later one. Immune and both anti-worm types go through the server history, and
                // bath passes the assist notice to NoticeCommonActivity. Other types up to 11 open
                // NoticeCommonActivity without the assist notice, and types above 11 do nothing.
                if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_IMMUNE || mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS || mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS_OUTSIDE) {
                    getPetNoticeHistory();
                } else if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_BATH) {
                    NoticeCommonActivity.launch(getActivity(), mPetBean, mPetNoticeBean, mAssistPetNoticesBean);
                } else if (mPetNoticeBean.type <= 11) {
                    NoticeCommonActivity.launch(getActivity(), mPetBean, mPetNoticeBean);
                }
            }
        });
    }

    @Override
    public void onLoadWebView(WebView webView, LoadingView loadingView) {
        mCommandHandlersList.add(new YourPetCommandHandlers(this));
        loadUrl(WebUrlConfig.getPetNoticeUrl(mPetBean.breed.raceId, mPetNoticeBean.type));
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }

    /**
     * Runs when no history exists or when the user declines to reopen; each of the three history
     * types gets its own dialog, and any other type does nothing.
     */
    private void noHistoryData()
    {
        if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_IMMUNE) {
            showImuneDialog();
        } else if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS) {
            // Inside and outside anti-worm notices share showWormsDialog and differ only in the
            // tip text.
            showWormsDialog(PetStringUtil.getString(R.string.pet_text_360));
        }
        else if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS_OUTSIDE) {
            showWormsDialog(PetStringUtil.getString(R.string.pet_text_1094));
        }
    }
    private void getPetNoticeHistory() {
        // Any earlier request is cancelled first, so mLastController tracks only one history or
        // reopen call at a time.
        cancelController(mLastController);
        NoticeController.getInstance().getPetNoticeHistory(getLoginAccount(), mPetBean.id, mPetNoticeBean.type, new Listener<GetPetNoticeHistoryBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;

                // Dismissing the progress dialog cancels the request held in mLastController.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mLastController);
                    }
                });

            }

            @Override
            public void onNext(Controller controller, GetPetNoticeHistoryBean data) {
                getDialogModule().dismissDialog();
                // A notice counts as having history when any of lastTime, nextTime or noticeDay is
                // non-zero. A null response, a null notice, or all three at zero (0/0/0) falls
                // through to noHistoryData.
                if (data != null && data.notice != null && (data.notice.lastTime != 0 || data.notice.nextTime != 0 || data.notice.noticeDay != 0)) {
                    // The first callback reopens the existing notice, and the second carries on as
                    // if there were no history.
                    getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_514), PetStringUtil.getString(R.string.pet_text_1141), PetStringUtil.getString(R.string.pet_text_732), R.color.vi, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            reOpen();
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            noHistoryData();
                        }
                    });
                }
                else
                {
                    noHistoryData();
                }
            }


            @Override
            public void onError(Controller controller, ClientException clientError) {
                getDialogModule().dismissDialog();
                // A failure closes the progress dialog and shows the error detail as a toast; no
                // dialog follows.
                ToastUtils.show(getContext(), clientError.getDetail());

            }
        });
    }

    private void reOpen() {
        cancelController(mLastController);
        // Uses the same request pattern as getPetNoticeHistory, but this server call reopens the
        // notice and returns its new schedule.
        NoticeController.getInstance().petNoticeReOpen(getLoginAccount(), mPetBean.id, mPetNoticeBean.type, new Listener<GetPetNoticeHistoryBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;

                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mLastController);
                    }
                });

            }

            @Override
            public void onNext(Controller controller, GetPetNoticeHistoryBean data) {
                //更新状态
                getDialogModule().dismissDialog();
                // The new next time from the response is stored in the bean before it is passed
                // on; the screen then closes so that the display screen takes its place.
                mPetNoticeBean.setNextTime(data.notice.nextTime);
                DisplayNoticeActivity.launch(getActivity(), mPetNoticeBean.type, mPetBean.id, mPetNoticeBean.nextTime);
                finish();
            }


            @Override
            public void onError(Controller controller, ClientException clientError) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), clientError.getDetail());
            }
        });
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any request still held in mLastController and unregisters from the bus
        // registered in onSafePostCreate.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent event) {
        // Only an event for this pet id and this notice type closes the screen; changes to other
        // pets or notice types are ignored.
        if ((event.petId == mPetBean.id) && (event.noticeType == mPetNoticeBean.type)) {
            finish();
        }
    }

    /**
     * Both callbacks open NoticeImmunityActivity with the same beans and differ only in the final
     * flag, true for the first and false for the second. mAssistPetNoticesBean may be null here if
     * the screen was started without it.
     */
    private void showImuneDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1187), PetStringUtil.getString( R.string.pet_text_1141), PetStringUtil.getString(R.string.pet_text_732), R.color.vi, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                NoticeImmunityActivity.launch(getActivity(), mPetBean, mPetNoticeBean, mAssistPetNoticesBean, true);
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                NoticeImmunityActivity.launch(getActivity(), mPetBean, mPetNoticeBean, mAssistPetNoticesBean, false);
            }
        });
    }

    /**
     * tip is the dialog body text; as in showImuneDialog, the two callbacks open
     * NoticeWormsActivity with the flag set to true and false respectively.
     */
    private void showWormsDialog(String tip) {
        getDialogModule().showTwoButtonDialog(tip, PetStringUtil.getString(R.string.pet_text_1141), PetStringUtil.getString(R.string.pet_text_732), R.color.vi, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                NoticeWormsActivity.launch(getActivity(), mPetBean, mPetNoticeBean,true);
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                NoticeWormsActivity.launch(getActivity(), mPetBean, mPetNoticeBean, false);
            }
        });
    }
}
