/*
 * Hosts MultiMediaSelectorFragment in a screen that picks images or videos and returns them to the
 * caller as lists of file URI strings. The static launchers encode count, mode, media type and a
 * "type" route into the Intent. onSafeCreate reads them back, rebuilds any preselected paths as
 * Media and hands everything to the fragment through a Bundle. The fragment then calls back to
 * grow, shrink or replace mResultList, which drives the title bar counter. done() or a single pick
 * builds the result Intent, where the thumbnail list stays index-aligned with the path list and
 * holds null where a thumbnail is missing.
 */
package callara.client.android.petstar.ui.media.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.inside.PhotoCropActivity;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiMediaSelectorActivity extends PetstarActivity implements MultiMediaSelectorFragment.Callback {

    /**
     * Request code for PhotoCropActivity; onSafeActivityResult compares against it to close this
     * screen once the crop step succeeds.
     */
    private static final int REQUEST_CODE_SHARE = 0xfb01;

    /**
     * Single-image pick with route type 1: the chosen image is sent on to PhotoCropActivity, and
     * the optional params Bundle is forwarded to it instead of being returned directly.
     */
    public static void launchToShareImageForResult(Activity activity, int requestCode, Bundle params) {
        Intent intent = new Intent(activity, MultiMediaSelectorActivity.class);
        intent.putExtra(EXTRA_SELECT_COUNT, 1);
        intent.putExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        intent.putExtra(EXTRA_SELECT_MEIDA_TYPE, MEDIA_TYPE_IMG);
        intent.putExtra("type", 1);
        if(params != null) {
            intent.putExtra("params", params);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Single pick with route type 2: onSingleMediaSelected returns the chosen item straight to the
     * caller, for images after the rotation step.
     */
    public static void launchSingleForResult(Activity activity, int mediaType, int requestCode) {
        Intent intent = new Intent(activity, MultiMediaSelectorActivity.class);
        intent.putExtra(EXTRA_SELECT_COUNT, 1);
        intent.putExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        intent.putExtra(EXTRA_SELECT_MEIDA_TYPE, mediaType);
        intent.putExtra("type", 2);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchMultiForResult(Activity activity, int maxSelectCount, ArrayList<String> selected, int mediaType, int requestCode) {
        Intent intent = new Intent(activity, MultiMediaSelectorActivity.class);
        // Clamps the limit so a zero or negative maxSelectCount still allows one pick, e.g. 0
        // becomes 1.
        intent.putExtra(EXTRA_SELECT_COUNT, Math.max(1, maxSelectCount));
        intent.putExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        intent.putExtra(EXTRA_SELECT_MEIDA_TYPE, mediaType);
        // Preselected entries are passed only when given; onSafeCreate reads them only in multi
        // mode.
        if (selected != null) {
            intent.putStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST, selected);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    // 结果数据
    public static final String EXTRA_RESULT = "select_result";
    /**
     * Parallel to EXTRA_RESULT, with a null entry wherever an item has no thumbnail, so index i in
     * both lists refers to the same item.
     */
    public static final String EXTRA_RESULT_THUMB = "select_result_thumb";
    // 最大图片选择次数，int类型，默认9
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    // 图片选择模式，int类型，默认多选
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    // 媒体选择模式，int类型，默认图片
    public static final String EXTRA_SELECT_MEIDA_TYPE = "select_media_mode";
    // 默认选择集，String列表
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    // 单选
    public static final int MODE_SINGLE = 0;
    // 多选
    public static final int MODE_MULTI = 1;
    // 图片
    public static final int MEDIA_TYPE_IMG = 0;
    // 视频
    public static final int MEDIA_TYPE_VIDEO = 1;

    private TitleBar mTitleBar;
    private DialogUtils mDialogUtils;

    private int mMaxSelectCount;
    private int mMode;
    private int mMediaType;

    /**
     * Current selection in pick order; every callback and done() work on this one list, and its
     * size feeds the title bar counter.
     */
    private final ArrayList<Media> mResultList = new ArrayList<Media>();

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_multil_image_selector);


        Intent intent = getIntent();
        // Missing extras fall back to 9 items, multi mode and images.
        mMaxSelectCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        mMediaType = intent.getIntExtra(EXTRA_SELECT_MEIDA_TYPE, MEDIA_TYPE_IMG);

        if (mMode == MODE_MULTI && intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
            ArrayList<String> resultList = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
            mResultList.clear();
            for (String uri: resultList){
                // Each preselected string is encoded, parsed with UriUtils and reduced to a file
                // path; name and last-modified time come from that File, and the thumbnail is left
                // null.
                File file = new File(UriUtils.parseUri(Uri.encode(uri)).getPath());
                Media media = new Media(file.getAbsolutePath(), null, file.getName(), file.lastModified());
                // Skips entries that Media's equality treats as already present, so a path given
                // twice is listed once.
                if (!mResultList.contains(media)){
                    mResultList.add(media);
                }
            }
        }

        mDialogUtils = new DialogUtils();

        // initTitleBar must run before refreshSubmitButtonStatus, which calls into mTitleBar and
        // would otherwise hit a null field.
        initTitleBar();
        refreshSubmitButtonStatus();

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SELECT_COUNT, mMaxSelectCount);
        bundle.putInt(EXTRA_SELECT_MODE, mMode);
        bundle.putInt(EXTRA_SELECT_MEIDA_TYPE, mMediaType);
        // Passes the rebuilt selection as a Media array so the fragment can start with those items
        // marked.
        bundle.putSerializable("default_result", mResultList.toArray(new Media[0]));
        // commitAllowingStateLoss lets the transaction go through even if the state has already
        // been saved, at the cost of that transaction being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.image_grid, Fragment.instantiate(this,
                MultiMediaSelectorFragment.class.getName(), bundle)).commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        if (mDialogUtils != null) {
            mDialogUtils.dismissDialog(getActivity());
        }
        super.finish();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        systemGC();
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Drops the selection when the screen is destroyed.
        mResultList.clear();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        if (mMediaType == MEDIA_TYPE_VIDEO) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1556));
        } else {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1101));
        }
        mTitleBar.setTitleViewColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        // Both title bar buttons use OnNotFastClickListener; the right one is the submit button
        // and runs done().
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                done();
            }
        });
    }

    /**
     * In multi mode the right button shows the selected count and the maximum through the
     * pet_text_278 format, e.g. 3 of 9, with a dimmed style while nothing is selected; in single
     * mode it is hidden, because a pick finishes through onSingleMediaSelected instead.
     */
    public void refreshSubmitButtonStatus() {
        if (mMode == MODE_MULTI) {
            if (mResultList.isEmpty()) {
                mTitleBar.setRightViewsetBackground(R.drawable.corners_99507daf_bg);
                mTitleBar.setRightView(String.format(PetStringUtil.getString(R.string.pet_text_278), 0, mMaxSelectCount));
                mTitleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c99ffffff));
            } else {
                mTitleBar.setRightViewsetBackground(R.drawable.corners_507daf_bg);
                mTitleBar.setRightView(String.format(PetStringUtil.getString(R.string.pet_text_278), mResultList.size(), mMaxSelectCount));
                mTitleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
            }
        } else {
            mTitleBar.setRightViewsetBackground(0);
            mTitleBar.setRightViewIsGone();
        }
    }

    @Override
    public void onSingleMediaSelected(final Media media) {
        if (media != null) {
            if (!media.isVideo()) {
                // The progress dialog shown in onStart is dismissed in both onNext and onError,
                // and the processed File returned in onNext, not media.path, is what is passed on.
                PictureController.getInstance().rotationPicReturnFile(getLoginAccount(), new File(media.path), new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        mDialogUtils.dismissDialog(getActivity());
                        // Stays null and is used as the thumbnail Uri when the Media has no
                        // thumbnail.
                        Uri uri = null;
                        int type = getIntent().getIntExtra("type", -1);
                        // Type 1 hands off to the crop screen and keeps this Activity open until
                        // its result arrives; type 2 returns the processed image at once; any
                        // other value just closes without a result.
                        if (type == 1) {
                            PhotoCropActivity.launchToShareForResult(getActivity(), Uri.fromFile(result),
                                    !TextUtils.isEmpty(media.thumb) ? Uri.fromFile(new File(media.thumb)) : uri, REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
                        } else if(type == 2){
                            ArrayList<String> resultList = new ArrayList<String>();
                            ArrayList<String> resultThumbList = new ArrayList<String>();
                            resultList.add(Uri.fromFile(result).toString());
                            if(!TextUtils.isEmpty(media.thumb)) {
                                resultThumbList.add(Uri.fromFile(new File(media.thumb)).toString());
                            } else {
                                // Null placeholder keeps the thumbnail list the same length as the
                                // result list.
                                resultThumbList.add(null);
                            }
                            Intent data = new Intent();
                            data.putStringArrayListExtra(EXTRA_RESULT, resultList);
                            data.putStringArrayListExtra(EXTRA_RESULT_THUMB, resultThumbList);
                            data.putExtra("params", getIntent().getBundleExtra("params"));
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onStart(Controller controller) {
                        mDialogUtils.showProgressDialog(getActivity(), PetStringUtil.getString(R.string.pet_text_480), false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mDialogUtils.dismissDialog(getActivity());
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
            } else {
                // A video whose duration is below 3000 is rejected with a toast, and the screen
                // stays open for another choice.
                if (media.duration < 3000L) {
                    ToastUtils.show(getContext(), getString(R.string.pet_text_2020));
                } else {
                    // Videos are returned only on route type 2; any other route closes the screen
                    // without setting a result.
                    if (getIntent().getIntExtra("type", -1) == 2) {
                        final ArrayList<String> resultList = new ArrayList<String>();
                        ArrayList<String> resultThumbList = new ArrayList<String>();
                        resultList.add(Uri.fromFile(new File(media.path)).toString());
                        if (!TextUtils.isEmpty(media.thumb)) {
                            resultThumbList.add(Uri.fromFile(new File(media.thumb)).toString());
                        } else {
                            resultThumbList.add(null);
                        }
                        Intent data = new Intent();
                        data.putStringArrayListExtra(EXTRA_RESULT, resultList);
                        data.putStringArrayListExtra(EXTRA_RESULT_THUMB, resultThumbList);
                        data.putExtra("params", getIntent().getBundleExtra("params"));
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Multi-mode add; the contains check prevents the same Media from being counted twice, and the
     * counter is refreshed afterwards.
     */
    @Override
    public void onMediaSelected(Media media) {
        if (media != null) {
            if (!mResultList.contains(media)) {
                mResultList.add(media);
            }
            refreshSubmitButtonStatus();
        }
    }

    @Override
    public void onMediaUnselected(Media media) {
        if (media != null) {
            // Removes the first equal entry, if any, and updates the counter.
            mResultList.remove(media);
            refreshSubmitButtonStatus();
        }
    }

    @Override
    public void onDone(List<Media> selectedMedies, boolean force) {
        mResultList.clear();
        if (selectedMedies != null && !selectedMedies.isEmpty()) {
            // Copies into a new list first so later changes to the fragment's list do not reach
            // mResultList.
            mResultList.addAll(new ArrayList(selectedMedies));
        }

        if (force) {
            done();
        }
    }

    /**
     * With an empty selection nothing happens and the screen stays open; otherwise each Media
     * becomes a file URI string plus a thumbnail URI or null, and the caller's params Bundle is
     * echoed back.
     */
    private void done() {
        if (mResultList.size() > 0) {
            ArrayList<String> resultList = new ArrayList<String>();
            ArrayList<String> resultThumbList = new ArrayList<String>();
            for (Media img : mResultList) {
                resultList.add(Uri.fromFile(new File(img.path)).toString());
                if(!TextUtils.isEmpty(img.thumb)) {
                    resultThumbList.add(Uri.fromFile(new File(img.thumb)).toString());
                } else {
                    resultThumbList.add(null);
                }
            }
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_RESULT, resultList);
            data.putStringArrayListExtra(EXTRA_RESULT_THUMB, resultThumbList);
            data.putExtra("params", getIntent().getBundleExtra("params"));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A successful crop closes this screen with RESULT_OK and no data; a cancelled crop leaves
        // it open so the user can pick again.
        if(requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
