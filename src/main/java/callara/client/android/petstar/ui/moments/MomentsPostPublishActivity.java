/*
 * Lets the user write a moments post with up to nine images, publish it through MomentsController,
 * and then share it to Weibo, QZone and WeChat Moments if those are switched on. The text lives in
 * mContentView and the images in ImagesRecyclerAdapter, which is filled by the picker callbacks
 * and by the image editor's result. Both are read when the title bar's right view calls
 * publicPost. Once the server returns the new post id, share runs a chain that visits each enabled
 * platform in the order Weibo, QZone, WeChat Moments, while the detail screen opens and this
 * screen finishes. The toggle buttons set the three share flags, and only the WeChat flag is
 * stored between visits.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.MomentsController;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle work is done in the onSafe* overrides it inherits, and ThirdShareModule, the dialog
 * module and the picker module come from inherited getters.
 */
public class MomentsPostPublishActivity extends PetstarActivity {

    /**
     * Request code that launch passes to startActivityForResult, so the calling activity can tell
     * this screen's result apart.
     */
    public static final int REQUEST_CODE_FROM_MOMENTS_POST = 1026;

    /**
     * Request code for the ShowImagesActivity editor; onSafeActivityResult reads the returned uris
     * only when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_EDIT_IMAGES   =  26521;

    private SimpleInputBar mPublishInputBar;

    private EditText mContentView;

    private RecyclerView mImagesRecyclerView;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;
    /**
     * Side length in pixels for each thumbnail and for the add button, set once in onSafeCreate so
     * that each cell takes a quarter of the usable screen width.
     */
    private int mImageSize;
    private ActionSheet mActionSheet;
    /**
     * Controller of the latest publish request, recorded in onStart so that the next publicPost
     * can cancel it before it starts another.
     */
    public Controller mLastController;
    /**
     * Id of the moments topic the post belongs to; it is -1 when the launching intent had no
     * momentsId extra.
     */
    private long mMomentsId;
    /**
     * Set only when the image editor returns a list; isChange reads it to decide whether leaving
     * needs the discard dialog.
     */
    private boolean isChooseImagse = false;
    /**
     * Draft text restored from saved state; initView puts it back into mContentView when it is not
     * empty.
     */
    private String mContent;
    /**
     * WeChat Moments switch, loaded from SystemPreferencesStore in initView and saved back in
     * onSafeRelease. The Weibo and QZone switches are instead recomputed from stored tokens each
     * time the screen is created.
     */
    private boolean mShareWechat;
    private ImageView mWechatBtn;
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;
    private boolean mShareWeibo;
    private boolean mShareQZone;

