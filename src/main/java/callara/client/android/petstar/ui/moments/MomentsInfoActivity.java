/*
 * Opens with a MomentsDetailBean carried in the intent under the key "momentsDetailBean", which
 * launch writes and onSafeCreate reads back. When the bean is usable, onSafeCreate inflates the
 * layout, wires the title bar and views, and fills them through refeshUI. A tap on the button asks
 * MomentsController to quit or join, depending on the bean's join flag, and reports the outcome
 * only with a toast. The subscribers set the flag and redraw; they are registered in
 * onSafePostCreate and removed in onSafeRelease.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentsDetailBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one circle's details and a button that joins or quits it; the button state changes only
 * when join and quit events for this circle arrive.
 */
public class MomentsInfoActivity extends PetstarActivity {

    private FrescoImageView mMomentsIcon;
    private TextView mMomentsName;
    private TextView mMomentsButton;
    private TextView mMomentsContent;
    private UserAvatarView mMomentsAdminIcon;
    private TextView mMomentsAdminName;
    private TextView mMomentsMemberNum;

    /**
     * Set once from the intent. Afterwards only the event handlers change it, through setJoin,
     * while the click handler and refeshUI read its join flag.
     */
    private MomentsDetailBean mMomentsDetailBean;

    /**
     * A null activity makes this a no-op. The bean travels as a Serializable extra, so the key
     * here must match the one read in onSafeCreate.
     */
    public static void launch(Activity activity, MomentsDetailBean momentsDetailBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, MomentsInfoActivity.class);
            intent.putExtra("momentsDetailBean", momentsDetailBean);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mMomentsDetailBean = (MomentsDetailBean) getIntent().getSerializableExtra("momentsDetailBean");
        // Later code reads circle without null checks. A missing bean or circle, or an id of 0 or
        // below, therefore closes the screen before any view is set up.
        if (mMomentsDetailBean == null || mMomentsDetailBean.circle == null || mMomentsDetailBean.circle.id <= 0) {
            finish();
            return;
        }
        // Order matters: the layout must be set before initTitleBar and initView look up views,
        // and refeshUI needs the fields that initView assigns.
        setContentView(R.layout.activity_moments_info);
        initTitleBar();
        initView();
        refeshUI();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // The bus keeps a reference to this activity from here until the unregister in
        // onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.moments_info_title));
        // The back button in the title bar simply closes the screen.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mMomentsIcon = (FrescoImageView) findViewById(R.id.icon);
        mMomentsName = (TextView) findViewById(R.id.name);
        mMomentsButton = (TextView) findViewById(R.id.join_btn);
        mMomentsContent = (TextView) findViewById(R.id.content);
        mMomentsAdminIcon = (UserAvatarView) findViewById(R.id.admin_icon);
        mMomentsAdminName = (TextView) findViewById(R.id.admin_name);
        mMomentsMemberNum = (TextView) findViewById(R.id.membernum);

        mMomentsButton.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                // The branch is chosen from the current flag, so a tap sends quit when joined and
                // join otherwise. Neither callback touches the flag or the button.
                if (mMomentsDetailBean.isJoin()) {
                    // Quit is given postCount, while join below is given dayNewPostCount.
                    MomentsController.getInstance().quitMoments(getLoginAccount(), mMomentsDetailBean.circle, mMomentsDetailBean.postCount, new Listener<Boolean>() {
                        @Override
                        public void onComplete(Controller controller) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moments_quit_success));
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            // On failure only the detail text is shown; the button keeps its
                            // state.
                            ToastUtils.show(getContext(), e.getDetail());
                        }
                    });
                } else {
                    MomentsController.getInstance().joinMoments(getLoginAccount(), mMomentsDetailBean.circle, mMomentsDetailBean.dayNewPostCount, new Listener<Boolean>() {
                        @Override
                        public void onComplete(Controller controller) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moments_join_success));
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            ToastUtils.show(getContext(), e.getDetail());
                        }
                    });
                }
            }
        });
    }

    /**
     * Rewrites every view from the bean. Both button branches set drawable, padding, text, color
     * and background, so switching between states leaves nothing of the old look behind.
     */
    private void refeshUI() {
        mMomentsIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mMomentsDetailBean.circle.icon)));
        mMomentsName.setText(mMomentsDetailBean.circle.circleName);
        mMomentsContent.setText(mMomentsDetailBean.circle.content);
        // The member count is inserted into the localized format string.
        mMomentsMemberNum.setText(String.format(PetStringUtil.getString(R.string.moment_member_num), mMomentsDetailBean.memberCount));
        // With no admin user, the admin icon and name keep whatever the layout gave them.
        if (mMomentsDetailBean.circle.user != null) {
            mMomentsAdminIcon.setImageURI(mMomentsDetailBean.circle.user.getBigIconUri(), mMomentsDetailBean.circle.user.isAuthFlag(), mMomentsDetailBean.circle.user.isAuthFlagSpecial());
            mMomentsAdminName.setText(mMomentsDetailBean.circle.user.getDisplayName());
        }
        if (mMomentsDetailBean.isJoin()) {
            mMomentsButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mMomentsButton.setCompoundDrawablePadding(0);
            mMomentsButton.setText(PetStringUtil.getString(R.string.moment_quit));
            mMomentsButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            mMomentsButton.setBackgroundResource(R.drawable.corners_stroke_507daf_transparent_bg_small);
        } else {
            Drawable leftDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.share_addfriend_avatar);
            mMomentsButton.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            // 4 dp is turned into pixels so the gap beside the icon scales with screen density.
            mMomentsButton.setCompoundDrawablePadding(ScreenUtils.dp2px(BaseApplication.app, 4));
            mMomentsButton.setText(PetStringUtil.getString(R.string.moment_joins));
            mMomentsButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mMomentsButton.setBackgroundResource(R.drawable.corners_stroke_vi_transparent_bg_small);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsJoinEvent event) {
        // Events can arrive after teardown starts, and refreshing then would touch views that are
        // going away. Events for other circles are ignored.
        if (isDestroyedActivity() || mMomentsDetailBean.circle.id != event.moments.id) {
            return;
        }

        mMomentsDetailBean.setJoin(true);
        refeshUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsQuitEvent event) {
        // The quit event carries only the circle id, while the join event carries the whole circle
        // object.
        if (isDestroyedActivity() || mMomentsDetailBean.circle.id != event.momentsId) {
            return;
        }

        // The flag is set before refeshUI, which reads it to pick the button style.
        mMomentsDetailBean.setJoin(false);
        refeshUI();
    }

}
