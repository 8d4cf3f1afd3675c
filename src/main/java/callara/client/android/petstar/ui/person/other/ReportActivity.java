/*
 * Files a report against a target id. The user picks one of ten reason views, can add free text,
 * and submits it through BusinessControllers.report. Reason view j stores j + 1 in mReportType,
 * with reason 1 selected at the start. When the screen was opened with the chat flag and type
 * REPORT_USER, submitting first fetches chat messages with that user, converts them to
 * ReportMessageBean and sends them along with the report. A successful report shows a toast and
 * closes the screen, and a failure shows a toast and stays.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ReportMessageBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends PetstarActivity {

    /**
     * Type codes carried in the "type" extra and passed unchanged as the report's type.
     */
    public static final int REPORT_SHARE = 1;
    public static final int REPORT_USER = 2;
    public static final int REPORT_EXPERTHELP = 3;
    public static final int REPORT_ADOPT = 5;
    public static final int REPORT_MATE = 6;
    public static final int REPORT_MOMENTSPOST = 7;

    private PetstarEditText mEditText;
    private long mReportId;
    private int mReportType;
    private int mType;
    /**
     * Sized to match the ten ids below. Index j corresponds to reason code j + 1.
     */
    private TextView[] textView = new TextView[10];
    private int[] textViewIds = {R.id.textview1, R.id.textview2, R.id.textview3,
            R.id.textview4, R.id.textview5, R.id.textview6, R.id.textview7,
            R.id.textview8, R.id.textview9, R.id.textview10};
    private Controller mController;
    private ArrayList<ReportMessageBean> mChatMessages = new ArrayList<ReportMessageBean>();
    private boolean mIsReportChat;

    /**
     * Opens a plain report with the chat flag off, so no messages are attached.
     */
    public static void launch(Activity activity, long reportId, int type) {
        if (activity != null) {
            Intent intent = new Intent(activity, ReportActivity.class)
                    .putExtra("reportId", reportId)
                    .putExtra("type", type)
                    .putExtra("isReportChat", false);
            activity.startActivity(intent);
        }
    }

    /**
     * The reportId here is the uid of the user whose chat messages get attached. The type is fixed
     * to REPORT_USER.
     */
    public static void launchReportChat(Activity activity, long reportId) {
        if (activity != null) {
            Intent intent = new Intent(activity, ReportActivity.class)
                    .putExtra("reportId", reportId)
                    .putExtra("type", REPORT_USER)
                    .putExtra("isReportChat", true);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mReportId = getIntent().getLongExtra("reportId", -1);
        mType = getIntent().getIntExtra("type", -1);
        mIsReportChat = getIntent().getBooleanExtra("isReportChat", false);
        // Both extras default to -1, so the screen finishes when either is missing or not
        // positive.
        if (mReportId > 0 && mType > 0) {
        } else {
            finish();
            return;
        }
        setContentView(R.layout.activity_report);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil
                .getString(R.string.pet_text_742));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private View.OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onSafeClick(View v) {
            // Single choice: every view is cleared, and then the clicked one is selected. For
            // example, tapping textview3 leaves only it selected and sets mReportType to 3.
            for (int j = 0; j < textViewIds.length; j++) {
                textView[j].setSelected(false);
                if (textView[j].getId() == v.getId()) {
                    textView[j].setSelected(true);
                    mReportType = j + 1;
                }
            }
        }
    };

    private void initViews() {
        TextView prompt = (TextView) findViewById(R.id.prompt);
        prompt.setVisibility((mType == REPORT_USER && mIsReportChat) ? View.VISIBLE
                : View.GONE);
        mEditText = (PetstarEditText) findViewById(R.id.edit_view);

        for (int i = 0; i < textViewIds.length; i++) {
            textView[i] = (TextView) findViewById(textViewIds[i]);
            textView[i].setOnClickListener(mOnClickListener);
        }
        // Reason 1 is selected by default, so a report always carries a reason even if the user
        // never taps one.
        mReportType = 1;
        textView[0].setSelected(true);
        TextView mSubmitTv = (TextView) findViewById(R.id.submit);
        mSubmitTv.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The same condition that shows the prompt decides whether chat messages are
                // gathered before reporting.
                if (mType == REPORT_USER && mIsReportChat) {
                    loadMessageData();
                } else {
                    report();
                }

            }
        });
    }

    /**
     * Builds a UserBean holding only the target uid and requests that user's messages with
     * arguments 0 and 10. The report is sent in both outcomes. On error, mChatMessages is left as
     * it was, because it is cleared only in onNext.
     */
    private synchronized void loadMessageData() {
        UserBean mTargetUser = new UserBean();
        mTargetUser.uid = mReportId;
        MessagingController.getInstance().getMessagesForUser(getLoginAccount(),
                mTargetUser, 0, 10, new Listener<List<MessageModel>>() {

                    @Override
                    public void onNext(Controller controller,
                                       List<MessageModel> result) {
                        mChatMessages.clear();
                        if (result != null && !result.isEmpty()) {
                            for (MessageModel model : result) {
                                ReportMessageBean bean = new ReportMessageBean();
                                bean.msgid = model.getMessageId();
                                bean.uid = model.get_id();
                                bean.targetid = model.getTargetId();
                                bean.type = model.getType();
                                bean.msgtype = model.getTargetType();
                                bean.datetime = model.getTime();
                                bean.content = model.getMsg();
                                bean.attachment = model.getAttachmentBackUp();
                                // Inserting at index 0 reverses the order of the fetched messages.
                                mChatMessages.add(0, bean);
                            }
                        }
                        report();
                    }

                    @Override
                    public void onError(Controller controller,
                                        ClientException error) {
                        report();
                    }
                });
    }

    private void report() {
        // Cancels any earlier report request, so repeated submits keep a single request in flight.
        cancelController(mController);
        mController = BusinessControllers.getInstance().report(
                getLoginAccount(), mType, mReportId,
                mEditText.getText().toString().trim(), mReportType,
                mChatMessages, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        if (result) {
                            ToastUtils.show(getContext(), PetStringUtil
                                    .getString(R.string.pet_text_1096));
                            finish();
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil
                                    .getString(R.string.pet_text_994));
                        }
                    }

                    @Override
                    public void onError(Controller controller,
                                        ClientException e) {
                        ToastUtils.show(getContext(),
                                PetStringUtil.getString(R.string.pet_text_994));
                    }
                });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mController);
    }
}
