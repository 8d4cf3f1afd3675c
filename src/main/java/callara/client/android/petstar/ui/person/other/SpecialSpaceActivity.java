/*
 * Shows a profile page for a small fixed range of user ids, filled from a SysUserInfoBean that
 * UserController fetches for the uid. launch sends uids 1 through 20000 here and any other uid to
 * UserSpaceActivity. onSafeCreate reads the extras, binds the views and wires the send-message
 * button. onSafeCheckData requests the info only while none is held. Both its cached and network
 * callbacks store the result and call refreshView, or show a toast and close the screen on null.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SysUserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

public class SpecialSpaceActivity extends PetstarActivity{
    private long mUid;
    private UserAvatarView mIconView;
    private TextView mNameView;
    private TextView mIntroduceView;
    private TextView mContentView;
    /**
     * Null until a fetch callback delivers a result; it is also the "already loaded" flag in
     * onSafeCheckData and the first choice for the chat target.
     */
    private SysUserInfoBean mSysUserInfoBean;
    /**
     * Optional user passed by the caller; used for chat only when no SysUserInfoBean has arrived
     * yet.
     */
    private UserBean mUser;

    public static void launch(Activity activity, long uid, UserBean user) {
        if(activity != null){
            // Inclusive range check. For example, uid 20000 opens this screen, while uid 20001 or
            // 0 goes to UserSpaceActivity with the same arguments.
            if(uid >= 1 && uid <= 20000){
                activity.startActivity(new Intent(activity,SpecialSpaceActivity.class)
                        .putExtra("uid", uid).putExtra("user",user));
            }else{
                UserSpaceActivity.launch(activity, uid, user);
            }
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // -1 marks a missing extra; the check below finishes before setContentView, so no view
        // fields are bound in that case.
        mUid = getIntent().getLongExtra("uid", -1);
        mUser = (UserBean) getIntent().getSerializableExtra("user");
        if(mUid < 0){
            finish();
        }else{
            setContentView(R.layout.activity_special_space);
            initTitleBar();
            mIconView = (UserAvatarView) findViewById(R.id.icon);
            mNameView = (TextView) findViewById(R.id.name);
            mIntroduceView = (TextView) findViewById(R.id.introduce);
            mContentView = (TextView) findViewById(R.id.content);

            LinearLayout mSendMsgView = (LinearLayout) findViewById(R.id.send_msg_layout);

            // Hides the send-message row for uids UserController flags; the click listener is
            // still attached but cannot be reached while the row is gone.
            if (UserController.getInstance().isSpecialUserNotChat(mUid)) {
                mSendMsgView.setVisibility(View.GONE);
            }
            mSendMsgView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Chat target fallback order: the fetched info, then the caller's UserBean,
                    // then a minimal bean built from the uid alone.
                    if (mSysUserInfoBean != null) {
                        UserBean userBean = mSysUserInfoBean.makeUserBean();
                        UserMessageActivity.launch(getActivity(), userBean);
                    } else {
                        if (mUser != null) {
                            UserMessageActivity.launch(getActivity(), mUser);
                        } else {
                            // Minimal target carrying only the uid, an empty nickname and
                            // attention set to true.
                            UserBean userBean = new UserBean();
                            userBean.uid = mUid;
                            userBean.nickName = "";
                            userBean.setAttention(true);

                            UserMessageActivity.launch(getActivity(), userBean);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Skips the request once info is held, so repeated calls do not refetch.
        if(mSysUserInfoBean == null) {
            UserController.getInstance().getSysUserInfo(getLoginAccount(), true, mUid,
                    new Listener<SysUserInfoBean>() {
                        @Override
                        public void onNext(Controller controller, SysUserInfoBean result) {
                            if (result != null) {
                                mSysUserInfoBean = result;
                                refreshView();
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1083));
                                finish();
                            }
                        }

                        @Override
                        public void onCacheComplete(Controller controller, SysUserInfoBean result) {
                            if (result != null) {
                                mSysUserInfoBean = result;
                                refreshView();
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1083));
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Requires mSysUserInfoBean to be non-null and the views to be bound; it is only called right
     * after a callback assigns a non-null result.
     */
    private void refreshView() {
        // The icon value is turned into a 160-size WebP URL before being parsed into a Uri.
        mIconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mSysUserInfoBean.icon)),false,true);
        mNameView.setText(mSysUserInfoBean.name);
        mIntroduceView.setText(mSysUserInfoBean.job);
        mContentView.setText(mSysUserInfoBean.content);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
