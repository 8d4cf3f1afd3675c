/*
 * Shows the conditions a logged-in user must meet before starting authentication, in a two-column
 * grid, and enables the next step only when they are all met. After creation the screen registers
 * on the common event bus and downloads the account avatar as a circular bitmap. The avatar's size
 * sets mIsAvatarAuth, and only then does initData request the condition list. Cached and network
 * results both replace mConditionList, resize the grid and refresh the adapter, but only the
 * network result calls setNextButton. The adapter and view holder read the shared list and avatar
 * flag, treating the item with id 1 as the avatar condition.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ConditionBean;
import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.AuthSuccessEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.decoration.GridSpacesItemDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthConditionActivity extends PetstarActivity {
    private LayoutInflater mLayoutInflater;
    private TextView mNextButton;
    private RecyclerView mGridView;
    /**
     * Created with the activity and backed by mConditionList, which starts empty, so the grid
     * shows no cells until condition data arrives.
     */
    private final ConditionAdapter mAdpter = new ConditionAdapter();
    /**
     * Keeps the latest getCondition request so that initData can cancel it before starting another
     * and onSafeRelease can cancel it on release.
     */
    private Controller mLastController;
    /**
     * Cleared and refilled in place rather than replaced, so the adapter, view holder,
     * setNextButton and caculateGridHeight always read the same list object.
     */
    private List<ConditionBean> mConditionList = new ArrayList<ConditionBean>();
    /**
     * Set from the downloaded avatar's size before initData runs and stays false until then; read
     * when binding the id 1 row and in setNextButton.
     */
    private boolean mIsAvatarAuth;

    /**
     * A null activity is ignored, so nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, AuthConditionActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_condition);
        initTitleBar();
        mLayoutInflater = LayoutInflater.from(this);
        mNextButton = (TextView) findViewById(R.id.nextbutton);
        mGridView = (RecyclerView) findViewById(R.id.gridview);
        // The initial height assumes two rows: 40dp plus 140dp per row. At a density of 2 this is
        // 80 + 2 * 280 = 640px. caculateGridHeight replaces it once the real row count is known.
        int gridHeight = ScreenUtils.dp2px(getContext(), 40)
                + 2
                * ScreenUtils.dp2px(getContext(), 140);
        // Gives the grid a fixed height instead of letting it wrap its content.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, gridHeight);
        mGridView.setLayoutParams(linearParams);
        // Two columns, so each row holds two conditions and the row count is the list size divided
        // by two, rounded up.
        mGridView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mGridView.addItemDecoration(new GridSpacesItemDecoration(1, 2,
                0xFFCCCCCC));
        mGridView.setAdapter(mAdpter);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil
                .getString(R.string.pet_text_249));
        mTitleBar.setRightViewIsGone();
        // The left title button only closes the screen.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so an AuthSuccessEvent closes this
        // screen only while it is alive.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        Account account = getLoginAccount();
        // Loading is chained: the condition list is requested only after the avatar bitmap
        // arrives, so mIsAvatarAuth is already known when rows are bound. If the download fails,
        // only a toast is shown and the condition list is never requested.
        PictureController.getInstance().downloadPicToCircularBitmap(
                account,
                account.getAvatar(), new Listener<Bitmap>() {
                    @Override
                    public void onNext(Controller controller, Bitmap target) {
                        super.onNext(controller, target);
                        // the avatar counts as authenticated only if it is at least 480x480
                        if (target.getWidth() >= 480
                                && target.getHeight() >= 480) {
                            mIsAvatarAuth = true;
                            target.recycle();
                        } else {
                            mIsAvatarAuth = false;
                        }
                        // Called only after mIsAvatarAuth has been set in one of the two branches
                        // above.
                        initData();
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        super.onError(controller, exception);
                        ToastUtils.show(getContext(),exception.getDetail());
                    }
                });
    }

    /**
     * Counts conditions other than id 1 whose status is 1, and expects that count to equal the
     * list size minus one. For example, four conditions with one id 1 and three others at status 1
     * give 3 == 4 - 1, so the button is enabled if the avatar also passes. If one of those has
     * status 0, the count is 2 and the hint is shown instead. An empty list gives 0 against -1 and
     * never enables the button.
     */
    private void setNextButton() {
        int status = 0;
        for (ConditionBean bean : mConditionList) {
            if (bean.id != 1 && bean.status == 1) {
                status = status + bean.status;
            }
        }
        if (status == mConditionList.size()-1 && mIsAvatarAuth) {
            // The enabled background is set only in this branch. Clicking then opens
            // EditAuthenticationActivity with a null second argument.
            mNextButton.setBackgroundResource(R.drawable.corners_vi_background);
            mNextButton.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View view) {
                    EditAuthenticationActivity.launch(getActivity(), null);
                }

            });
        } else {
            // When any condition or the avatar check fails, clicking only shows a hint toast.
            mNextButton.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View view) {
                    ToastUtils.show(getContext(),PetStringUtil
                            .getString(R.string.pet_text_781));
                }

            });
        }
    }

    /**
     * Delivered on the main thread, so the activity can be finished directly when authentication
     * succeeds elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AuthSuccessEvent event) {
        finish();
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Stops the pending condition request along with the event bus registration when the
        // activity is released.
        cancelController(mLastController);
    }

    /**
     * Cancels any earlier request first. A cached result fills the grid at once. With no cache, a
     * progress dialog stays up until the network result or an error dismisses it.
     */
    private void initData() {
        cancelController(mLastController);
        mLastController = UserController.getInstance().getCondition(getLoginAccount(),true,new Listener<ConditionListBean>() {
            @Override
            public void onCacheComplete(Controller controller, ConditionListBean result) {
                super.onCacheComplete(controller, result);
                mConditionList.clear();
                mConditionList.addAll(result.authConditions);
                // The height is recomputed before notifying the adapter, so the grid is sized for
                // the new row count when it redraws.
                caculateGridHeight();
                mAdpter.notifyDataSetChanged();
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // Shown only when there is no cached data; onNext and onError both dismiss it.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), true);
            }

            @Override
            public void onNext(Controller controller, ConditionListBean result) {
                super.onNext(controller, result);
                getDialogModule().dismissDialog();
                mConditionList.clear();
                mConditionList.addAll(result.authConditions);
                caculateGridHeight();
                mAdpter.notifyDataSetChanged();
                // Only the network result decides the next button, so a cached list alone leaves
                // it unset.
                setNextButton();
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                super.onError(controller,exception);
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), exception.getDetail());
            }
        });
    }

    /**
     * One cell per entry in mConditionList; adapter positions map directly to list indexes.
     */
    private class ConditionAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(
                    mLayoutInflater.inflate(
                            R.layout.activity_auth_condition_item, parent,
                            false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return mConditionList.size();
        }
    }

    /**
     * Loads a local drawable into the icon, decoded at 64dp square.
     */
    private void setAuthAvatar(FrescoImageView icon, int resId) {
        icon.setImageURI(resId, ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64));
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public FrescoImageView icon;
        public TextView condition;
        public TextView content;

        public ViewHolder(View convertView) {
            super(convertView);
            icon = (FrescoImageView) convertView.findViewById(R.id.icon);
            condition = (TextView) convertView.findViewById(R.id.condition);
            content = (TextView) convertView.findViewById(R.id.content);
        }

        /**
         * The row whose bean id is 1 is the avatar condition. Its tick, picture and text come from
         * mIsAvatarAuth rather than from the bean's own status. Every other row shows the bean's
         * content and a WebP picture built from bean.icon, and takes its tick from isAuth().
         */
        public void bindData(int position) {
            ConditionBean bean = mConditionList.get(position);
            condition.setText(bean.condition);
            if (bean.id == 1) {
                if (mIsAvatarAuth) {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_ok_icon);
                    setAuthAvatar(icon, R.drawable.auth_avatar_yse);
                    content.setText(PetStringUtil.getString(R.string.pet_text_585));
                } else {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_no_icon);
                    setAuthAvatar(icon, R.drawable.auth_avatar_no);
                    content.setText(bean.content);
                    content.setText(PetStringUtil.getString(R.string.pet_text_1304));
                }
            } else {
                content.setText(bean.content);
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(bean.icon)));
                if (bean.isAuth()) {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_ok_icon);
                } else {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_no_icon);
                }
            }
        }
    }

    /**
     * Rows are the list size divided by two, rounded up. For example, five conditions give
     * ceil(2.5) = 3 rows, so the height is 40dp + 3 * 140dp = 460dp. An empty list leaves only the
     * 40dp.
     */
    private void caculateGridHeight() {
        if (mConditionList != null) {
            int rowCount = (int) Math.ceil(mConditionList.size() / 2.0);
            int gridHeight = ScreenUtils.dp2px(getContext(), 40)
                    + rowCount
                    * ScreenUtils.dp2px(getContext(), 140);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, gridHeight);
            mGridView.setLayoutParams(linearParams);
        }
    }
}