    /**
     * Starts this screen for a result under REQUEST_CODE_FROM_MOMENTS_POST, with the topic id as
     * the momentsId extra; a null activity makes it a no-op.
     */
    public static void launch(Activity activity, long momentsId) {
        if (activity != null) {
            Intent intent = new Intent(activity, MomentsPostPublishActivity.class);
            intent.putExtra("momentsId", momentsId);
            activity.startActivityForResult(intent, REQUEST_CODE_FROM_MOMENTS_POST);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_moments_post_public);
        // Screen width minus 48dp of margins and gaps, split in four. On a 1080px wide screen at
        // density 3, 48dp is 144px, so each cell is (1080 - 144) / 4 = 234px. Integer division
        // drops any remainder.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 16 + 16 + 8 + 8)) / 4;

        mContentView = (EditText) findViewById(R.id.content);
        // initArguments must run before initView, because initView reads mContent to refill the
        // text field after a restore.
        initArguments(savedInstanceState);
        initView();
        initTitleBar();
        initPublishInputBar();
    }

    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // On recreation the saved topic id and draft text take priority over the intent, so a
            // restored screen keeps what the user had typed.
            mMomentsId = savedInstanceState.getLong("momentsId");
            mContent = savedInstanceState.getString("content");
        } else {
            mMomentsId = getIntent().getLongExtra("momentsId", -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The draft is saved trimmed, so leading and trailing whitespace is lost across a
        // recreation.
        String content = mContentView.getText().toString().trim();
        outState.putLong("momentsId", mMomentsId);
        outState.putString("content", content);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Posted with a delay argument of 200, so the input bar is shown and attached after
        // creation. This call passes true to attachEditText, while the keyboard listener in
        // initPublishInputBar passes false; both pass 800.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mContentView, true, 800);
            }
        }, 200);
    }


    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stores the current WeChat switch so that the next visit starts with the same choice; the
        // Weibo and QZone switches are not stored.
        SystemPreferencesStore.getInstance().saveShowWechatShareOnPublic(getContext(), mShareWechat);
        if (mContentView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Hands the image adapter to the base class's release helper when the screen is destroyed.
        releaseCommonAdapter(mImagesRecyclerAdapter);
    }

    private void initView() {
        mContentView = (EditText) findViewById(R.id.content);
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setText(mContent);
        }
        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        // Thumbnails scroll in one horizontal row, separated by the divider drawable given to
        // ListDividerDecoration.
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), RecyclerView.HORIZONTAL, R.drawable.item_decoration_h_8));
        // With no item animator, adding and deleting images redraws the row without animations.
        mImagesRecyclerView.setItemAnimator(null);
        // Starts with no data; with zero images hasFootView is true, so only the add button shows.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(null);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);
        // Must be read before initShareButton, which colours the WeChat button from this flag.
        mShareWechat = SystemPreferencesStore.getInstance().isShowWechatShareOnPublic(getContext());
        initShareButton();
    }

    private void initPublishInputBar() {
        // Caps the field at 1600 as measured by EditTextUtil; publicPost checks the same limit
        // with calculateLength before sending.
        EditTextUtil.autoLimitLength(mContentView, 1600);
        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        // Makes the input bar watch the keyboard, which drives the onInputShowStatusChange
        // callback below.
        mPublishInputBar.listenKeyBoard();
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {

            @Override
            public void onInputShowStatusChange(boolean isShow) {
                if (isShow) {
                    // Re-attaches the text field each time the keyboard shows, passing false where
                    // onSafePostCreate passes true.
                    mPublishInputBar.attachEditText(mContentView, false, 800);
                }
            }

        });
    }

    /**
     * Colours each share button from its current switch and wires up its toggle. Weibo starts on
     * when a Weibo token exists; QZone starts on when either a QZone token or a QQ token exists.
     */
    private void initShareButton(){
        mWechatBtn = (ImageView)findViewById(R.id.weichat);
        mWeiboBtn = (ImageView)findViewById(R.id.sina);
        mQZoneBtn = (ImageView)findViewById(R.id.qzone);

        if (mShareWechat){
            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
        } else {
            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
        }

        if (getThirdShareModule().checkWeiboToken()){
            mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
            mShareWeibo = true;
        } else {
            mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
            mShareWeibo = false;
        }

        if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()){
            mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
            mShareQZone = true;
        } else {
            mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
            mShareQZone = false;
        }

        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Without a valid WeChat client the switch cannot change, and only an
                // informational dialog is shown.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new YourPetDialogBuilder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                            .show();
                } else {
                    // Turning the switch off never needs authorisation. Turning it on uses an
                    // existing token, or else starts authorisation and flips the switch only in
                    // onComplete; a failed or cancelled authorisation leaves it off.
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
                                public void onComplete(String uid, String token, long expire) {
                                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                                    mShareWechat = true;
                                }

                                @Override
                                public void onFail(Throwable error) {
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                }
            }
        });

        // Same toggle pattern as WeChat, but with no client check, and it uses OnClickListener
        // rather than OnNotFastClickListener.
        mWeiboBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
               if (mShareWeibo){
                   mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
                   mShareWeibo = false;
               } else {
                   if (getThirdShareModule().checkWeiboToken()){
                       mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                       mShareWeibo = true;
                   } else {
                       // Only onComplete turns Weibo on; onFail and onCancel leave the button grey
                       // and the flag false.
                       getThirdShareModule().weiboAuth(new OnAuthListener() {
                           @Override
                           public void onComplete(String uid, String token, long expire) {
                               mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                               mShareWeibo = true;
                           }

                           @Override
                           public void onFail(Throwable error) {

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
               // Same toggle as Weibo, except that a QQ token counts as well as a QZone token when
               // switching on.
               if (mShareQZone){
                   mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
                   mShareQZone = false;
               } else {
                   if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
                       mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                       mShareQZone = true;
                   } else {
                       getThirdShareModule().qZoneAuth(new OnAuthListener() {
                           @Override
                           public void onComplete(String uid, String token, long expire) {
                               mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                               mShareQZone = true;
                           }

                           @Override
                           public void onFail(Throwable error) {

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

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        // Clears any click listener on the bar itself; only its left and right views react.
        titleBar.setOnClickListener(null);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.moments_publish_title));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The back arrow uses the same dirty check as onBackPressed: edited text or an
                // edited image list asks for confirmation, otherwise the screen closes at once.
                if (isChange()){
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        // The right view is the publish action and hands straight off to publicPost, which
        // validates the draft before sending anything.
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                publicPost();
            }
        });
    }

    /**
     * Uses the first image, converted to a path by UriUtils.getFromMediaUri, as the share image;
     * with no images the path stays empty and each platform step falls back to a logo. It then
     * enters the chain at the Weibo step with the trimmed text.
     */
    private void share(final long momentsPostId){
        String image = "";
        if (mImagesRecyclerAdapter != null && !mImagesRecyclerAdapter.getData().isEmpty()) {
            image = UriUtils.getFromMediaUri(getContext(), mImagesRecyclerAdapter.getData().get(0));
        }
        shareToWeibo(momentsPostId,mContentView.getText().toString().trim(),image);
    }

    /**
     * First link of the share chain. When Weibo is on, the text is cut to 80 by limitString and
     * followed by a space, the post's web link tagged as a Weibo share, and the Weibo name.
     * Whatever the outcome, the chain moves on to QZone if enabled, or else to WeChat Moments if
     * enabled. When neither follows, completion shows pet_text_867, an error shows pet_text_761,
     * and a cancel shows nothing.
     */
    private void shareToWeibo(final long momentsPostId,final String content,final String imagePath){
        if (mShareWeibo){
            getThirdShareModule().shareToWeibo(EditTextUtil.limitString(content, 80, false) + " " + WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WEIBO) + ThirdShareModule.getWeiBoName(),
                    TextUtils.isEmpty(imagePath) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : imagePath,
                    new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platformName) {
                    if (mShareQZone){
                        shareToQZone(momentsPostId,content,imagePath);
                    } else {
                        if (mShareWechat) {
                            shareToWeiChatMoments(momentsPostId, content, imagePath);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }
                    }
                }

                @Override
                public void onError(String platformName, Throwable error) {
                    if (mShareQZone){
                        shareToQZone(momentsPostId,content,imagePath);
                    } else {
                        if (mShareWechat) {
                            shareToWeiChatMoments(momentsPostId, content, imagePath);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                        }
                    }
                }

                @Override
                public void onCancel(String platformName) {
                    if (mShareQZone){
                        shareToQZone(momentsPostId,content,imagePath);
                    } else {
                        if (mShareWechat) {
                            shareToWeiChatMoments(momentsPostId, content, imagePath);
                        }
                    }
                }
            });
        } else {
            // Weibo is off, so the chain skips straight to the next enabled platform; with all
            // three off nothing is shared and no toast appears.
            if (mShareQZone){
                shareToQZone(momentsPostId,content,imagePath);
            } else {
                if (mShareWechat) {
                    shareToWeiChatMoments(momentsPostId, content, imagePath);
                }
            }
        }

    }

    /**
     * Second link: sends a single-space first argument, the text cut to 100, the image or the
     * default logo, and the post link tagged as a QZone share. Every outcome hands over to WeChat
     * Moments when it is on; otherwise completion and error end the chain with a toast.
     */
    private void shareToQZone(final long momentsPostId,final String content,final String imagePath){
        getThirdShareModule().shareToQZone(" ",
                EditTextUtil.limitString(content, 100, false),
                TextUtils.isEmpty(imagePath) ? ThirdShareModule.LOGO_IMAGE_PATH : imagePath,
                WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_QZONE),
                true,
                new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platformName) {
                if (mShareWechat) {
                    shareToWeiChatMoments(momentsPostId, content, imagePath);
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }
            }

            @Override
            public void onError(String platformName, Throwable error) {
                if (mShareWechat) {
                    shareToWeiChatMoments(momentsPostId, content, imagePath);
                } else {
                    // A missing QQ client gets its own message; any other error, including a null
                    // one, shows the generic string.
                    if (error != null && error instanceof QQClientNotExistException) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }

                }
            }

            @Override
            public void onCancel(String platformName) {
                if (mShareWechat) {
                    shareToWeiChatMoments(momentsPostId, content, imagePath);
                }
            }
        });
    }

    /**
     * Last link: passes the text cut to 60 and a single space, in the reverse order from
     * shareToQZone, plus the image or the logo and the post link tagged for WeChat Moments. The
     * argument 4 goes to ThirdShareModule unchanged.
     */
    private void shareToWeiChatMoments(final long momentsPostId,final String content,final String imagePath){
        getThirdShareModule().shareToWechatMoments(
                EditTextUtil.limitString(content, 60, false)
                ,
                " ",
                TextUtils.isEmpty(imagePath) ? ThirdShareModule.LOGO_IMAGE_PATH : imagePath,
                WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4, new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platformName) {
                // Completion and error here always end the chain with a toast; a cancel ends it
                // silently.
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
            }

            @Override
            public void onError(String platformName, Throwable error) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
            }

            @Override
            public void onCancel(String platformName) {

            }
        });
    }

    /**
     * Validates the draft, logs the image count, then sends the post; if validation fails, only a
     * toast is shown and nothing is sent.
     */
    private void publicPost() {
        String content = mContentView.getText().toString().trim();

        // Checks the trimmed text, so "  hi  " becomes "hi", whose length of 2 is under 5, and the
        // tip toast shows.
        if (ValidationUtils.isEmptyOrNull(content) || content.length() < 5) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moments_publish_less_tip));
        } else if (EditTextUtil.calculateLength(content, true) > 1600) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1424));
        } else {
            KeyBoardUtils.hideSoftInput(getActivity());

            Map<String, Object> params = new HashMap<>();
            // The statistics event carries the image count under the key type; the picker
            // callbacks and the editor result keep it at nine or fewer.
            params.put("type", mImagesRecyclerAdapter.getDataCount());
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MOMENTS_DETAIL_PUBLISH_IMG_COUNT, params));

            // Cancels the earlier request recorded in mLastController, if any, before starting a
            // new one.
            cancelController(mLastController);
            // Spaces are filtered from the text by StringUtils.filterSpace, and the images go in a
            // new LinkedList, so the request holds its own list rather than the adapter's.
            MomentsController.getInstance().publicPost(getLoginAccount(), mMomentsId, StringUtils.filterSpace(content),
                    new LinkedList<>(mImagesRecyclerAdapter.getData()), new Listener<IdBean>() {
                @Override
                public void onStart(Controller ctrl) {
                    // Records this request so it can be cancelled, and shows a progress dialog
                    // that onNext or onError dismisses.
                    mLastController = ctrl;
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
                }

                @Override
                public void onNext(Controller ctrl, IdBean result) {
                    getDialogModule().dismissDialog();
                    // On success the share chain starts with the new post's id, the detail screen
                    // opens for that post within the same topic, and this screen finishes.
                    share(result.id);
                    MomentsPostDetailActivity.launch(MomentsPostPublishActivity.this.getActivity(), mMomentsId, result.id, false);
                    MomentsPostPublishActivity.this.finish();
                }

                @Override
                public void onError(Controller ctrl, ClientException exception) {
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), exception.getDetail());
                    // On failure the screen stays open with its draft, shows the exception's
                    // detail, and reports the exception under the Publish tag.
                    ExceptionLogUtils.postCatchedException("Publish", "publish moments post fail", exception);
                }
            });


        }
    }

    /**
     * Shows a sheet with two options plus cancel; tapping outside closes it. The sheet is kept in
     * mActionSheet so that onBackPressed can dismiss it first.
     */
    private void showChoiceImagesActionMenu(){
        mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Index 0 opens the system camera for a single picture. Index 1 opens the multi
                // picker with a limit of 9, pre-selecting the current images by their Uri strings.
                if (index == 0) {
                    getPickerModule().launchSystemCameraToPictureForResult();
                } else
                if (index == 1) {
                    ArrayList<String> selected = new ArrayList<>();
                    List<Uri> lists = mImagesRecyclerAdapter.getData();
                    for (Uri imageUri : lists) {
                        selected.add(imageUri.toString());
                    }
                    getPickerModule().launchMultilPickerForResult(9, selected);
                }
            }
        }).show();
    }


    /**
     * Handles the editor started from onClickItem. The returned uris array replaces the whole
     * list, keeping only the first nine, and marks the images as changed for isChange.
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT_IMAGES
                && resultCode == RESULT_OK) {
            String[] uris = data.getStringArrayExtra("uris");
            if (uris != null) {
                List<Uri> imageUris = new ArrayList<Uri>();
                for (String url : uris) {
                    // Entries past the ninth are dropped, so 12 returned uris keep only the first
                    // 9.
                    if (imageUris.size() < 9) {
                        imageUris.add(UriUtils.parseUri(url));
                    }
                }
                isChooseImagse = true;
                mImagesRecyclerAdapter.setData(imageUris);
                // Scrolls to the end of the row so that the newest entry is in view.
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Replaces the whole image list with the picker's result, keeping at most nine; a null list
     * changes nothing. Unlike the editor result, it does not set isChooseImagse.
     */
    @Override
    public void onPickerImages(final List<Uri> photoUris) {
        if (photoUris != null) {
            List<Uri> imageUris = new ArrayList<Uri>();
            for (Uri uri : photoUris) {
                if (imageUris.size() < 9) {
                    imageUris.add(uri);
                }
            }
            mImagesRecyclerAdapter.setData(imageUris);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        // A single picture is appended only while fewer than nine are held; a null picture or a
        // tenth one is ignored without a message.
        if (photoUri != null && mImagesRecyclerAdapter.getDataCount() < 9) {
            mImagesRecyclerAdapter.addData(photoUri);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }

    /**
     * Back is handled in order: an open action sheet closes first, then the input bar may take the
     * key, then unsaved changes bring up the discard dialog, and only otherwise does the default
     * back run.
     */
    @Override
    public void onBackPressed() {
        if (mActionSheet != null && !mActionSheet.isDismissed()) {
            mActionSheet.dismiss();
        } else if (mPublishInputBar.onBackKeyDown()) {
            return;
        } else if (isChange()){
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * True when the input bar reports edited content or the image editor has returned a list;
     * images added only through the picker callbacks do not count.
     */
    private boolean isChange(){
        if (mPublishInputBar.isEditContent() || isChooseImagse){
            return true;
        }
        return false;
    }

    /**
     * Two-button dialog: the first button's callback finishes the screen and drops the draft; the
     * second button has no callback, so the screen stays open.
     */
    private void showDialog(){
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201),
                PetStringUtil.getString(R.string.pet_text_136),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        },null);
    }

    /**
     * Adapter over image Uris that adds an add button as a foot view while fewer than nine images
     * are held.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<Uri> {

        protected ImagesRecyclerAdapter(List<Uri> data) {
            super(data);
        }

        @Override
        public boolean hasFootView(){
            // With 8 images the add button shows as a ninth cell; at 9 it disappears, so no more
            // can be chosen from the row.
            return getDataCount() < 9;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getContext(), mImagesRecyclerView) {
                public FrescoImageView img;
                @Override
                public int getLayoutResId() {
                    return R.layout.moments_post_publish_list_item_image_item_add;
                }

                @Override
                public void onBindViews(View root) {
                    img = (FrescoImageView) root.findViewById(R.id.img);
                }

                @Override
                public void onSetViews() {
                    // Sizes the add button to mImageSize and opens the image choice sheet when it
                    // is tapped.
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
                    // With no images the button comes first, with a 12dp left margin and its own
                    // drawable; after images it takes a 4dp right margin instead.
                    if (isDataEmpty()) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                    }
                    img.setLayoutParams(params);
                    img.setImageURI(isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2,
                            ScreenUtils.dp2px(getContext(), mImageSize),
                            ScreenUtils.dp2px(getContext(), mImageSize));
                }
            };
        }

        @Override
        public AdapterItem<Uri> onCreateItem(int itemViewType) {
            return new AdapterItem<Uri>() {
                private FrescoImageView img;
                private ImageView delete;
                private String imagePath;
                // Starts at -1 and imagePath starts null, so the first onUpdateViews always binds
                // the row.
                private int boundPosition = -1;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_post_publish_list_item_image_item;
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
                    // The row is rebound only when the image path or position differs from the last
                    // one bound here, so a recycled row that shows the same image at the same
                    // position keeps its views and its delete listener as they were.
                    if (imagePath == null || !imagePath.equals(model.getPath()) || boundPosition != position) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                        // Only the first thumbnail gets a 12dp left margin, matching the add
                        // button's margin when it stands alone.
                        if (position == 0) {
                            params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                            params.rightMargin = 0;
                        } else {
                            params.leftMargin = 0;
                            params.rightMargin = 0;
                        }
                        img.setLayoutParams(params);
                        img.setImageURI(model, ScreenUtils.dp2px(getContext(), mImageSize),
                                ScreenUtils.dp2px(getContext(), mImageSize));
                        imagePath = model.getPath();
                        boundPosition = position;
                        delete.setVisibility(View.VISIBLE);
                        delete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                // Removes the Uri at the position captured when this listener was
                                // set, then passes the list back to setData.
                                List<Uri> uriList = getData();
                                uriList.remove(position);
                                setData(uriList);
                            }
                        });
                    }
                }

                // Opens ShowImagesActivity on the tapped image with every image's Uri string,
                // under REQUEST_CODE_EDIT_IMAGES, so the edited list comes back to
                // onSafeActivityResult.
                @Override
                public void onClickItem(Uri model, int position) {
                    List<Uri> uriList = getData();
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
