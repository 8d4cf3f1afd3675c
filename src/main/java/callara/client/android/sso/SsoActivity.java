/*
 * Lets a signed-in user grant another app access to their account. It loads that app's icon, name
 * and permission scopes, lets the user tick the optional scopes, then requests a token for the
 * ticked ones and returns it as the activity result under "token". A visitor account is first sent
 * to StartActivity, and the screen is built only when an SsoEvent reports a successful login; a
 * failed login closes it. The two Controller fields track the running list and token requests, so
 * a new request cancels the previous one and closing the progress dialog cancels the request it
 * belongs to.
 */
package callara.client.android.sso;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.SsoAuthBean;
import callara.client.android.library.bean.SsoTokenBean;
import callara.client.android.library.controller.SsoController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SsoAuthListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.R;

public class SsoActivity extends PetstarActivity {

    private final SimpleListAdapter mAdapter = new SimpleListAdapter();
    /**
     * Set once a successful SsoEvent arrives, so a later failure event no longer closes the
     * screen.
     */
    private boolean mIsLoginSuccess;
    /**
     * Running permission-list request, set in onStart and cleared when it ends, so a reload or the
     * dialog's dismissal can cancel it.
     */
    private Controller mLastAuthListController;
    /**
     * Running token request, cancelled and replaced on each confirm click.
     */
    private Controller mLastController;
    /**
     * Read from the "appId" extra and sent with both the list request and the token request.
     */
    private String mAppId;
    /**
     * 应用图标
     */
    private FrescoImageView mIcon;
    /**
     * 应用名称
     */
    private TextView mName;
    /**
     * 确认授权
     */
    private Button mLoginButton;

    /**
     * 服务权限列表
     */
    private SimpleListView mSimpleListView;

