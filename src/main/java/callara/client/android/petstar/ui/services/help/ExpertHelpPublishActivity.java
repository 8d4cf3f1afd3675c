/*
 * Provides the form where a user writes an expert-help post: they pick a help type and a pet,
 * enter a title and body, attach up to six images, and choose share targets before publishing. All
 * form state lives in this activity's fields. It is written to the instance-state Bundle and read
 * back under matching keys. Results from the pet, type, image-edit and picker screens arrive
 * through onSafeActivityResult, onPickerImages and onPickerImage. Publishing checks the inputs in
 * a fixed order and sends them through ExpertHelpController. On success it starts a share chain
 * (Weibo, then QZone, then WeChat Moments), opens the new post's detail screen and finishes. Both
 * back paths ask isChange whether to confirm discarding first.
 */
package callara.client.android.petstar.ui.services.help;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.input.SimpleInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;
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
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Uses the onSafe* lifecycle hooks of PetstarActivity, plus the share, dialog and picker modules
 * that its getters return.
 */
public class ExpertHelpPublishActivity extends PetstarActivity {

    /**
     * Private request codes for the add-pet, type and image-edit screens. onSafeActivityResult
     * tells results apart only by code, so each must differ from the others and from the two
     * public codes below.
     */
    private static final int REQUEST_CODE_CHOICE_PET = 26489;
    private static final int REQUEST_CODE_CHOICE_TYPE = 26505;
    private static final int REQUEST_CODE_EDIT_IMAGES = 26521;

    /**
     * REQUEST_CODE_FROM_CHOOSE is passed to MyPetListActivity for pet choice.
     * REQUEST_CODE_FROM_EXPRET_HELP is the code both launch overloads use to start this screen, so
     * callers match its result against it.
     */
    public static final int REQUEST_CODE_FROM_CHOOSE = 0x0301;
    public static final int REQUEST_CODE_FROM_EXPRET_HELP = 0x0302;

    private RelativeLayout mChoosePetView;
    private TextView mPetNameView;

    private EditText mTitleView;
    private EditText mContentView;
    private ScrollView mScrollView;

    private TextView mTypeView;

    private RecyclerView mImagesRecyclerView;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;

    /**
     * A value of -1 means no pet is chosen, and publicHelp refuses to publish while it stays -1.
     * onSafeCheckData sets it to 0 when the account has no pets, and setPetChooseView sets it to
     * the chosen pet's id. Since publicHelp only compares against -1, a value of 0 passes that
     * check.
     */
    private long mPetId = -1;
    private PetBean mPetBean;
    /**
     * Holds the chosen help type id, which publicHelp requires to be above zero. The default 0 (no
     * "type" extra at launch) and the -1 that a type result without the extra yields both block
     * publishing.
     */
    private int mType;
    private String mTypeName;
    private String mTitle;
    private String mContent;
    /**
     * These flags are set only by user actions, and isChange reads them to decide whether leaving
     * needs confirmation. They are not written to the saved Bundle, so all three read false again
     * after the activity is recreated.
     */
    private boolean isChooseType = false;
    private boolean isChoosePet = false;
    private boolean isChooseImagse = false;
    /**
     * Side of each square image cell in pixels, set once in onSafeCreate. Example: a 1080px-wide
     * screen at density 3 gives (1080 - 144) / 4 = 234.
     */
    private int mImageSize;
    /**
     * Handed to the adapter when initView builds it. After a restore, initArguments has already
     * replaced it with the list read from the saved Bundle.
     */
    private List<Uri> mImageUris = new ArrayList<>();

    private SimpleInputBar mPublishInputBar;

    /**
     * Holds the most recent publish request. The listener's onStart sets it, and publicHelp
     * cancels it before starting a new request.
     */
    public Controller mLastController;

    private ImageView mWechatBtn;
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;

    /**
     * Hold the share targets used after publishing. Weibo and QZone start on only when a stored
     * token exists. WeChat starts from a saved preference and is written back to it in
     * onSafeRelease.
     */
    private boolean mShareWechat;
    private boolean mShareWeibo;
    private boolean mShareQZone;

