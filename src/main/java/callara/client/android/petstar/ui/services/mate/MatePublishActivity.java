/*
 * Publishes a mate post for one pet: the user picks up to six images, writes text, confirms a
 * location and can switch on sharing to WeChat Moments, Weibo and QZone. The images live in
 * ImagesRecyclerAdapter. Its data list is what gets saved on rotation, sent to AdoptMateController
 * and handed to the picker and image editor, and results come back through onPickerImages,
 * onPickerImage and onSafeActivityResult. The location comes from the LocationModule callbacks or
 * from EditLocationActivity and is kept in mChoiceClientLocation, which initAddress turns into the
 * city, coordinates and address sent on publish. After a successful publish the activity closes
 * MatePetChoiceActivity, posts MatePublishCompleteEvent, starts the chosen shares, which chain
 * Weibo, then QZone, then WeChat Moments, and finishes.
 */
package callara.client.android.petstar.ui.services.mate;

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
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MatePublishCompleteEvent;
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
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MatePublishActivity extends PetstarActivity {
    /**
     * Key for the pet id in both the launch intent and the saved state; launchToPublish writes it
     * and initArguments reads it under the same key.
     */
    public static final String PET_ID = "pet_id";
    /**
     * Request code for EditLocationActivity, used both from the location row and from next() when
     * no city is known; the result is handled in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 8192;
    /**
     * Request code for editing in ShowImagesActivity; its result replaces the whole image list.
     */
    private static final int REQUEST_CODE_EDIT_IMAGES = 8193;
    private long petId;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;
    private RecyclerView mImagesRecyclerView;
    /**
     * Side of each square thumbnail in pixels, computed once in onSafeCreate so that four fit
     * across the screen after 48dp of margins.
     */
    private int mImageSize;
    private ImageView mWechatBtn;
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;
    /**
     * Share toggles read only after a successful publish; each one is mirrored by its button's
     * light or grey background.
     */
    private boolean mShareWechat;
    private boolean mShareWeibo;
    private boolean mShareQZone;
    private EditText mContentView;
    /**
     * Request from the last publishMate call; it is set in onStart and cancelled before the next
     * attempt starts.
     */
    public Controller mLastController;
    /**
     * Used only as the restore source for the adapter's first data; it stays null on a fresh start
     * or when no images were saved.
     */
    private ArrayList<Uri> mImageUris;
    private SimpleInputBar mPublishInputBar;
    /**
     * Set once any image is picked or edited; together with edited text it makes back and the
     * title back button ask for confirmation before leaving.
     */
    private boolean isChooseImagse = false;

    /**
     * Publish parameters filled by initAddress just before each attempt; mLat and mLng hold
     * degrees multiplied by 1e6 and truncated to long.
     */
    private int mCityId;
    private long mLat;
    private long mLng;
    private String mLongAddress;
    /**
     * Location the post will use, set by refreshLocation or by the account-city fallback in
     * onGetClientLocationError; it survives rotation through the saved state.
     */
    private ClientLocation mChoiceClientLocation;
    private TextView mLocationTextView;

    /**
     * Trimmed text kept so the success callback can reuse it for the share captions.
     */
    private String mContent;

    /**
     * Entry point for other screens; a null activity makes the call do nothing.
     */
    public static void launchToPublish(Activity activity, long petId) {
        if (activity != null) {
            Intent intent = new Intent(activity, MatePublishActivity.class);
            intent.putExtra(PET_ID, petId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        initArguments(savedInstanceState);
        // A missing or non-positive pet id closes the screen before any module, layout or view is
        // set up, so none of the later setup runs for it.
        if (petId <= 0) {
            finish();
            return;
        }
        registerModule(LocationModule.class);
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_mate_publish);
        // Example: a 1080px wide screen where 48dp is 144px gives (1080 - 144) / 4 = 234px per
        // thumbnail.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48)) / 4;
        initTitleBar();
        initView();
        initPublishInputBar();
    }

    /**
     * On a restore, reads the pet id, the saved image URIs, the chosen-image flag and the location
     * from the bundle. On a fresh start, reads the pet id from the intent, using -1 when it is
     * absent, which onSafeCreate then rejects.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            petId = savedInstanceState.getLong(PET_ID, petId);
            mImageUris = savedInstanceState.getParcelableArrayList("LastCameraPicOutPath");
            isChooseImagse = savedInstanceState.getBoolean("isChooseImagse");
            mChoiceClientLocation = (ClientLocation) savedInstanceState.getSerializable("ChoiceClientLocation");
        } else {
            petId = getIntent().getLongExtra(PET_ID, -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(PET_ID, petId);
        outState.putBoolean("isChooseImagse", isChooseImagse);
        // The list is stored only when it is not empty, so restoring an empty selection leaves
        // mImageUris null. It is copied into an ArrayList because putParcelableArrayList takes
        // that type.
        if (!mImagesRecyclerAdapter.getData().isEmpty()) {
            outState.putParcelableArrayList("LastCameraPicOutPath", new ArrayList<Uri>(mImagesRecyclerAdapter.getData()));
        }
        outState.putSerializable("ChoiceClientLocation", mChoiceClientLocation);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Starts a location request; the answer arrives in onGetClientLocation or
        // onGetClientLocationError, which fill the location row.
        getLocationModule().getClientLocation(false, true, true, true);

        // The input bar is shown and attached to the content field from a runnable passed with 200
        // to the activity's runOnUiThread overload rather than inline; the 300 matches the
        // reattach in initPublishInputBar.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mContentView, true, 300);
            }
        }, 200);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Saves the WeChat toggle so the next screen starts with the same choice; the Weibo and
        // QZone toggles are worked out again from stored tokens instead.
        SystemPreferencesStore.getInstance().saveShowWechatShareOnPublic(getContext(), mShareWechat);

        // The null checks cover the case where onSafeCreate returned before the views were found.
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
        if (mImagesRecyclerAdapter != null) {
            mImagesRecyclerAdapter.release();
        }
    }

    private void initView() {
        mContentView = (EditText) findViewById(R.id.content);
        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        // Thumbnails sit in one horizontal row, and item animations are turned off for it.
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
        mImagesRecyclerView.setItemAnimator(null);
        // mImageUris is non-null only after a restore that had saved images.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(mImageUris);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);

        mLocationTextView = (TextView) findViewById(R.id.location);
        mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
        View locationLayout = findViewById(R.id.location_layout);
        // Opens the location editor seeded with the current choice, or with the last stored client
        // location when nothing is chosen yet; the pick returns under REQUEST_CODE_CHOICE_CITY.
        locationLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChoiceClientLocation != null) {
                    EditLocationActivity.launch(getActivity(), mChoiceClientLocation, REQUEST_CODE_CHOICE_CITY);
                } else {
                    ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    EditLocationActivity.launch(getActivity(), clientLocation, REQUEST_CODE_CHOICE_CITY);
                }
            }
        });

        // WeChat starts from the saved preference that onSafeRelease writes back; it must be read
        // before initShareButton paints the button.
        mShareWechat = SystemPreferencesStore.getInstance().isShowWechatShareOnPublic(getContext());
        initShareButton();
    }

    private void initPublishInputBar() {
        // The field itself accepts up to 600 characters; the 100-character publish limit is
        // checked separately in next().
        EditTextUtil.autoLimitLength(mContentView, 600);
        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        // Each time the input panel shows, the content field is attached again, here with false
        // where onSafePostCreate passes true.
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                if (isShow) {
                    mPublishInputBar.attachEditText(mContentView, false, 300);
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // Clears any click listener on the bar body, so only the left and right views react to
        // taps.
        titleBar.setOnClickListener(null);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_519));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Leaves at once only when there is no edited text and no picked image; otherwise
                // it asks through showDialog, just as onBackPressed does.
                if (!mPublishInputBar.isEditContent() && !isChooseImagse) {
                    finish();
                } else {
                    showDialog();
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
     * Checks the input, then either asks for a city or publishes, in this order: trim, reject over
     * 100 characters, reject when there is no image, compute the address, then check the city. A
     * user without a city is sent to the location editor and must tap publish again after
     * choosing, because the result handler only refreshes the location.
     */
    private void next() {
        ServicesStatistics.addStatisticEvent(ServicesStatistics.MATE_CLICK_PUBLISH_BUTTON);
        mContent = mContentView.getText().toString().trim();
        if (mContent.length() > 100) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_990));
            return;
        }
        if (mImagesRecyclerAdapter.getData().isEmpty()) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1275));
            return;
        }
        initAddress();
        // Example: with no chosen location and an account city id of 0, mCityId is 0, so the
        // editor opens instead of a publish starting.
        if (mCityId <= 0) {
            EditLocationActivity.launch(getActivity(), mChoiceClientLocation, false, REQUEST_CODE_CHOICE_CITY, PetStringUtil.getString(R.string.pet_text_146));
        } else {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
            publishContrller(mContent);
        }
    }

    private void publishContrller(String content) {
        // Cancels the request from the previous attempt before starting a new one; mLastController
        // is replaced in onStart.
        this.cancelController(mLastController);
        // The image list is copied into a LinkedList so that later edits to the adapter do not
        // change what is sent.
        AdoptMateController.getInstance().publishMate(getLoginAccount(), petId, new LinkedList<>(mImagesRecyclerAdapter.getData()), StringUtils.filterSpace(content), mCityId, mLat, mLng, mLongAddress, new Listener<ImageListBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                // The progress dialog stays up until onNext or onError dismisses it.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
            }

            @Override
            public void onNext(Controller controller, ImageListBean result) {
                getDialogModule().dismissDialog();

                // The result supplies the uploaded image URLs and the post id that the share links
                // use; the share chain is started before finish() runs.
                downloadPicAndShare(result, mContent);
                ActivitiesHelper.getInstance().closeTarget(MatePetChoiceActivity.class);
                // Listeners on the common event bus are told that a mate post was published.
                EventBusUtil.getInstance().getCommonEventBus().post(new MatePublishCompleteEvent());

                ServicesStatistics.addStatisticEvent(ServicesStatistics.MATE_PUBLISH_SUCCESS);
                finish();
            }

            // On failure the screen stays open with its text and images so the user can try again;
            // the error detail is shown and also logged.
            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
                ExceptionLogUtils.postCatchedException("Publish", "publish mate post fail", error);
            }
        });
    }

    /**
     * Derives the publish location. With a chosen location it uses that location's city id, its
     * coordinates times 1e6 and its toString as the address. Without one it uses the account city
     * id and address when that id is positive, and otherwise city 0, zero coordinates and the
     * pet_text_1093 string. Example: latitude 31.2304 becomes (long) 31230400.0 = 31230400, and
     * the cast truncates toward zero.
     */
    private void initAddress() {
        mCityId = mChoiceClientLocation == null ? (getLoginAccount().getCityId() > 0 ? getLoginAccount().getCityId() : 0) : mChoiceClientLocation.cityId;
        mLat = mChoiceClientLocation == null ? 0 : ((long) (mChoiceClientLocation.latitude * 1e6));
        mLng = mChoiceClientLocation == null ? 0 : ((long) (mChoiceClientLocation.longitude * 1e6));
        mLongAddress = mChoiceClientLocation == null ? (getLoginAccount().getCityId() > 0 ? getLoginAccount().getAddress() : PetStringUtil.getString(R.string.pet_text_1093)) : mChoiceClientLocation.toString();
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // Falls back in order to the last stored client location, then the account's city, then a
        // placeholder label with a toast. The first branch only sets the label and leaves
        // mChoiceClientLocation as it was, so initAddress may still fall back to the account city.
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            mLocationTextView.setText(clientLocation.provinceName + " " + clientLocation.cityName);
        } else if (getLoginAccount().getCityId() > 0) {
            // This built location sets only an empty province, the city name and the city id taken
            // from the account.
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


    /**
     * Same fallback as the error path, except that a non-null location is stored as the choice; a
     * null location from the module or the editor drops to the account city or the placeholder.
     */
    private void refreshLocation(ClientLocation clientLocation) {
        mChoiceClientLocation = clientLocation;
        if (mChoiceClientLocation != null) {
            mLocationTextView.setText(clientLocation.provinceName + " " + clientLocation.cityName);
        } else if (getLoginAccount().getCityId() > 0) {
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

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // The location editor returns a serialized ClientLocation under the clientLocation extra.
        if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == RESULT_OK) {
            ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            refreshLocation(clientLocation);
        } else if (requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == RESULT_OK) {
            // Edited images come back as URI strings; only the first six are kept, and they
            // replace the whole list and set the chosen-image flag.
            String[] uris = data.getStringArrayExtra("uris");
            if (uris != null) {
                List<Uri> imageUris = new ArrayList<Uri>();
                for (String url : uris) {
                    // Example: eight returned strings keep only those at indexes 0 to 5.
                    if (imageUris.size() < 6) {
                        imageUris.add(UriUtils.parseUri(url));
                    }
                }
                isChooseImagse = true;
                mImagesRecyclerAdapter.setData(imageUris);
                // Scrolls to the last position, which is the add tile while fewer than six images
                // are shown.
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        }
    }


    /**
     * Takes the first uploaded image, asks for its WebP 160 URL, downloads it to a file and starts
     * the share chain with that file's path. With no image URL it starts the chain with an empty
     * path, which the later steps replace with a bundled logo. After a download the chain starts
     * only from the download listener's onNext.
     */
    private void downloadPicAndShare(final ImageListBean mImageListBean, final String content) {
        if (mImageListBean == null) {
            return;
        }
        String image = "";
        if (mImageListBean.mImageUrls != null && !mImageListBean.mImageUrls.isEmpty()) {
            image = ImageDisplayer.getWebP160PicUrl(mImageListBean.mImageUrls.get(0));
        }
        if (!TextUtils.isEmpty(image)) {
            PictureController.getInstance().downloadPic(getLoginAccount(), image, new Listener<File>() {
                @Override
                public void onNext(Controller controller, final File result) {
                    shareToWeibo(content, result.getPath(), mImageListBean);
                }
            });
        } else {
            shareToWeibo(content, "", mImageListBean);
        }
    }

    /**
     * First link of the share chain, which runs Weibo, then QZone, then WeChat Moments. Each
     * disabled platform is skipped, and a completed, failed or cancelled share hands over to the
     * next enabled one. Only the last platform in the run shows a result toast, and a cancel on it
     * shows nothing.
     */
    private void shareToWeibo(final String content, final String picturePath, final ImageListBean bean) {
        if (mShareWeibo) {
            // Empty content becomes a single space; otherwise it is cut by limitString to 20 and
            // wrapped in curly quotes. The formatted caption is limited to 80, and the post URL
            // and Weibo name are appended after that limit.
            String contentStr = TextUtils.isEmpty(content) ? " " : "“" + EditTextUtil.limitString(content, 20, false) + "”";
            String shareContent = EditTextUtil.limitString(String.format(PetStringUtil.getString(R.string.pet_text_1115), contentStr), 80, false)
                    + WebUrlConfig.getMateWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_WEIBO) + ThirdShareModule.getWeiBoName();
            // The downloaded file is preferred; the Weibo logo path is used when the download gave
            // no path.
            getThirdShareModule().shareToWeibo(shareContent, TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : picturePath, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platformName) {
                    if (mShareQZone) {
                        shareToQZone(content, picturePath, bean);
                    } else if (mShareWechat) {
                        shareToWeiChatMoments(content, picturePath, bean);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    }
                }

                @Override
                public void onError(String platformName, Throwable throwable) {
                    if (mShareQZone) {
                        shareToQZone(content, picturePath, bean);
                    } else if (mShareWechat) {
                        shareToWeiChatMoments(content, picturePath, bean);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                }

                @Override
                public void onCancel(String platformName) {
                    if (mShareQZone) {
                        shareToQZone(content, picturePath, bean);
                    } else if (mShareWechat) {
                        shareToWeiChatMoments(content, picturePath, bean);
                    }
                }
            });
        } else {
            // With Weibo off, the chain starts at the next enabled platform without any toast.
            if (mShareQZone) {
                shareToQZone(content, picturePath, bean);
            } else if (mShareWechat) {
                shareToWeiChatMoments(content, picturePath, bean);
            }
        }
    }

    /**
     * Second link of the chain. Its image is the S150 variant of the first uploaded URL rather
     * than the downloaded file; when there is none it passes the logo path, and it passes that
     * emptiness as a flag beside it. The caption is limitString at 100 in curly quotes, or the
     * pet_text_1183 string when the content is empty.
     */
    private void shareToQZone(final String content, final String picturePath, final ImageListBean bean) {
        if (mShareQZone) {
            String image = "";
            if (bean.mImageUrls != null && !bean.mImageUrls.isEmpty()) {
                image = ImageDisplayer.getS150PicUrl(bean.mImageUrls.get(0));
            }
            String str;
            if (TextUtils.isEmpty(content)) {
                str = PetStringUtil.getString(R.string.pet_text_1183);
            } else {
                str = "“" + EditTextUtil.limitString(content, 100, false) + "”";
            }

            getThirdShareModule().shareToQZone(" ", str, TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image,
                    WebUrlConfig.getMateWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_QZONE), TextUtils.isEmpty(image), new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platformName) {
                            if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath, bean);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            }
                        }

                        @Override
                        public void onError(String platformName, Throwable throwable) {
                            if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath, bean);
                            } else {
                                // The missing-QQ-client message appears only when QZone is the
                                // last platform; with WeChat next, the error just hands over.
                                if (throwable != null && (throwable instanceof QQClientNotExistException)) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                                }
                            }
                        }

                        @Override
                        public void onCancel(String platformName) {
                            if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath, bean);
                            }
                        }
                    });
        } else {
            shareToWeiChatMoments(content, picturePath, bean);
        }
    }

    /**
     * Last link of the chain; it does not check mShareWechat itself, so its callers decide. The
     * caption is limitString at 60 in curly quotes, or pet_text_1183 when the content is empty; a
     * cancel shows nothing.
     */
    private void shareToWeiChatMoments(final String content, final String picturePath, final ImageListBean bean) {
        String str;
        if (TextUtils.isEmpty(content)) {
            str = PetStringUtil.getString(R.string.pet_text_1183);
        } else {
            str = "“" + EditTextUtil.limitString(content, 60, false) + "”";
        }
        getThirdShareModule().shareToWechatMoments(str, " ", TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH
                        : picturePath, WebUrlConfig.getMateWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4,
                new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }

                    @Override
                    public void onCancel(String platformName) {
                    }
                });
    }

    /**
     * Paints the three toggles and wires their clicks. WeChat starts from the saved preference,
     * and Weibo and QZone from whether a stored token exists, where QZone also counts a QQ token.
     * Clicking a lit toggle turns it off. Clicking a grey one lights it at once when a token
     * exists, or starts authorization and lights it only when that completes, leaving it grey on
     * failure or cancel.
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

        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The WeChat client check comes first: without a valid client a dialog appears and
                // the toggle is left unchanged, even when it is lit.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new YourPetDialogBuilder(getActivity()).title(PetStringUtil.getString(R.string.pet_text_1362)).content(PetStringUtil.getString(R.string.pet_text_289)).positiveText(PetStringUtil.getString(R.string.pet_text_136)).show();
                } else if (mShareWechat) {
                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
                    mShareWechat = false;
                } else {
                    if (getThirdShareModule().checkWechatToken()) {
                        mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                        mShareWechat = true;
                    } else {
                        getThirdShareModule().wechatAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String uid, String token, long expires_in) {
                                mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                                mShareWechat = true;
                            }

                            @Override
                            public void onFail(Throwable t) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        });

        mWeiboBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mShareWeibo) {
                    mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
                    mShareWeibo = false;
                } else {
                    if (getThirdShareModule().checkWeiboToken()) {
                        mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                        mShareWeibo = true;
                    } else {
                        getThirdShareModule().weiboAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String uid, String token, long expires_in) {
                                mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                                mShareWeibo = true;
                            }

                            @Override
                            public void onFail(Throwable t) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
            }
        });

        mQZoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mShareQZone) {
                    mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
                    mShareQZone = false;
                } else {
                    if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
                        mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                        mShareQZone = true;
                    } else {
                        getThirdShareModule().qZoneAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String uid, String token, long expires_in) {
                                mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                                mShareQZone = true;
                            }

                            @Override
                            public void onFail(Throwable t) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
            }
        });
    }

    private void showChoiceImagesActionMenu() {
        // Offers two choices: index 0 opens the camera and index 1 the multi-picker.
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802)).setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_614)).setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                if (index == 0) {
                    getPickerModule().launchSystemCameraToPictureForResult();
                } else if (index == 1) {
                    // The current URIs are passed as strings with a limit of 6; onPickerImages
                    // then replaces the whole list with what comes back.
                    ArrayList<String> selected = new ArrayList<String>();
                    List<Uri> lists = mImagesRecyclerAdapter.getData();
                    for (Uri imageUri : lists) {
                        selected.add(imageUri.toString());
                    }
                    getPickerModule().launchMultilPickerForResult(6, selected);
                }
            }
        }).show();
    }

    /**
     * Replaces the list with at most the first six URIs; a null list is ignored and leaves the
     * flag as it was.
     */
    @Override
    public void onPickerImages(List<Uri> photoUris) {
        if (photoUris != null) {
            List<Uri> imageUris = new ArrayList<Uri>();
            for (Uri uri : photoUris) {
                if (imageUris.size() < 6) {
                    imageUris.add(uri);
                }
            }
            // As with edits, picking images sets isChooseImagse, so leaving asks for confirmation.
            isChooseImagse = true;
            mImagesRecyclerAdapter.setData(imageUris);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        // Appends one image only while fewer than six are held; a null URI or a full list is
        // ignored without any message.
        if (photoUri != null && mImagesRecyclerAdapter.getDataCount() < 6) {
            isChooseImagse = true;
            mImagesRecyclerAdapter.addData(photoUri);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onBackPressed() {
        // When the input bar handles the back key itself, nothing else happens.
        if (mPublishInputBar.onBackKeyDown()) {
            return;
        }
        if (mPublishInputBar.isEditContent() || isChooseImagse) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Confirms discarding the post; the positive action also closes MatePetChoiceActivity and then
     * finishes, while the negative action is given no callback.
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802)
                , new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ActivitiesHelper.getInstance().closeTarget(MatePetChoiceActivity.class);
                        finish();
                    }
                }, null);
    }

    /**
     * Adapter for the thumbnail row. Its URI list is the one source for publishing, saved state,
     * the picker and the editor, and it adds a trailing add tile as its foot view.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<Uri> {
        protected ImagesRecyclerAdapter(List<Uri> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // Example: with 5 images the add tile shows, and with 6 it is hidden, matching the
            // six-image caps elsewhere.
            return getDataCount() < 6;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getContext(), mImagesRecyclerView) {
                public FrescoImageView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.mate_publish_image_item_add;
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

                    // With no images the add tile is the first cell and gets the same 12dp left
                    // margin as a first thumbnail; otherwise it sits at the row's end with a 4dp
                    // right margin.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    if (isDataEmpty()) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                    }

                    img.setLayoutParams(params);
                }

                @Override
                public void onUpdateViews() {
                    // The drawable depends on whether any image is held, so the tile changes when
                    // the list goes between empty and non-empty.
                    img.setImageURI(isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2, ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                }
            };
        }

        @Override
        public AdapterItem<Uri> onCreateItem(int itemViewType) {
            return new AdapterItem<Uri>() {
                public FrescoImageView img;
                public ImageView delete;
                public String imagePath;

                @Override
                public int getLayoutResId() {
                    return R.layout.mate_publish_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    delete = (ImageView) root.findViewById(R.id.delete);
                    // Every thumbnail is a square mImageSize on each side.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(final Uri model, final int position) {
                    super.onUpdateViews(model, position);
                    // The image only reloads when the shown path changes; the margin and the
                    // delete listener are refreshed on every bind.
                    {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                        // Only the first thumbnail gets the 12dp left margin, and every thumbnail
                        // has no right margin.
                        if (position == 0) {
                            params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                            params.rightMargin = 0;
                        } else {
                            params.leftMargin = 0;
                            params.rightMargin = 0;
                        }

                        img.setLayoutParams(params);
                        if (imagePath == null || !imagePath.equals(model.getPath())) {
                            img.setImageURI(model, ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                            imagePath = model.getPath();
                        }

                        delete.setVisibility(View.VISIBLE);
                        // The listener is rebuilt on each bind so it removes the item at the bound
                        // position. setData then swaps in the shorter list, and once fewer than
                        // six remain hasFootView brings the add tile back.
                        delete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                List<Uri> uriList = getData();
                                uriList.remove(position);
                                setData(uriList);
                            }
                        });
                    }
                }

                // Opens the image viewer for editing with every URI as a string and the tapped
                // index; its result under REQUEST_CODE_EDIT_IMAGES replaces the list.
                @Override
                public void onClickItem(Uri model, int position) {
                    List<Uri> uriList = mImagesRecyclerAdapter.getData();
                    String[] uris = new String[uriList.size()];
                    for (int i = 0; i < uriList.size(); i++) {
                        uris[i] = uriList.get(i).toString();
                    }
                    ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, position);
                }

                @Override
                public void onLongClickItem(Uri model, int position) {
                }
            };
        }
    }
}