    /**
     * A null context is ignored, and FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the
     * screen.
     */
    public static void launch(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SsoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // Both extras must be non-empty or the screen closes before anything is registered;
        // appSecret is only checked here and not used further.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            mAppId = extras.getString("appId");
            String appSecret = extras.getString("appSecret");
            if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(appSecret)) {
                finish();
                return;
            }
        }

        // Registered before the visitor branch so an SsoEvent that arrives while StartActivity is
        // running is delivered here; onSafeRelease unregisters it.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        // A visitor must log in first, and onEventMainThread shows the content later instead of
        // here.
        if (AccountManager.getInstance().getLoginAccount().isVistor()) {
            StartActivity.launchFromSso(this);
        } else {
            showContentView();
        }
    }

    /**
     * Runs directly for a logged-in account or after a successful login event; the layout must be
     * set before initView looks up its views.
     */
    private void showContentView() {
        setContentView(R.layout.activity_sso);
        initView();
        getSsoAuthList();
    }

    private void initView() {
        initTitleBar();
        mIcon = (FrescoImageView) findViewById(R.id.icon);
        mName = (TextView) findViewById(R.id.name);
        mLoginButton = (Button) findViewById(R.id.login_button);
        // Confirm stays disabled until setView has the permission list, so no token can be
        // requested before the scopes are known.
        mLoginButton.setEnabled(false);
        mSimpleListView = (SimpleListView) findViewById(R.id.simple_list_view);
        mSimpleListView.setAdapter(mAdapter);
    }

    /**
     * Called only after a successful list load. A missing appInfo or authList leaves that part
     * unchanged, but the button is enabled anyway, and each reload replaces its click listener.
     */
    private void setView(SsoAuthListBean ssoAuthListBean) {
        if (ssoAuthListBean.appInfo != null) {
            mIcon.setImageURI(UriUtils.parseUri(ssoAuthListBean.appInfo.appIcon));
            mName.setText(ssoAuthListBean.appInfo.appName);
        }

        if (ssoAuthListBean.authList != null) {
            mAdapter.setData(ssoAuthListBean.authList);
        }

        mLoginButton.setEnabled(true);
        mLoginButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        mLoginButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                getToken();
            }
        });

    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.sso_text_4));

        // The right title action reloads the permission list and cancels any load still running.
        titleBar.setRightView(PetStringUtil.getString(R.string.sso_text_5));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                getSsoAuthList();
            }
        });

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    /**
     * 获取权限列表
     */
    private void getSsoAuthList() {
        // Drops any earlier list request so only the latest response fills the screen.
        cancelController(mLastAuthListController);

        SsoController.getInstance().getSsoAuthList(getLoginAccount(), mAppId, new Listener<SsoAuthListBean>() {


            @Override
            public void onStart(Controller controller) {
                mLastAuthListController = controller;
                // Dismissing the dialog, whether the user or code does it, cancels the request
                // while it is still tracked.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.sso_text_1), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mLastAuthListController != null) {
                            mLastAuthListController.cancelController();
                            mLastAuthListController = null;
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, SsoAuthListBean ssoAuthListBean) {
                // Cleared before dismissDialog so the dismiss listener finds null and does not
                // cancel the request that just finished.
                mLastAuthListController = null;
                getDialogModule().dismissDialog();
                setView(ssoAuthListBean);
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                mLastAuthListController = null;
                getDialogModule().dismissDialog();
                // The screen stays open after an error so the user can reload from the title bar.
                ToastUtils.show(getContext(), clientException.getDetail());
            }
        });
    }

    /**
     * Joins the scopes of ticked items in list order. For example, "a" ticked, "b" unticked and
     * "c" ticked give "a,c", and an empty string is sent when nothing is ticked.
     */
    private void getToken() {
        if (mLastController != null) {
            mLastController.cancelController();
            mLastController = null;
        }

        StringBuilder sb = new StringBuilder();
        List<SsoAuthBean> authBeanList = mAdapter.getData();
        if (!authBeanList.isEmpty()) {
            for (int i = 0; i < authBeanList.size(); i++) {
                SsoAuthBean ssoAuthBean = authBeanList.get(i);
                if (ssoAuthBean.isChecked) {
                    // The separator goes only between entries, so there is no leading or trailing
                    // comma.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(ssoAuthBean.scope);
                }
            }
        }
        mLastController = SsoController.getInstance().getSsoToken(getLoginAccount(), mAppId, sb.toString(), new Listener<SsoTokenBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.sso_text_1), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mLastController != null) {
                            mLastController.cancelController();
                            mLastController = null;
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, SsoTokenBean ssoTokenBean) {
                super.onNext(controller, ssoTokenBean);
                getDialogModule().dismissDialog();
                // RESULT_OK and the "token" extra are set only for a non-empty token; otherwise
                // the activity still finishes, without setting a result here.
                if (!TextUtils.isEmpty(ssoTokenBean.token)) {
                    Intent intent = new Intent();
                    intent.putExtra("token", ssoTokenBean.token);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                super.onError(controller, clientException);
                getDialogModule().dismissDialog();
                // On error the screen stays open and confirm can be pressed again.
                ToastUtils.show(getContext(), clientException.getDetail());
            }
        });
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastAuthListController);
    }

    /**
     * Delivered on the main thread because showContentView builds views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SsoEvent ssoEvent) {
        if (ssoEvent.isSuccess) {
            mIsLoginSuccess = true;
            showContentView();
        } else {
            if (!mIsLoginSuccess) {
                finish();
            }
        }
    }

    /**
     * Caches a row's checkbox and label on the row view's tag so recycled rows skip the view
     * lookups.
     */
    private class ItemViewHolder {
        /**
         * 复选框
         */
        public CheckBox icon;
        /**
         * 名称
         */
        public TextView name;

        public ItemViewHolder(View view) {
            icon = (CheckBox) view.findViewById(R.id.selectIcon);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    /**
     * Holds its own list of the beans, and getToken reads these same bean objects, whose isChecked
     * flags the checkboxes update.
     */
    private class SimpleListAdapter extends BaseAdapter {

        private List<SsoAuthBean> ssoAuthBeanList;

        public SimpleListAdapter() {
            ssoAuthBeanList = new ArrayList<>();
        }

        public List<SsoAuthBean> getData() {
            return ssoAuthBeanList;
        }

        /**
         * A null list is ignored and keeps the current rows; any other list replaces the contents
         * and refreshes the view.
         */
        public void setData(List<SsoAuthBean> ssoAuthBeanList) {
            if (ssoAuthBeanList != null) {
                this.ssoAuthBeanList.clear();
                this.ssoAuthBeanList.addAll(ssoAuthBeanList);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return ssoAuthBeanList.size();
        }

        @Override
        public SsoAuthBean getItem(int position) {
            return ssoAuthBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder itemViewHolder;
            if (convertView == null) {
                // Inflated against mSimpleListView without attaching, because the list adds the
                // returned view itself.
                convertView = getLayoutInflater().inflate(R.layout.sso_auth_list_item, mSimpleListView, false);
                itemViewHolder = new ItemViewHolder(convertView);
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }

            final SsoAuthBean ssoAuthBean = getItem(position);
            // A selectType 1 row shows a fixed checked drawable with no click handling, so its
            // isChecked keeps the value it arrived with. A selectType 2 row is a tickable box that
            // writes its state back into the bean. Rows with any other value only get their name
            // set.
            if (ssoAuthBean.selectType == 1) {
                itemViewHolder.icon.setButtonDrawable(R.drawable.icon_checked_defaul);
                itemViewHolder.icon.setOnClickListener(null);
            } else if (ssoAuthBean.selectType == 2) {
                itemViewHolder.icon.setButtonDrawable(R.drawable.hook_checkbox);
                itemViewHolder.icon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ssoAuthBean.isChecked = isChecked;
                    }
                });
            }
            itemViewHolder.name.setText(ssoAuthBean.name);
            return convertView;
        }
    }
}