    /**
     * Shows the input bar and binds it to whichever field was touched, passing 20 with the title
     * and 800 with the content. Returning false leaves the touch to the EditText itself, so cursor
     * placement and focus still work.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mPublishInputBar.setVisibility(View.VISIBLE);
            v.setFocusable(true);
            v.requestFocus();
            // Touching one field re-registers this same listener on the other field, so the bar's
            // binding follows whichever field was touched last.
            if (v == mTitleView) {
                mPublishInputBar.attachEditText(mTitleView, false, 20, false);
                mContentView.setOnTouchListener(mTouchListener);
            } else if (v == mContentView) {
                mPublishInputBar.attachEditText(mContentView, false, 800);
                mTitleView.setOnTouchListener(mTouchListener);
            }
            return false;
        }
    };

    /**
     * Opens the form with no preset type; the caller gets the result under
     * REQUEST_CODE_FROM_EXPRET_HELP. A null activity does nothing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertHelpPublishActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE_FROM_EXPRET_HELP);
        }
    }

    /**
     * Works like the plain launch but presets the type id and its display name through the "type"
     * and "typeName" extras. initArguments reads those extras only when there is no saved state.
     */
    public static void launch(Activity activity, int defaultType, String defaultName) {
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertHelpPublishActivity.class);
            intent.putExtra("type", defaultType);
            intent.putExtra("typeName", defaultName);
            activity.startActivityForResult(intent, REQUEST_CODE_FROM_EXPRET_HELP);
        }
    }

    /**
     * Order matters here. mImageSize must exist before initView builds cells sized by it.
     * initArguments must run before initView so restored text, type and pet get shown.
     * initPublishInputbar uses the fields that initView finds. The share module is registered
     * before initView, which queries getThirdShareModule through initShareButton.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(ThirdShareModule.class);

        setContentView(R.layout.activity_expert_help_public);
        // Subtracts 48dp of fixed spacing from the screen width and splits the rest four ways. At
        // density 2 on a 720px screen: (720 - 96) / 4 = 156.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48)) / 4;
        initArguments(savedInstanceState);
        initTitleBar();
        initView();
        initPublishInputbar();

    }

    /**
     * A saved Bundle wins over the launch intent. After recreation, the type, name, pet id, pet,
     * images, title and body come back under the keys onSaveInstanceState wrote. On a first start,
     * only the preset type and name come from the intent, and the pet and images keep their field
     * defaults.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("mType", 0);
            mTypeName = savedInstanceState.getString("mTypeName");
            mPetId = savedInstanceState.getLong("mPetId", 0);
            // Images are stored under the "LastCameraPicOutPath" key. The list read here replaces
            // the default empty list before initView hands it to the adapter.
            mImageUris = savedInstanceState.getParcelableArrayList("LastCameraPicOutPath");
            mPetBean = (PetBean) savedInstanceState.getSerializable("mPetBean");
            mTitle = savedInstanceState.getString("title");
            mContent = savedInstanceState.getString("content");
        } else {
            mType = getIntent().getIntExtra("type", 0);
            mTypeName = getIntent().getStringExtra("typeName");
        }
    }

    /**
     * Saves the trimmed text currently in the views rather than mTitle or mContent, so typing done
     * after creation survives. Images come from the adapter's current data, copied into an
     * ArrayList because putParcelableArrayList takes that type. The pet is written only when one
     * is set; otherwise initArguments reads null and initView skips the pet row.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String title = mTitleView.getText().toString().trim();
        String content = mContentView.getText().toString().trim();
        outState.putString("title", title);
        outState.putString("content", content);
        outState.putInt("mType", mType);
        outState.putString("mTypeName", mTypeName);
        outState.putLong("mPetId", mPetId);
        outState.putParcelableArrayList("LastCameraPicOutPath", new ArrayList<>(mImagesRecyclerAdapter.getData()));
        if (mPetBean != null) {
            outState.putSerializable("mPetBean", mPetBean);
        }
    }

    /**
     * Sets up the pet row from the login account. With no pets, the id becomes 0, the row shows a
     * grey prompt, and a tap opens AddPetActivity, whose result returns under
     * REQUEST_CODE_CHOICE_PET. Otherwise a tap opens MyPetListActivity with the current id, which
     * answers under REQUEST_CODE_FROM_CHOOSE.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (!getLoginAccount().hasPet()) {
            mPetId = 0;
            mPetNameView.setText(PetStringUtil.getString(R.string.pet_text_250));
            mPetNameView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mChoosePetView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    KeyBoardUtils.hideSoftInput(getActivity());
                    AddPetActivity.launchForResult(getActivity(), REQUEST_CODE_CHOICE_PET);
                }
            });
        } else {
            // With exactly one pet, it is preselected with isChange false, so this alone never
            // makes isChange report an edit.
            if (getLoginAccount().hasSinglePet()) {
                setPetChooseView(getLoginAccount().getPets().get(0), false);
                mChoosePetView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        KeyBoardUtils.hideSoftInput(getActivity());
                        MyPetListActivity.launchToChoice(getActivity(), mPetId, REQUEST_CODE_FROM_CHOOSE);
                    }
                });
            } else {
                // With several pets nothing is preselected, so mPetId stays at the restored value
                // or -1 until the user picks one.
                mChoosePetView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        KeyBoardUtils.hideSoftInput(getActivity());
                        MyPetListActivity.launchToChoice(getActivity(), mPetId, REQUEST_CODE_FROM_CHOOSE);
                    }
                });
            }
        }
    }

    /**
     * Persists only the WeChat toggle, so the next form starts with the same WeChat choice. It
     * also hides the keyboard through the content field.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        SystemPreferencesStore.getInstance().saveShowWechatShareOnPublic(getContext(), mShareWechat);
        if (mContentView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
        }
    }

    /**
     * Releases the input bar and the adapter. The null checks cover the case where either was
     * never assigned.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
        if (mImagesRecyclerAdapter != null) {
            mImagesRecyclerAdapter.release();
        }
    }

    /**
     * Finds the views and wires the type row to ExpertHelpTypeActivity, which answers under
     * REQUEST_CODE_CHOICE_TYPE. It then builds the horizontal image strip and fills the form from
     * the fields initArguments set.
     */
    private void initView() {
        mChoosePetView = (RelativeLayout) findViewById(R.id.choose_pet);
        mPetNameView = (TextView) findViewById(R.id.pet_name);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);

        mTypeView = (TextView) findViewById(R.id.type);
        mTitleView = (EditText) findViewById(R.id.title);
        mContentView = (EditText) findViewById(R.id.content);
        RelativeLayout typeClickView = (RelativeLayout) findViewById(R.id.type_click_view);
        typeClickView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                KeyBoardUtils.hideSoftInput(getActivity());
                ExpertHelpTypeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_TYPE, mType);
            }
        });

        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
        // With no item animator, setData and addData redraw the strip without change animations.
        mImagesRecyclerView.setItemAnimator(null);
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(mImageUris);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);

        // Without a type name the row shows a grey prompt. A name from the intent, the saved state
        // or a later pick shows in black.
        if (TextUtils.isEmpty(mTypeName)) {
            mTypeView.setText(PetStringUtil.getString(R.string.pet_text_176));
            mTypeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        } else {
            mTypeView.setText(mTypeName);
            mTypeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
        }
        // A restored pet goes in with isChange false, so restoring it does not count as an edit.
        if (mPetBean != null) {
            setPetChooseView(mPetBean, false);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setText(mContent);
        }

        // Must load before initShareButton, which picks the WeChat icon from this flag.
        mShareWechat = SystemPreferencesStore.getInstance().isShowWechatShareOnPublic(getContext());
        initShareButton();
    }

    /**
     * Caps the fields at 40 and 1600, the same bounds publicHelp checks with calculateLength. It
     * then hooks both fields to the shared touch listener and shifts the scroll view up by 96dp
     * while the input bar shows.
     */
    private void initPublishInputbar() {
        EditTextUtil.autoLimitLength(mTitleView, 40);
        EditTextUtil.autoLimitLength(mContentView, 1600);

        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        // The bar must listen for the keyboard so that onInputShowStatusChange fires as it appears
        // and disappears.
        mPublishInputBar.listenKeyBoard();
        mTitleView.setOnTouchListener(mTouchListener);
        mContentView.setOnTouchListener(mTouchListener);

        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                // Both animations run for 150 ms between 0 and -96dp, so hiding exactly undoes
                // showing. At density 3 the shift is 288px.
                int scrollHeight = ScreenUtils.dp2px(getContext(), 96);
                if (isShow) {
                    //show
                    ObjectAnimator.ofFloat(mScrollView, "translationY", 0.0F, -scrollHeight)
                            .setDuration(150)
                            .start();
                } else {
                    ObjectAnimator.ofFloat(mScrollView, "translationY", -scrollHeight, 0.0F)
                            .setDuration(150)
                            .start();
                }
            }
        });
    }

    /**
     * Each icon mirrors its flag: light when on, grey when off. The listeners below keep the icon
     * and flag in step on every change.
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

        // QZone also counts as connected when only a QQ token exists.
        if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
            mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
            mShareQZone = true;
        } else {
            mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
            mShareQZone = false;
        }

        // Toggles WeChat sharing. Without a valid WeChat client, it shows a dialog and leaves the
        // flag unchanged. Turning the flag off needs nothing. Turning it on uses an existing token
        // or starts authorization, and only a completed authorization sets it; a failure or cancel
        // leaves it off.
        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new YourPetDialogBuilder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                            .show();
                    return;
                }
                if (mShareWechat) {
                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
                    mShareWechat = false;
                } else {
                    if (getThirdShareModule().checkWechatToken()) {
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
            }
        });

        // Same toggle for Weibo, without the client check. When no token exists, the flag turns on
        // only after authorization completes.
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
            }
        });
        // Same toggle for QZone. Either a QZone or a QQ token lets it turn on at once; otherwise
        // it waits for QZone authorization to complete.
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
            }
        });
    }

    /**
     * The left button leaves, asking first when isChange reports edits. The right button publishes
     * and logs a statistics event, and the event is logged on every tap, even when validation
     * stops publicHelp with a toast.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setOnClickListener(null);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_593));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (isChange()) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });

        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                publicHelp();
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.HELP_PUBLIC));
            }
        });
    }

    /**
     * Uses the first attached image, resolved through UriUtils, as the share picture. With no
     * images, the empty string makes each target fall back to its logo. The title and body are
     * read again from the views, trimmed.
     */
    private void share(long helpId) {
        String image = "";
        if (mImagesRecyclerAdapter != null && !mImagesRecyclerAdapter.getData().isEmpty()) {
            image = UriUtils.getFromMediaUri(getContext(), mImagesRecyclerAdapter.getData().get(0));
        }
        shareToWeibo(helpId, mTitleView.getText().toString().trim(), mContentView.getText().toString().trim(), image);
    }

    /**
     * Shares to the chosen targets in the fixed order Weibo, QZone, WeChat Moments. Each step
     * hands off to the next chosen target whether it completed, failed or was cancelled. Only a
     * step with nothing after it toasts the outcome, and a cancel there shows nothing. Example:
     * with Weibo and WeChat on and QZone off, Weibo's callback calls shareToWeiChatMoments, and
     * that step shows the toast. With no target on, nothing happens.
     */
    private void shareToWeibo(final long helpId, final String title, final String content, final String image) {
        if (mShareWeibo) {
            // The Weibo text is built from the title cut by limitString to 80, a space, the post's
            // web link tagged with the Weibo source, then the ThirdShareModule.getWeiBoName
            // suffix.
            getThirdShareModule().shareToWeibo(EditTextUtil.limitString(title, 80, false) + " " + WebUrlConfig.getExpertHelpWebUrl(helpId,
                    getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WEIBO) + ThirdShareModule.getWeiBoName(),
                    TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : image,
                    new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platformName) {
                            if (mShareQZone) {
                                shareToQZone(helpId, title, content, image);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(helpId, title, content, image);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            }
                        }

                        @Override
                        public void onError(String platformName, Throwable throwable) {
                            if (mShareQZone) {
                                shareToQZone(helpId, title, content, image);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(helpId, title, content, image);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }
                        }

                        @Override
                        public void onCancel(String platformName) {
                            if (mShareQZone) {
                                shareToQZone(helpId, title, content, image);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(helpId, title, content, image);
                            }
                        }
                    });
        } else if (mShareQZone) {
            shareToQZone(helpId, title, content, image);
        } else if (mShareWechat) {
            shareToWeiChatMoments(helpId, title, content, image);
        }
    }

    /**
     * Shares with a blank first argument, the title cut to 100 and the link tagged for QZone.
     * After any outcome, it hands off to WeChat Moments if that flag is on; otherwise it toasts
     * success or error itself.
     */
    private void shareToQZone(final long helpId, final String title, final String content, final String image) {

        getThirdShareModule().shareToQZone(" ", EditTextUtil.limitString(title, 100, false),
                TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image,
                WebUrlConfig.getExpertHelpWebUrl(helpId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_QZONE), true, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(helpId, title, content, image);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(helpId, title, content, image);
                        } else {
                            // A missing QQ client gets its own message; any other error, or a null
                            // throwable, gets the generic failure text.
                            if (throwable != null && throwable instanceof QQClientNotExistException) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }
                        }
                    }

                    @Override
                    public void onCancel(String platformName) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(helpId, title, content, image);
                        }
                    }
                });
    }

    /**
     * Last step of the chain, so it toasts its own outcome: success or failure, and nothing on
     * cancel. It sends the title cut to 60, a blank description, and the link tagged for Moments.
     */
    private void shareToWeiChatMoments(final long helpId, final String title, final String content, final String image) {
        getThirdShareModule().shareToWechatMoments(EditTextUtil.limitString(title, 60, false), " ",
                TextUtils.isEmpty(image) ? ThirdShareModule.LOGO_IMAGE_PATH : image,
                WebUrlConfig.getExpertHelpWebUrl(helpId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4, new ShareUtils.PlatformShareListener() {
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
     * Checks in order: type, pet, title present, title length, body present, body length. Only the
     * first failing check shows its toast, and then nothing is sent. Lengths use calculateLength
     * with true, against the same 40 and 1600 caps set in initPublishInputbar.
     */
    private void publicHelp() {

        String title = mTitleView.getText().toString().trim();
        String content = mContentView.getText().toString().trim();

        // A type of 0 or -1 fails here before any other field is looked at.
        if (mType <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1454));
        } else if (mPetId == -1) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_15));
        } else if (ValidationUtils.isEmptyOrNull(title)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1073));
        } else if (EditTextUtil.calculateLength(title, true) > 40) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_998));
        } else if (ValidationUtils.isEmptyOrNull(content)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_151));
        } else if (EditTextUtil.calculateLength(content, true) > 1600) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1424));
        } else {
            // Hides the keyboard through the focused field if one has focus, or through the window
            // otherwise, before the progress dialog opens.
            if (mTitleView.hasFocus()) {
                KeyBoardUtils.hideSoftInput(getActivity(), mTitleView);
            } else if (mContentView.hasFocus()) {
                KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
            } else {
                KeyBoardUtils.hideSoftInput(getActivity());
            }
            // Cancels the previous request held in mLastController before starting another, so
            // repeated taps do not stack up requests.
            cancelController(mLastController);
            // The body passes through filterSpace, while the title is only trimmed. Images go as a
            // new LinkedList copy of the adapter data, so later edits to the strip do not touch
            // the list sent.
            ExpertHelpController.getInstance().publicHelp(getLoginAccount(), mType, title, StringUtils.filterSpace(content),
                    new LinkedList<>(mImagesRecyclerAdapter.getData()),
                    mPetId,
                    new Listener<IdBean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // Keeps this controller for the next cancel and shows a progress
                            // dialog.
                            mLastController = controller;
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
                        }

                        @Override
                        public void onNext(Controller controller, IdBean result) {
                            // On success it dismisses the dialog, starts sharing with the new id,
                            // opens the post's detail page and closes this form. share runs first,
                            // while the views still hold the text it reads.
                            getDialogModule().dismissDialog();
                            share(result.id);
                            ExpertHelpDetailActivity.launch(getActivity(), result.id);
                            finish();
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            // On failure the form stays open with its input, the error detail is
                            // toasted, and the error is posted to the exception log.
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), error.getDetail());
                            ExceptionLogUtils.postCatchedException("Publish", "publish help post fail", error);
                        }
                    });
        }
    }

    /**
     * Shows the attached images followed by an add cell. hasFootView drops the add cell once six
     * images are attached, the same cap the pickers and the edit result apply.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<Uri> {

        protected ImagesRecyclerAdapter(List<Uri> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // Example: with 5 images the add cell shows; with 6 it is hidden, so no more can be
            // added from the strip.
            return getDataCount() < 6;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The add cell is a square of mImageSize that opens the camera-or-gallery sheet. Its
            // icon and margins depend on whether any image is attached.
            return new AdapterFootItem(getContext(), mImagesRecyclerView) {
                public FrescoImageView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.expert_help_publish_list_item_image_item_add;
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
                    // With no images, the add cell is first in the row and takes the 12dp left
                    // margin. With images, it sits after them with a 4dp right margin and no left
                    // margin.
                    if (ImagesRecyclerAdapter.this.isDataEmpty()) {
                        params.leftMargin = ScreenUtils.dp2px(ExpertHelpPublishActivity.this.getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(ExpertHelpPublishActivity.this.getContext(), 4);
                    }
                    img.setLayoutParams(params);
                    // Shows one drawable while the strip is empty and another once it holds
                    // images.
                    img.setImageURI(ImagesRecyclerAdapter.this.isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2,
                            ScreenUtils.dp2px(BaseApplication.app, mImageSize),
                            ScreenUtils.dp2px(BaseApplication.app, mImageSize));

                }
            };
        }

        @Override
        public AdapterItem<Uri> onCreateItem(int itemViewType) {
            // An image cell sized to mImageSize, with a delete button. It remembers the path it
            // shows in imagePath.
            return new AdapterItem<Uri>() {
                public FrescoImageView img;
                public String imagePath;
                public ImageView delete;

                @Override
                public int getLayoutResId() {
                    return R.layout.expert_help_publish_list_item_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    delete = (ImageView) root.findViewById(R.id.delete);
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(Uri model, int position) {
                    super.onUpdateViews(model, position);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // Only the first image gets the 12dp left margin, matching the margin the add
                    // cell has when it stands alone.
                    if (position == 0) {
                        params.leftMargin = ScreenUtils.dp2px(ExpertHelpPublishActivity.this.getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                    }
                    img.setLayoutParams(params);
                    // Reloads only when the path differs from the one already shown, which avoids
                    // reloading the same image on every refresh.
                    if (imagePath == null || !imagePath.equals(model.getPath())) {
                        img.setImageURI(model, ScreenUtils.dp2px(BaseApplication.app, mImageSize),
                                ScreenUtils.dp2px(BaseApplication.app, mImageSize));
                        imagePath = model.getPath();
                        delete.setVisibility(View.VISIBLE);
                        // The listener is set only when the shown image changes, and it captures
                        // this model, so delete removes the entry for the image the cell now
                        // displays.
                        delete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                List<Uri> uriList = ImagesRecyclerAdapter.this.getData();
                                // Removes the entry for the image this view shows, then pushes
                                // the shortened list back to refresh the row.
                                uriList.remove(model);
                                ImagesRecyclerAdapter.this.setData(uriList);
                            }
                        });
                    }

                }

                // Tapping an image opens the editor with every attached URI as a string and the
                // tapped index. Its result comes back under REQUEST_CODE_EDIT_IMAGES and replaces
                // the whole list.
                @Override
                public void onClickItem(Uri model, int position) {
                    List<Uri> uriList = mImagesRecyclerAdapter.getData();
                    String uris[] = new String[uriList.size()];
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

    /**
     * Index 0 opens the camera, whose photo arrives in onPickerImage. Index 1 opens the
     * multi-picker with a cap of 6 and the current URIs preselected; its result goes to
     * onPickerImages, which replaces the list.
     */
    private void showChoiceImagesActionMenu() {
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
                            ArrayList<String> selected = new ArrayList<>();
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
     * Every branch requires RESULT_OK, so a cancelled screen leaves the form unchanged. Both pet
     * branches go through setPetChooseView with isChange true, reading the pet from different
     * extra keys.
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_PET && resultCode == RESULT_OK) {
            PetBean petBean = (PetBean) data.getSerializableExtra("result");
            if (petBean != null) {
                setPetChooseView(petBean, true);
            }
        } else if (requestCode == REQUEST_CODE_CHOICE_TYPE && resultCode == RESULT_OK) {
            isChooseType = true;
            // A missing "type" extra gives -1, which publicHelp then rejects as no type.
            mType = data.getIntExtra("type", -1);
            mTypeName = data.getStringExtra("name");
            mTypeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
            mTypeView.setText(mTypeName);
        } else if (requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == RESULT_OK) {
            // The edited list replaces the old one, keeping at most the first six entries, and the
            // strip scrolls to its last position. A null array changes nothing.
            String[] uris = data.getStringArrayExtra("uris");
            if (uris != null) {
                List<Uri> imageUris = new ArrayList<>();
                for (String url : uris) {
                    if (imageUris.size() < 6) {
                        imageUris.add(UriUtils.parseUri(url));
                    }
                }
                isChooseImagse = true;
                mImagesRecyclerAdapter.setData(imageUris);
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        } else if (requestCode == REQUEST_CODE_FROM_CHOOSE && resultCode == RESULT_OK) {
            PetBean petBean = (PetBean) data.getSerializableExtra("result_from_choose");
            if (petBean != null) {
                setPetChooseView(petBean, true);
            }
        }
    }

    /**
     * Records a chosen pet in one place: the id for publishing, the bean for saving state, and the
     * name shown in black. isChange marks a user pick. The auto-selected single pet and the
     * restored pet pass false.
     */
    private void setPetChooseView(PetBean petBean, boolean isChange) {
        isChoosePet = isChange;
        mPetBean = petBean;
        mPetId = petBean.id;
        mPetNameView.setText(petBean.name);
        mPetNameView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
    }

    /**
     * Handles the multi-picker result by replacing the list with at most its first six URIs; a
     * null result leaves the list untouched. Example: 8 picked keeps the first 6.
     */
    @Override
    public void onPickerImages(List<Uri> photoUris) {
        if (photoUris != null) {
            List<Uri> imageUris = new ArrayList<>();
            for (Uri uri : photoUris) {
                if (imageUris.size() < 6) {
                    imageUris.add(uri);
                }
            }
            isChooseImagse = true;
            mImagesRecyclerAdapter.setData(imageUris);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }

    /**
     * Handles the camera result by appending the photo only while fewer than six are attached. A
     * photo taken at six is dropped without a message.
     */
    @Override
    public void onPickerImage(Uri photoUri) {
        if (photoUri != null) {
            if (mImagesRecyclerAdapter.getDataCount() < 6) {
                isChooseImagse = true;
                mImagesRecyclerAdapter.addData(photoUri);
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * The input bar gets the first chance to consume back. Only when it declines does the discard
     * check run, and only an unchanged form closes directly.
     */
    @Override
    public void onBackPressed() {
        if (mPublishInputBar.onBackKeyDown()) {
            return;
        }
        if (isChange()) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This counts as a change: a type or pet picked by the user, picked or edited images, or text typed
     * through the input bar. Launch defaults and restored values do not count.
     */
    private boolean isChange() {
        return isChooseType || isChoosePet || mPublishInputBar.isEditContent() || isChooseImagse;
    }

    /**
     * Confirms discarding. The positive button finishes the activity; null is passed for the
     * second button's callback, so that button never finishes it.
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                ExpertHelpPublishActivity.this.finish();
            }
        }, null);
    }
}
