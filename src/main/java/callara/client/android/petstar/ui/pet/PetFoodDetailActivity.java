/*
 * Shows the details of one pet food, fetched by id through PetController. The launcher picks one
 * of three modes. Plain mode has no right-hand title button. Show-all mode adds a button that
 * opens the food list for the same race. Choice mode adds a button that returns the loaded bean as
 * the result and closes the screen. onSafeCreate reads the extras and binds the views,
 * onSafePostCreate starts the request, and the listener stores each bean it receives and redraws
 * from it. onSafeRelease cancels the request that is still pending.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

public class PetFoodDetailActivity extends PetstarActivity {

    /**
     * PetFoodListActivity.onSafeActivityResult compares against this code, so a choice made here
     * is passed back through the list to its own caller.
     */
    public static final int REQUEST_CODE_CHOICE = 1;

    private int mPetFoodId;
    private int mPetRaceId;
    private boolean isShowAll;
    private boolean isChoice;
    private PetFoodBean mPetFoodBean;
    private FrescoImageView mIconImageView;
    private TextView mBrandNameTextView;
    private TextView mOriginTextView;
    private TextView mContentTextView;

    /**
     * Handle to the in-flight detail request, kept so that a new request or release of the screen
     * can cancel it.
     */
    private Controller mLastController;

    /**
     * Plain mode: only the two ids are passed, so the title bar hides its right view. A null
     * activity is ignored.
     */
    public static void launch(Activity activity, int petRaceId, int petFoodId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetFoodDetailActivity.class)
                    .putExtra("petFoodId", petFoodId)
                    .putExtra("petRaceId", petRaceId));
        }
    }

    public static void launchToShowAll(Activity activity, int petRaceId, int petFoodId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetFoodDetailActivity.class)
                    .putExtra("petFoodId", petFoodId)
                    .putExtra("petRaceId", petRaceId)
                    .putExtra("isShowAll", true));
        }
    }

    /**
     * Started for a result; on confirm the caller gets RESULT_OK with the PetFoodBean stored under
     * the "result" extra.
     */
    public static void launchToChoice(Activity activity, int petRaceId, int petFoodId) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetFoodDetailActivity.class)
                    .putExtra("petFoodId", petFoodId)
                    .putExtra("petRaceId", petRaceId).putExtra("isChoice", true), REQUEST_CODE_CHOICE);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // Missing extras default to -1 or false. Only the food id is checked below; the race id is
        // used as given.
        mPetRaceId = getIntent().getIntExtra("petRaceId", -1);
        isShowAll = getIntent().getBooleanExtra("isShowAll", false);
        isChoice = getIntent().getBooleanExtra("isChoice", false);
        mPetFoodId = getIntent().getIntExtra("petFoodId", -1);
        // An id of 0 or below, including a missing extra (-1), finishes the screen before the
        // layout, views or title bar are set up.
        if (mPetFoodId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_pet_food_detail);
        mIconImageView = (FrescoImageView) findViewById(R.id.icon);
        mBrandNameTextView = (TextView) findViewById(R.id.brand);
        mOriginTextView = (TextView) findViewById(R.id.origin);
        mContentTextView = (TextView) findViewById(R.id.content);
        // initTitleBar reads isShowAll and isChoice, so the extras must be read before this call.
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The request starts only after creation, so the views the listener writes to are already
        // bound.
        initData();
    }

    private void initData() {
        // Cancels the earlier request so that two requests never deliver results into
        // mPetFoodBean.
        cancelController(mLastController);
        mLastController = PetController.getInstance().getPetFoodDetail(getLoginAccount(), mPetFoodId, mPetFoodDetailListener);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    /**
     * Does nothing until a bean has arrived. The icon uses the 160 WebP URL, and content is
     * rendered as HTML through Helper.fromHtml.
     */
    private void refreshFoodInfo() {
        if (mPetFoodBean != null) {
            mIconImageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mPetFoodBean.icon)));
            mBrandNameTextView.setText(mPetFoodBean.brand);
            mOriginTextView.setText(mPetFoodBean.origin);
            mContentTextView.setText(Helper.fromHtml(mPetFoodBean.content));
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1449));
        // isShowAll is tested first, so if both flags were set, show-all mode wins.
        if (isShowAll) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1025));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    PetFoodListActivity.launch(getActivity(), mPetRaceId);
                }
            });
        } else if (isChoice) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    Intent result = new Intent();
                    // Sends whatever bean was loaded last. The putExtra overload means PetFoodBean
                    // must be Parcelable or Serializable.
                    result.putExtra("result", mPetFoodBean);
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
        } else {
            mTitleBar.setRightViewIsGone();
        }
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Cache and network callbacks both replace the bean and redraw, so a cached copy shows first
     * and the fresh one overwrites it.
     */
    private Listener<PetFoodBean> mPetFoodDetailListener = new Listener<PetFoodBean>() {

        @Override
        public void onCacheComplete(Controller controller, PetFoodBean result) {
            mPetFoodBean = result;
            refreshFoodInfo();
        }

        @Override
        public void onNext(Controller controller, PetFoodBean result) {
            mPetFoodBean = result;
            refreshFoodInfo();
        }

    };

}
