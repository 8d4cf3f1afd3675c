/*
 * Lets the user publish a new adoption listing for a pet, or update an existing one, by collecting
 * text, up to six images, a location and a set of share targets. The two static launchers put the
 * mode, the pet attributes and either a pet id or an AdoptDetailBean into the intent.
 * initArguments reads these back, or reads the saved state after recreation, and onSafeCreate
 * closes the screen when the required id or bean is missing. The image list lives in
 * ImagesRecyclerAdapter, which the pickers, the image editor result, the delete buttons and the
 * send and save paths all read or replace. next() validates the input, resolves the address
 * through initAddress and sends it through AdoptMateController; on success, downloadPicAndShare
 * starts a chain that shares to Weibo, then QZone, then WeChat Moments, each step running only
 * when its flag is set.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDetailUpdateEvent;
import callara.client.android.library.events.AdoptPublishCompleteEvent;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.input.SimpleInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.me.EditLocationActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds on PetstarActivity for the onSafe* lifecycle hooks, the location, share, dialog and
 * picker modules, and the callbacks this class overrides (onGetClientLocation,
 * onGetClientLocationError, onPickerImage, onPickerImages).
 */
public class AdoptPublishActivity extends PetstarActivity{
    /**
     * Intent and saved-state key for the screen mode. TYPE_PUBLISH needs PET_ID and TYPE_UPDATE
     * needs ADOPT_DETAIL_BEAN. When reading arguments, any value other than TYPE_PUBLISH is
     * handled by the update branches.
     */
    public static final String JUMP_TYPE = "jumpType";
    public static final int TYPE_PUBLISH = 1;
    public static final int TYPE_UPDATE = 2;

    /**
     * These keys serve both as intent extras from the launchers and as keys in
     * onSaveInstanceState, so initArguments can read either source with the same names.
     */
    public static final String PET_ID = "pet_id";
    public static final String PET_DESCRIPTION = "pet_description";
    public static final String PET_IMMUNE = "pet_immune";
    public static final String PET_WORMS = "pet_worms";
    public static final String PET_STERILIZATION = "pet_sterilization";
    public static final String ADOPT_DETAIL_BEAN = "adopt_detail_bean";
    /**
     * Request codes that let onSafeActivityResult tell a city choice from an edited image list;
     * the two values only need to differ from each other.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 0x2000;
    private static final int REQUEST_CODE_EDIT_IMAGES = 0x2001;
    private int mJumpType;
    /**
     * A value of -1 means no pet was supplied; in publish mode, onSafeCreate finishes the screen
     * for any petId that is zero or less.
     */
    private long petId = -1;
    private String mDescription = "";
    /**
     * Used when neither the intent nor the saved state carries the attribute. The three values are
     * passed unchanged to the publish and update requests.
     */
    private int mImmune = 3;
    private int mWorms = 3;
    private int mSterilization = 3;
    private ClientLocation mChoiceClientLocation;
    private TextView mLocationTextView;
    /**
     * Set whenever the image list is replaced or extended by a picker or the image editor.
     * Together with the input bar's edit flag, it decides whether leaving the screen asks for
     * confirmation. It is kept across recreation.
     */
    private boolean isChooseImagse = false;
    /**
     * mCityId, mLat, mLng and mLongAddress are filled by initAddress just before a request is
     * sent, and are not kept in the saved state.
     */
    private int mCityId;
    private long mLat;
    private long mLng;
    private String mLongAddress;
    /**
     * Side length in pixels of each square thumbnail, computed once in onSafeCreate.
     */
    private int mImageSize;
    private RecyclerView mImagesRecyclerView;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;
    /**
     * Initial image list handed to the adapter in initView; after that, every reader goes through
     * mImagesRecyclerAdapter.getData() instead of this field.
     */
    private ArrayList<Uri> mImageUris = new ArrayList<Uri>();
    private AdoptDetailBean mAdoptDetailBean;
    private EditText mContentView;
    private SimpleInputBar mPublishInputBar;
    /**
     * Share target flags read by the share chain after a successful send. The WeChat flag is
     * loaded from preferences and saved again on release; the Weibo and QZone flags are recomputed
     * from stored tokens each time initShareButton runs.
     */
    private boolean mShareWechat;
    private boolean mShareWeibo;
    private boolean mShareQZone;
    private ImageView mWechatBtn;
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;

