/*
 * Screen listing the user's notices. On each resume, and on each ReceiveNoticeEvent from the
 * message event bus, it fetches the notices for the logged-in account through MessagingController,
 * hands them to a RecyclerView adapter, and then marks them all read. The adapter maps each
 * notice's type to one of five item views, and each item's icon and row clicks open a user, admin,
 * expert, review, web page, command or pet notice screen. Pet maintenance notices first fetch
 * their history through NoticeController behind a progress dialog and open DisplayNoticeActivity
 * only when the result has a non-zero next time. A new request cancels the one before it, so only
 * the latest is kept.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NoticeMaintainBean;
import callara.client.android.library.bean.NoticeReviewHelpBean;
import callara.client.android.library.bean.NoticeSystemUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.events.message.ReceiveNoticeEvent;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.message.adapteritem.NoticeAttentionItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticeFriendJoinItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticePetNoticeItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticeReviewHelpItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticeSystemItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.AdminSpaceActivity;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpReviewDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertSpaceActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoticeMessagesActivity extends PetstarActivity {
    /**
     * Shows the loading, empty and failure states in place of the list.
     */
    private LoadingView mLoadingView;
    private NoticesListAdapter mNoticesListAdapter;

    /**
     * A null activity is ignored, and no screen is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, NoticeMessagesActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notices);
        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        RecyclerView actionListView = (RecyclerView) findViewById(R.id.notices_list_view);
        actionListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows are separated by opaque light-grey dividers.
        actionListView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // With no item animator, replacing the whole data set on every reload does not animate
        // rows.
        actionListView.setItemAnimator(null);
        // Starts with no data; the notice listener fills it through setData once loading returns a
        // non-empty list.
        mNoticesListAdapter = new NoticesListAdapter(null);
        actionListView.setAdapter(mNoticesListAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered after creation and unregistered in onSafeRelease, so new notice events
        // trigger reloads only between those two points.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Reloads on every resume, so returning from a screen opened from a notice refreshes the
        // list.
        loadData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mNoticesListAdapter != null) {
            // The adapter is released only if onSafeCreate got far enough to create it.
            mNoticesListAdapter.release();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_540));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen directly, the same as the title bar's back button, and
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class NoticesListAdapter extends CommonRcvAdapter<NoticeModel> {

        protected NoticesListAdapter(List<NoticeModel> data) {
            super(data);
        }

        /**
         * itemType comes from getItemType: 0 attention, 1 friend join, 2 review help, 3 system, 4
         * pet notice. Any other value leaves item null.
         */
        @Override
        public AdapterItem<NoticeModel> onCreateItem(int itemType) {
            AdapterItem<NoticeModel> item = null;
            if (itemType == 0) {
                item = new NoticeAttentionItem() {
                    @Override
                    public void onClickIcon(NoticeModel notice) {
                        UserBean userBean = notice.getUserBean();
                        if (userBean != null) {
                            // Special admin users open the admin space keyed by their icon instead
                            // of a normal user space.
                            if (UserController.getInstance().isSpecialUserAdmin(userBean.uid)) {
                                AdminSpaceActivity.launch(getActivity(), userBean.getIcon());
                            } else {
                                UserSpaceActivity.launch(getActivity(), userBean.uid, null);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel notice, int position) {
                        UserBean userBean = notice.getUserBean();
                        // Like onClickIcon, this checks getUserBean() for null.
                        if (userBean != null) {
                            // Passes the whole user bean, unlike the icon click, which passes null
                            // for it.
                            UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                        }
                    }
                };
            } else if (itemType == 1) {
                item = new NoticeFriendJoinItem() {
                    @Override
                    public void onClickIcon(NoticeModel notice) {
                        UserBean userBean = notice.getUserBean();
                        if (userBean != null) {
                            if (UserController.getInstance().isSpecialUserAdmin(userBean.uid)) {
                                AdminSpaceActivity.launch(getActivity(), userBean.getIcon());
                            } else {
                                UserSpaceActivity.launch(getActivity(), userBean.uid, null);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel notice, int position) {
                        UserBean userBean = notice.getUserBean();
                        if (userBean != null) {
                            UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                        }
                    }
                };
            } else if (itemType == 2) {
                item = new NoticeReviewHelpItem() {
                    @Override
                    public void onClickIcon(NoticeModel notice) {
                        UserBean userBean = notice.getUserBean();
                        // The icon opens a space only when both a user and a review-help bean
                        // exist and the bean marks an expert; otherwise the click does nothing.
                        if (userBean != null) {
                            NoticeReviewHelpBean bean = notice.getReviewHelpNoticeBean();
                            if (bean != null) {
                                if (bean.isExpert()) {
                                    ExpertSpaceActivity.launch(getActivity(), userBean.uid);
                                }
                            }

                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel notice, int position) {
                        NoticeReviewHelpBean bean = notice.getReviewHelpNoticeBean();
                        if (bean != null) {
                            ExpertHelpReviewDetailActivity.launch(getActivity(), bean.helpId, bean.reviewId, true, false);
                        }
                    }
                };
            } else if (itemType == 3) {
                item = new NoticeSystemItem() {
                    @Override
                    public void onClickIcon(NoticeModel notice) {
                        UserBean userBean = notice.getUserBean();
                        if (userBean != null) {
                            if (UserController.getInstance().isSpecialUserAdmin(userBean.uid)) {
                                AdminSpaceActivity.launch(getActivity(), userBean.getIcon());
                            } else {
                                UserSpaceActivity.launch(getActivity(), userBean.uid, null);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel notice, int position) {
                        NoticeSystemUserBean bean = notice.getSystemUserNoticeBean();
                        if (bean != null) {
                            // openType selects how redirectUrl is used: 1 loads it in the in-app
                            // web view titled with the content, 2 runs it as an app command, and 3
                            // opens it through an external intent. Any other value does nothing.
                            if (bean.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), bean.redirectUrl, bean.content);
                            } else if (bean.openType == 2) {
                                YourPetCommandHandlers commandHandlers = new YourPetCommandHandlers(getActivity());
                                commandHandlers.executeCommand(bean.redirectUrl);
                            } else if (bean.openType == 3) {
                                Intent intent = IntentUtils.openLink(bean.redirectUrl);
                                // Checks that some activity can handle the link before starting
                                // it, because startActivity would otherwise throw. If none can, a
                                // toast is shown instead.
                                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                                    startActivity(intent);
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_714));
                                }
                            }
                        }
                    }
                };
            } else if (itemType == 4) {
                item = new NoticePetNoticeItem() {
                    @Override
                    public void onClickIcon(NoticeModel notice) {
                        UserBean userBean = notice.getUserBean();
                        if (userBean != null) {
                            if (UserController.getInstance().isSpecialUserAdmin(userBean.uid)) {
                                AdminSpaceActivity.launch(getActivity(), userBean.getIcon());
                            } else {
                                UserSpaceActivity.launch(getActivity(), userBean.uid, null);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel notice, int position) {
                        NoticeMaintainBean bean = notice.getMaintainNoticeBean();
                        if (bean != null) {
                            // Fetches the notice's history before anything is opened;
                            // getNoticeInfo decides between opening the notice and showing a
                            // toast.
                            getNoticeInfo(bean.type, bean.petId);
                        }
                    }
                };
            }
            return item;
        }

        @Override
        public int getItemType(int position, NoticeModel noticeModel) {
            // Notice types start at 1 and item types start at 0, so type 3 becomes item 2 (review
            // help). A type of 0 or below falls back to the type given by CommonRcvAdapter.
            return noticeModel.getType() > 0 ? noticeModel.getType() - 1 : super.getItemType(position, noticeModel);
        }
    }

    private void loadData() {
        // The result arrives in mSearchNoticesListener, either as data or as an error.
        MessagingController.getInstance().getNotices(getLoginAccount(), mSearchNoticesListener);
    }

    private Listener<List<NoticeModel>> mSearchNoticesListener = new Listener<List<NoticeModel>>() {
        @Override
        public void onNext(Controller controller, List<NoticeModel> data) {
            // A null or empty result shows the empty state without calling setData, so the adapter
            // keeps whatever it held before.
            if (data == null || data.isEmpty()) {
                mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_529));
            } else {
                mLoadingView.setLoading(false);
                mNoticesListAdapter.setData(data);
            }
            // Every delivered result, empty or not, marks all of the account's notices read, and
            // no callback is passed.
            MessagingController.getInstance().setNoticeAllReaded(getLoginAccount(), null);
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // A new retry listener is set on each failure, and it simply calls loadData again.
            mLoadingView.setLoadFailVisible(error.getDetail());
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    loadData();
                }
            });
        }
    };

    /**
     * Each received notice reloads the whole list rather than inserting one row; it runs on the
     * main thread, as the annotation requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveNoticeEvent event) {
        loadData();
    }

    /**
     * Controller of the pending pet notice request, kept so that a newer tap can cancel it.
     */
    private Controller mLastInfoController;

    private void getNoticeInfo(final int petNoticeTy, final long petId) {
        // Cancelling first means only the most recently tapped notice can open a screen or show a
        // toast.
        cancelController(mLastInfoController);
        mLastInfoController = NoticeController.getInstance().getPetNoticeInfo(getLoginAccount(), petId, petNoticeTy,
                new Listener<GetPetNoticeHistoryBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        // The progress dialog shown here is dismissed in both onNext and onError.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), null);
                    }

                    @Override
                    public void onNext(Controller controller, GetPetNoticeHistoryBean result) {
                        super.onNext(controller, result);
                        getDialogModule().dismissDialog();
                        // A null result, a null notice or a nextTime of 0 all show the same toast,
                        // so a notice whose nextTime is 0 never reaches DisplayNoticeActivity.
                        if (result == null || result.notice == null || result.notice.nextTime == 0) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1142));
                        } else {
                            DisplayNoticeActivity.launch(getActivity(), petNoticeTy, petId, result.notice.nextTime);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
    }
}