    /**
     * Starts the screen in publish mode for the given pet id. A null activity makes the call do
     * nothing.
     */
    public static void launchToPublish(Activity activity,long petId,int sterilization,int immune,int worms,String description) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, AdoptPublishActivity.class);
        intent.putExtra(PET_ID, petId);
        intent.putExtra(PET_WORMS, worms);
        intent.putExtra(PET_IMMUNE, immune);
        intent.putExtra(PET_STERILIZATION, sterilization);
        intent.putExtra(PET_DESCRIPTION, description);
        intent.putExtra(JUMP_TYPE, TYPE_PUBLISH);
        activity.startActivity(intent);
    }
    /**
     * Starts the screen in update mode with the existing listing. initArguments reads the bean
     * back with getSerializableExtra, and the screen finishes if it comes back null.
     */
    public static void launchToUpdate(Activity activity,AdoptDetailBean bean,int sterilization,int immune,int worms,String description) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, AdoptPublishActivity.class);
        intent.putExtra(ADOPT_DETAIL_BEAN, bean);
        intent.putExtra(PET_WORMS, worms);
        intent.putExtra(PET_IMMUNE, immune);
        intent.putExtra(PET_STERILIZATION, sterilization);
        intent.putExtra(PET_DESCRIPTION, description);
        intent.putExtra(JUMP_TYPE, TYPE_UPDATE);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Arguments are read before anything else so that an invalid launch can finish before any
        // view is inflated or module registered.
        initArguments(savedInstanceState);
        if (mJumpType == TYPE_PUBLISH) {
            if (petId <= 0) {
                finish();
                return;
            }
        } else {
            if (mAdoptDetailBean == null) {
                finish();
                return;
            }
        }
        // Four thumbnails fill the screen width minus 48dp of margins. For example, a 1080px wide
        // screen at density 3 gives 48dp = 144px, so (1080 - 144) / 4 = 234px per side.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(),48))/4;
        // The modules are registered before onSafePostCreate, which calls getLocationModule(), and
        // before the share buttons are set up in initView through getThirdShareModule().
        registerModule(LocationModule.class);
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_adopt_publish);
        // initView must run before initPublishInputBar, because the latter limits and attaches
        // mContentView, which initView looks up.
        initTitleBar();
        initView();
        initPublishInputBar();
    }

    /**
     * Prefers the saved state over the intent, so recreation restores the user's edits rather than
     * the original launch values. In the saved-state branch, mDescription becomes null when the
     * key is absent, because getString is called without a default.
     */
    private void initArguments(Bundle savedInstanceState){
        if (savedInstanceState != null) {
            mJumpType = savedInstanceState.getInt(JUMP_TYPE, TYPE_PUBLISH);
            mWorms = savedInstanceState.getInt(PET_WORMS, mWorms);
            mImmune = savedInstanceState.getInt(PET_IMMUNE, mImmune);
            mDescription = savedInstanceState.getString(PET_DESCRIPTION);
            mSterilization = savedInstanceState.getInt(PET_STERILIZATION, mSterilization);
            isChooseImagse = savedInstanceState.getBoolean("isChooseImagse");
            // The list saved from the adapter replaces the field's initial empty list, so both
            // picked files and server images come back together.
            mImageUris = savedInstanceState.getParcelableArrayList("LastCameraPicOutPath");
            mChoiceClientLocation = (ClientLocation) savedInstanceState.getSerializable("ChoiceClientLocation");
        }else{
            mJumpType = getIntent().getIntExtra(JUMP_TYPE, TYPE_PUBLISH);
            mDescription = getIntent().getStringExtra(PET_DESCRIPTION);
            mSterilization = getIntent().getIntExtra(PET_STERILIZATION, mSterilization);
            mImmune = getIntent().getIntExtra(PET_IMMUNE, mImmune);
            mWorms = getIntent().getIntExtra(PET_WORMS, mWorms);
        }
        // The pet id is only read in publish mode; in update mode the listing's identity comes
        // from mAdoptDetailBean.id instead.
        if (mJumpType == TYPE_PUBLISH) {
            if (savedInstanceState != null) {
                petId = savedInstanceState.getLong(PET_ID, petId);
            } else {
                petId = getIntent().getLongExtra(PET_ID, petId);
            }
        } else {
            if (savedInstanceState != null) {
                mAdoptDetailBean = (AdoptDetailBean) savedInstanceState.getSerializable(ADOPT_DETAIL_BEAN);
            } else {
                mAdoptDetailBean = (AdoptDetailBean) getIntent().getSerializableExtra(ADOPT_DETAIL_BEAN);
            }
            // On a fresh start in update mode the images already on the server are appended as
            // parsed URIs, so they show as http entries next to locally picked files.
            if (savedInstanceState == null && mAdoptDetailBean != null && mAdoptDetailBean.imageUrls != null && !mAdoptDetailBean.imageUrls.isEmpty()) {
                if (mImageUris == null) {
                    mImageUris = new ArrayList<Uri>();
                }
                for (String url : mAdoptDetailBean.imageUrls) {
                    mImageUris.add(UriUtils.parseUri(url));
                }
            }
        }
    }

    /**
     * Delegates to the platform only; the values this screen needs are written in the
     * single-Bundle overload below.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Writes the same keys initArguments reads. Location and bean are stored only when non-null,
     * so after recreation they restore as null when they were never set.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(JUMP_TYPE, mJumpType);
        outState.putLong(PET_ID, petId);
        outState.putInt(PET_WORMS, mWorms);
        outState.putInt(PET_IMMUNE, mImmune);
        outState.putInt(PET_STERILIZATION, mSterilization);
        outState.putString(PET_DESCRIPTION, mDescription);
        outState.putBoolean("isChooseImagse", isChooseImagse);
        // Takes the images from the adapter rather than mImageUris, so deletions and picks made on
        // screen survive. A new ArrayList is built because putParcelableArrayList requires an
        // ArrayList.
        outState.putParcelableArrayList("LastCameraPicOutPath", new ArrayList<Uri>(mImagesRecyclerAdapter.getData()));
        if (mChoiceClientLocation != null) {
            outState.putSerializable("ChoiceClientLocation", mChoiceClientLocation);
        }
        if (mAdoptDetailBean != null) {
            outState.putSerializable(ADOPT_DETAIL_BEAN, mAdoptDetailBean);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Requests the current location; the result arrives in onGetClientLocation or
        // onGetClientLocationError, which fill the location label.
        getLocationModule().getClientLocation(false,true,true, true);
        // The input bar is shown and bound to the text field through a Runnable scheduled with
        // 200, after the content view from onSafeCreate exists.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mContentView,true, 300);
            }
        },200);
    }

    @Override
    protected void onSafeRelease() {
        // The null checks matter because onSafeCreate can finish before setContentView, leaving
        // the views unset.
        super.onSafeRelease();
        // Persists the WeChat choice so the next opening of this screen starts with the same state
        // in initView.
        SystemPreferencesStore.getInstance().saveShowWechatShareOnPublic(getContext(),mShareWechat);
        if (mContentView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
        }
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is null when creation ended early because of a missing pet id or bean.
        if (mImagesRecyclerAdapter != null) {
            mImagesRecyclerAdapter.release();
        }
    }

    private void initView() {
        mContentView = (EditText) findViewById(R.id.content);
        // In update mode the text field is prefilled with the listing's current content.
        if (mJumpType == TYPE_UPDATE) {
            mContentView.setText(mAdoptDetailBean.content);
        }
        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
        // With no item animator, setData and addData swap items without RecyclerView change
        // animations.
        mImagesRecyclerView.setItemAnimator(null);
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(mImageUris);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);
        mLocationTextView = (TextView) findViewById(R.id.location);
        View locationLayout = findViewById(R.id.location_layout);
        // Shows a placeholder string until a location callback or the city editor supplies a real
        // location.
        mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
        locationLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Opens the city editor with the current choice or, failing that, the last stored
                // location. The result comes back under REQUEST_CODE_CHOICE_CITY and goes through
                // refreshLocation.
                if (mChoiceClientLocation!=null) {
                    EditLocationActivity.launch(getActivity(),mChoiceClientLocation,REQUEST_CODE_CHOICE_CITY);
                } else {
                    ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    EditLocationActivity.launch(getActivity(),clientLocation,REQUEST_CODE_CHOICE_CITY);
                }
            }
        });

        // Read before initShareButton, which paints the WeChat icon from this flag.
        mShareWechat = SystemPreferencesStore.getInstance().isShowWechatShareOnPublic(getContext());
        initShareButton();
    }

    private void initPublishInputBar(){
        // The 600 limit matches the length check in next(), which measures with
        // EditTextUtil.calculateLength and rejects anything over 600.
        EditTextUtil.autoLimitLength(mContentView, 600);
        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        // Each time the bar reports that it is showing, the text field is attached again with
        // false; the first attach in onSafePostCreate uses true.
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                if(isShow){
                    mPublishInputBar.attachEditText(mContentView,false, 300);
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // Clears any click listener on the bar itself; only the left and right views react.
        titleBar.setOnClickListener(null);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_519));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Back in the title bar asks for confirmation when text was edited or images were
                // chosen, the same rule as onBackPressed.
                if (mPublishInputBar.isEditContent() || isChooseImagse) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                next();
            }
        });
    }

    /**
     * Checks run in order and only the first failure shows a toast: empty text after trim, text
     * over 600 by calculateLength, then an empty image list. For example, content of only spaces
     * trims to "" and stops at the first check. Only then is the address resolved and the request
     * sent.
     */
    private void next(){
        ServicesStatistics.addStatisticEvent(ServicesStatistics.ADOPT_CLICK_PUBLISH_BUTTON);
        String content = mContentView.getText().toString().trim();
        if(ValidationUtils.isEmptyOrNull(content)){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_44));
        }else if (EditTextUtil.calculateLength(content, true) > 600) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_755));
        }else if (mImagesRecyclerAdapter.getData().isEmpty()) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1275));
        }else{
            initAddress();
            // When no city can be resolved, the location editor opens instead of sending. Its
            // result only refreshes the location, so the user must press the send button again.
            if (mCityId <= 0) {
                EditLocationActivity.launch(getActivity(),mChoiceClientLocation, false, REQUEST_CODE_CHOICE_CITY,PetStringUtil.getString(R.string.pet_text_146));
            }else{
                KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
                // Only TYPE_PUBLISH and TYPE_UPDATE send anything; any other jump type ends here
                // without a request.
                if (mJumpType == TYPE_PUBLISH) {
                    publishContrller(content);
                }else if (mJumpType == TYPE_UPDATE) {
                    updateContrller(content);
                }
            }
        }
    }

    /**
     * Holds the running request so that a repeated send cancels it through cancelController before
     * a new one starts.
     */
    public Controller mLastController;
    /**
     * Sends the pet id, the three attributes, the description from the launching screen, a
     * LinkedList of the current image URIs (server http entries and local files alike), the typed
     * content with filterSpace applied, and the address resolved by initAddress.
     */
    private void publishContrller(final String content){
        cancelController(mLastController);
        AdoptMateController.getInstance().publishAdopt(getLoginAccount(), petId, mSterilization, mImmune, mWorms, mDescription,
                new LinkedList<Uri>(mImagesRecyclerAdapter.getData()), StringUtils.filterSpace(content), mCityId, mLat, mLng, mLongAddress,
                new Listener<ImageListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // Storing the controller here lets the next send cancel this one.
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426),false);
                    }

                    @Override
                    public void onNext(Controller controller, ImageListBean mImageListBean) {
                        getDialogModule().dismissDialog();
                        // The share chain starts before the screen finishes. The text passed on is
                        // mDescription, the description supplied at launch.
                        downloadPicAndShare(mImageListBean, mDescription);
                        // Closes the two screens earlier in the publish flow, so finishing returns
                        // past them.
                        ActivitiesHelper.getInstance().closeTarget(AdoptPetChoiceActivity.class);
                        ActivitiesHelper.getInstance().closeTarget(AdoptPetPerfectInfoActivity.class);
                        EventBusUtil.getInstance().getCommonEventBus().post(new AdoptPublishCompleteEvent());
                        ServicesStatistics.addStatisticEvent(ServicesStatistics.ADOPT_PUBLISH_SUCCESS);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                        ExceptionLogUtils.postCatchedException("Publish", "publish adopt post fail", error);
                    }
                });
    }

    /**
     * Same payload as publishing, but keyed by the existing listing's id instead of the pet id.
     */
    private void updateContrller(final String content){
        cancelController(mLastController);
        AdoptMateController.getInstance().updateAdopt(getLoginAccount(),mAdoptDetailBean.id, mSterilization, mImmune, mWorms, mDescription,
                new LinkedList<Uri>(mImagesRecyclerAdapter.getData()), StringUtils.filterSpace(content), mCityId, mLat, mLng, mLongAddress,
                new Listener<ImageListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426),false);
                    }

                    @Override
                    public void onNext(Controller controller, ImageListBean mImageListBean) {
                        getDialogModule().dismissDialog();
                        // Unlike publishing, the response's result flag is checked. When it is
                        // false, a toast is shown and the screen stays open so the user can retry.
                        if(mImageListBean.result){
                            downloadPicAndShare(mImageListBean, mDescription);
                            ActivitiesHelper.getInstance().closeTarget(AdoptPetPerfectInfoActivity.class);
                            // Posts the listing id so other screens holding this listing can
                            // refresh.
                            EventBusUtil.getInstance().getCommonEventBus().post(new AdoptDetailUpdateEvent(mAdoptDetailBean.id));
                            finish();
                        }else{
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_608));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
    }

    /**
     * Resolves the address fields from mChoiceClientLocation, or from the logged-in account when
     * no location was chosen. With no location and an account city id of 0 or less, mCityId
     * becomes 0 and the address is the placeholder string, which makes next() open the city
     * editor. A chosen location with cityId 0 leads there as well.
     */
    private void initAddress(){
        mCityId = (mChoiceClientLocation==null?(getLoginAccount().getCityId()>0?getLoginAccount().getCityId():0):mChoiceClientLocation.cityId);
        // Degrees are scaled by 1E6 and truncated to long. For example, latitude 22.5 becomes
        // 22500000. Without a chosen location, both coordinates are 0.
        mLat = mChoiceClientLocation==null?0:(long)(mChoiceClientLocation.latitude*1E6);
        mLng = mChoiceClientLocation==null?0:(long)(mChoiceClientLocation.longitude*1E6);
        mLongAddress = mChoiceClientLocation==null?(getLoginAccount().getCityId() > 0?getLoginAccount().getAddress():PetStringUtil.getString(R.string.pet_text_1093)):mChoiceClientLocation.toString();
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation,boolean isCache) {
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // The last stored location is used only for the label; mChoiceClientLocation is left as it
        // was, so initAddress then relies on it or on the account city.
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            mLocationTextView.setText(clientLocation.provinceName + " " + clientLocation.cityName);
        } else {
            // With no stored location, a location is built from the account city with an empty
            // province, so initAddress can still obtain a city id.
            if (getLoginAccount().getCityId() > 0) {
                mChoiceClientLocation = new ClientLocation();
                mChoiceClientLocation.provinceName = "";
                mChoiceClientLocation.cityName = getLoginAccount().getCityName();
                mChoiceClientLocation.cityId = getLoginAccount().getCityId();
                mLocationTextView.setText(getLoginAccount().getCityName());
            } else {
                // When no location and no account city are available, the placeholder stays and a
                // toast is shown; sending will later open the city editor.
                mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
            }
        }
    }

    /**
     * Shared by the location callback and the city editor result. A null location falls back to
     * the account city, in the same way as the error path.
     */
    private void refreshLocation(ClientLocation clientLocation){
        mChoiceClientLocation = clientLocation;
        if (mChoiceClientLocation != null) {
            mLocationTextView.setText(clientLocation.provinceName + " " + clientLocation.cityName);
        } else {
            if (getLoginAccount().getCityId() > 0) {
                mChoiceClientLocation = new ClientLocation();
                mChoiceClientLocation.provinceName = "";
                mChoiceClientLocation.cityName = getLoginAccount().getCityName();
                mChoiceClientLocation.cityId = getLoginAccount().getCityId();
                mLocationTextView.setText(getLoginAccount().getCityName());
            } else {
                mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
            }
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Both branches act only on RESULT_OK, so cancelling the city editor or the image editor
        // leaves the current state unchanged.
        if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == Activity.RESULT_OK) {
            ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            refreshLocation(clientLocation);
        }else if(requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == Activity.RESULT_OK){
            // The editor returns the full list as strings, possibly reordered or reduced. It
            // replaces the adapter data entirely and marks the images as chosen.
            String[] uris = data.getStringArrayExtra("uris");
            if (uris != null) {
                List<Uri> imageUris = new ArrayList<Uri>(); 
                for (String url : uris) {
                    // Caps the list at six. For example, eight returned URIs keep the first six,
                    // and the loop skips the remaining two.
                    if (imageUris.size() < 6) {
                        imageUris.add(UriUtils.parseUri(url));
                    }
                }
                isChooseImagse = true;
                mImagesRecyclerAdapter.setData(imageUris);
                // Scrolls to the last adapter position so the newest entry is visible.
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount()-1);
            }
        }
    }

    /**
     * Turns the first returned image URL into a WebP thumbnail URL with getWebP160PicUrl and
     * downloads it to a file, whose path becomes the share picture. A failed download or a missing
     * URL continues with an empty path, which the share steps replace with a logo. A null response
     * shares nothing.
     */
    private void downloadPicAndShare(final ImageListBean mImageListBean,final String content) {
        if (mImageListBean != null) {
            String image = "";
            if (mImageListBean.mImageUrls != null && !mImageListBean.mImageUrls.isEmpty()) {
                image = ImageDisplayer.getWebP160PicUrl(mImageListBean.mImageUrls.get(0));
            }
            if (!TextUtils.isEmpty(image)) {
                PictureController.getInstance().downloadPic(getLoginAccount(), image, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        shareToWeibo(content,result.getPath(), mImageListBean);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        shareToWeibo(content,"", mImageListBean);
                    }
                });
            } else {
                shareToWeibo(content,"", mImageListBean);
            }
        }
    }

    /**
     * First step of the chain Weibo, then QZone, then WeChat Moments. Each step runs only when its
     * flag is set, and the next step starts whether the previous one completed, failed or was
     * cancelled. A toast appears only at the last step that runs, and a cancel with no step left
     * shows nothing.
     */
    private void shareToWeibo(final String content,final String picturePath, final ImageListBean bean) {
        if (mShareWeibo) {
            // Empty text becomes a single space. Any other text is cut by limitString to 80 and
            // wrapped in curly quotes.
            String contentStr = TextUtils.isEmpty(content) ? " " : "“"+EditTextUtil.limitString(content, 80,false)+"”";
            // The resource string is used as a format with contentStr as its argument; the adopt
            // web URL for this user and listing, tagged as coming from Weibo, and getWeiBoName()
            // are appended.
            String shareContent = String.format(PetStringUtil.getString(R.string.pet_text_821), contentStr) +
                    WebUrlConfig.getAdoptWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_WEIBO)
                    + ThirdShareModule.getWeiBoName();
            // With no downloaded file, the Weibo logo path is shared instead.
            getThirdShareModule().shareToWeibo(shareContent, TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : picturePath,
                    new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platformName) {
                            if (mShareQZone) {
                                shareToQZone(content,picturePath, bean);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(content,picturePath, bean);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            }
                        }

                        @Override
                        public void onError(String platformName, Throwable throwable) {
                            if (mShareQZone) {
                                shareToQZone(content,picturePath, bean);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(content,picturePath, bean);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761) );
                            }
                        }

                        @Override
                        public void onCancel(String platformName) {
                            if (mShareQZone) {
                                shareToQZone(content,picturePath, bean);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(content,picturePath, bean);
                            }
                        }
                    });
        }else if(mShareQZone) {
            shareToQZone(content,picturePath, bean);
        } else if (mShareWechat) {
            shareToWeiChatMoments(content,picturePath, bean);
        }
    }

    /**
     * Unlike the other steps, QZone gets an image URL built by getS150PicUrl from the response's
     * first image, not the downloaded file. When there is none, the logo path is used, and
     * TextUtils.isEmpty(image) tells the share call which case applies.
     */
    private void shareToQZone(final String content,final String picturePath, final ImageListBean bean) {
        String image = "";
        if (bean.mImageUrls != null && !bean.mImageUrls.isEmpty()) {
            image = ImageDisplayer.getS150PicUrl(bean.mImageUrls.get(0));
        }
        String str;
        // Empty text uses a fixed resource string; otherwise the text is cut to 100 and quoted.
        if (TextUtils.isEmpty(content)) {
            str = PetStringUtil.getString(R.string.pet_text_687);
        } else {
            str = "“"+EditTextUtil.limitString(content, 100,false)+"”";
        }
        getThirdShareModule().shareToQZone(" ", str, TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image,
                WebUrlConfig.getAdoptWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_QZONE),
                TextUtils.isEmpty(image),new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(content,picturePath, bean);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        // When WeChat is still to come, its step runs and the QZone error is not
                        // reported. Otherwise, a missing QQ client gets its own message.
                        if (mShareWechat) {
                            shareToWeiChatMoments(content,picturePath, bean);
                        } else {
                            if (throwable != null && throwable instanceof QQClientNotExistException) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761) );
                            }
                        }
                    }

                    @Override
                    public void onCancel(String platformName) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(content,picturePath, bean);
                        }
                    }
                });
    }

    /**
     * Last step of the chain, so completion and failure each end in a toast, and a cancel shows
     * nothing. The text is cut to 60, and the downloaded file or the default logo path is shared
     * with the listing's URL tagged as coming from WeChat Moments.
     */
    private void shareToWeiChatMoments(final String content,final String picturePath, final ImageListBean bean) {
        String str;
        if (TextUtils.isEmpty(content)) {
            str = PetStringUtil.getString(R.string.pet_text_687);
        } else {
            str = "“"+EditTextUtil.limitString(content, 60,false)+"”";
        }
        getThirdShareModule().shareToWechatMoments(str, " ", TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH : picturePath,
                WebUrlConfig.getAdoptWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),4,new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platformName) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
            }

            @Override
            public void onError(String platformName, Throwable throwable) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761) );
            }

            @Override
            public void onCancel(String platformName) {

            }
        });
    }

    /**
     * Each icon is light when its flag is set and grey otherwise. WeChat starts from the stored
     * preference, Weibo from a valid Weibo token, and QZone from either a QZone or a QQ token.
     */
    private void initShareButton() {
        mWechatBtn = (ImageView) findViewById(R.id.weichat);
        mWeiboBtn = (ImageView) findViewById(R.id.sina);
        mQZoneBtn = (ImageView) findViewById(R.id.qzone);

        if (mShareWechat) {
            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
        } else {
            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
        }

        if (getThirdShareModule().checkWeiboToken()) {
            mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
            mShareWeibo = true;
        } else {
            mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
            mShareWeibo = false;
        }

        if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
            mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
            mShareQZone = true;
        } else {
            mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
            mShareQZone = false;
        }
        // Without a usable WeChat client, a dialog is shown and the flag is left unchanged.
        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new YourPetDialogBuilder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                            .show();
                } else if (mShareWechat) {
                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
                    mShareWechat = false;
                } else if (getThirdShareModule().checkWechatToken()) {
                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                    mShareWechat = true;
                } else {
                    getThirdShareModule().wechatAuth(new OnAuthListener() {
                        @Override
                        public void onComplete(String uid, String token, long expireTime) {
                            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                            mShareWechat = true;
                        }

                        @Override
                        public void onFail(Throwable throwable) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });

        // Same toggle rule as WeChat, without the client check.
        mWeiboBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mShareWeibo) {
                    mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
                    mShareWeibo = false;
                } else if (getThirdShareModule().checkWeiboToken()) {
                    mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                    mShareWeibo = true;
                } else {
                    getThirdShareModule().weiboAuth(new OnAuthListener() {
                        @Override
                        public void onComplete(String uid, String token, long expireTime) {
                            mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                            mShareWeibo = true;
                        }

                        @Override
                        public void onFail(Throwable throwable) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });

        // Same toggle rule, accepting either a QZone or a QQ token.
        mQZoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mShareQZone) {
                    mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
                    mShareQZone = false;
                } else if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
                    mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                    mShareQZone = true;
                } else {
                    getThirdShareModule().qZoneAuth(new OnAuthListener() {
                        @Override
                        public void onComplete(String uid, String token, long expireTime) {
                            mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                            mShareQZone = true;
                        }

                        @Override
                        public void onFail(Throwable throwable) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                }
            }
        });
    }
    /**
     * Backs the horizontal thumbnail row. The add tile is shown as a footer while there are fewer
     * than six images, which together with the caps in the picker callbacks limits the list to
     * six.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<Uri> {

        protected ImagesRecyclerAdapter(List<Uri> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            return getDataCount()<6;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getContext(), mImagesRecyclerView) {

                public FrescoImageView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.adopt_publish_image_item_add;
                }

                @Override
                public void onBindViews(View root) {
                    img = (FrescoImageView) root.findViewById(R.id.img);
                }

                @Override
                public void onSetViews() {
                   img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            showChoiceImagesActionMenu();
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // With no images, the add tile takes the 12dp left margin that the first image
                    // would otherwise have and shows the larger add drawable. After images, it
                    // gets a 4dp right margin and the smaller add drawable.
                    if (isDataEmpty()) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(),12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(getContext(),4);
                    }
                    img.setLayoutParams(params);
                    img.setImageURI(isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2,ScreenUtils.dp2px(getContext(),mImageSize),ScreenUtils.dp2px(getContext(),mImageSize));
                }
            };
        }


        @Override
        public AdapterItem<Uri> onCreateItem(int itemViewType) {
            return new AdapterItem<Uri>() {

                public FrescoImageView img;
                public ImageView delete;
                // Path last loaded into this holder, compared against the bound model to decide
                // whether the image needs loading.
                public String imagePath;

                @Override
                public int getLayoutResId() {
                    return R.layout.adopt_publish_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    delete = (ImageView) root.findViewById(R.id.delete);
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(final Uri model, final int position) {
                    super.onUpdateViews(model, position);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // Only the first thumbnail gets the 12dp left margin, so the row lines up with
                    // the screen edge; the others rely on the divider decoration for spacing.
                    if (position == 0) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(),12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                    }
                    img.setLayoutParams(params);
                    // Reloading is skipped when the holder already shows the same path, so an
                    // unchanged image is not reloaded.
                    if (imagePath == null || !imagePath.equals(model.getPath())) {
                        img.setImageURI(model, ScreenUtils.dp2px(getContext(),mImageSize),ScreenUtils.dp2px(getContext(),mImageSize));
                        imagePath = model.getPath();
                        delete.setVisibility(View.VISIBLE);
                    }
                    delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // Removes the entry at the bound position and hands the whole list
                            // back to setData, which refreshes the row and the add tile.
                            List<Uri> uriList = getData();
                            uriList.remove(position);
                            setData(uriList);
                        }
                    });
                }

                @Override
                public void onLongClickItem(Uri model, int position) {
                }

                @Override
                public void onClickItem(Uri model, int position) {
                    // Passes every URI as a string along with the tapped position. The edited list
                    // returns under REQUEST_CODE_EDIT_IMAGES and replaces the current one.
                    List<Uri> uriList = mImagesRecyclerAdapter.getData();
                    String[] uris = new String[uriList.size()];
                    for (int i = 0;i < uriList.size();i++) {
                        uris[i] = uriList.get(i).toString();
                    }
                    ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, position);
                }
            };
        }
    }

    /**************************************************选择图片******************************************************/
    private void showChoiceImagesActionMenu() {
        // Offers two choices besides cancel: index 0 takes a photo, with the result arriving in
        // onPickerImage, and index 1 opens the multi picker, with the result arriving in
        // onPickerImages.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            getPickerModule().launchSystemCameraToPictureForResult();
                        } else if (index == 1) {
                            // Local file images are passed to the picker as already selected, and
                            // server http images count against the limit. For example, two http
                            // images and one file give a picker limit of 6 - 2 = 4, with that one
                            // file preselected. URIs with any other scheme are neither preselected
                            // nor counted.
                            ArrayList<String> selected = new ArrayList<String>();
                            List<Uri> lists = mImagesRecyclerAdapter.getData();
                            int httpImageCount = 0;
                            for (Uri imageUri : lists) {
                                if ("file".equals(imageUri.getScheme())) {
                                    selected.add(imageUri.toString());
                                } else if ("http".equals(imageUri.getScheme())) {
                                    httpImageCount += 1;
                                }
                            }
                            getPickerModule().launchMultilPickerForResult(6-httpImageCount, selected);
                        }
                    }
                }).show();
    }

    @Override
    public void onPickerImages(List<Uri> photoUris) {
        if (photoUris != null) {
            List<Uri> imageUris = new ArrayList<Uri>();
            List<Uri> lists = mImagesRecyclerAdapter.getData();
            for (Uri imageUri : lists) {
                if ("http".equals(imageUri.getScheme())) {
                    imageUris.add(imageUri);
                }
            }

            for (Uri uri : photoUris) {
                if (imageUris.size() < 6) {
                    imageUris.add(uri);
                }
            }
            isChooseImagse = true;
            mImagesRecyclerAdapter.setData(imageUris);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount()-1);
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        if (photoUri != null && mImagesRecyclerAdapter.getDataCount()<6) {
            isChooseImagse = true;
            mImagesRecyclerAdapter.addData(photoUri);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount()-1);
        }
    }

    @Override
    public void onBackPressed() {
        // The input bar handles back first (for example, to close its own panel); only when it
        // does not consume the key are the confirmation and default handling reached.
        if (mPublishInputBar.onBackKeyDown()) {
            return;
        }
        if (mPublishInputBar.isEditContent() || isChooseImagse) {
            showDialog();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Confirming closes the earlier flow screens, including the pet choice screen only in publish
     * mode, and then finishes. The other button has no callback.
     */
    private void showDialog(){
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201),
                PetStringUtil.getString(R.string.pet_text_136),
                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if(mJumpType == TYPE_PUBLISH) {
                            ActivitiesHelper.getInstance().closeTarget(AdoptPetChoiceActivity.class);
                        }                        
                        ActivitiesHelper.getInstance().closeTarget(AdoptPetPerfectInfoActivity.class);
                        finish();
                    }
                }, null);
    }
}
