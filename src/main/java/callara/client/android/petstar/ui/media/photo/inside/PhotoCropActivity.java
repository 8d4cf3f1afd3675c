/*
 * Shows a local image file on a pan-and-zoom view and lets the user toggle the background colour
 * and the fit mode, then saves what the view shows as a new JPEG. Creation closes the screen
 * unless the Uri is a file Uri. An optional thumbnail is decoded first with the rotation degree,
 * and the full image is decoded next and replaces it. The thumbnail bitmap is recycled once the
 * full image arrives. The "type" extra decides what Done does with the saved file: type 1 passes
 * it to the prettify screen for sharing, type 2 returns it as result data, and any other value
 * just closes.
 */
package callara.client.android.petstar.ui.media.photo.inside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoCropActivity extends PetstarActivity {
    /**
     * Request code for the prettify screen that Done opens; its RESULT_OK is passed on to this
     * activity's caller in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_SHARE = 64256;

    private Uri mUri;
    private Uri mThumb;
    /**
     * Rotation applied only to the thumbnail, read from a "degree" extra; none of the launchers
     * here put that extra, so through them it stays 0.
     */
    private int mDegree = 0;
    private ImageView mSubsamplingScaleImageView;
    private PhotoViewAttacher mAttacher;
    /**
     * Tells the switch button which way to toggle; switchScaleMode and switchCenterCropMode set
     * the matching scale type and zoom.
     */
    private ScaleMode mCurrentScaleMode = ScaleMode.Scale;
    private ImageView mSwitchModeBtn;
    private Button mDoneBtn;
    private Button mCancelBtn;
    private ProgressWheel mProgressWheel;
    private DialogUtils mDialogUtils;
    private BackgroundMode mCurrentBackgroundMode = BackgroundMode.While;
    /**
     * Full-size decoded image, kept so mode switches can set it on the view again; recycled in
     * onSafeDestroy.
     */
    private Bitmap mBitmap;
    /**
     * Early preview decoded from the thumbnail Uri; it is recycled and cleared as soon as the full
     * image loads.
     */
    private Bitmap mThumbBitmap;

    /**
     * Share mode (type 1): the params bundle is handed unchanged to the prettify screen when Done
     * succeeds.
     */
    public static void launchToShareForResult(Activity activity, Uri uri, Uri thumb, int requestCode, Bundle params) {
        Intent intent = new Intent(activity, PhotoCropActivity.class).putExtra("uri", uri).putExtra("thumb", thumb).putExtra("params", params).putExtra("type", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Return mode (type 2): on Done, the saved file's Uri comes back as the result data.
     */
    public static void launchForResult(Activity activity, Uri uri, Uri thumb, int requestCode) {
        Intent intent = new Intent(activity, PhotoCropActivity.class).putExtra("uri", uri).putExtra("thumb", thumb).putExtra("type", 2);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Return mode without a thumbnail, so only the full image is loaded.
     */
    public static void launchForResult(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, PhotoCropActivity.class).putExtra("uri", uri).putExtra("type", 2);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUri = getIntent().getParcelableExtra("uri");
        mThumb = getIntent().getParcelableExtra("thumb");
        mDegree = getIntent().getIntExtra("degree", 0);
        // Both loaders build a File from the Uri path, so only file Uris are accepted; a missing
        // or non-file Uri closes the screen before any view is set up.
        if (mUri == null || !"file".equals(mUri.getScheme())) {
            finish();
            return;
        }
        mDialogUtils = new DialogUtils();

        setContentView(R.layout.activity_crop_photo);
        initView();
        setListener();

        // Sets the zoomable mode before any bitmap exists (mBitmap is still null here), so the
        // attacher already has its settings when loading finishes.
        switchScaleMode();
        setBackgroundColor();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // loadThumb calls loadImage from both its success and its error path, so the full image is
        // requested whether or not the thumbnail decodes.
        if (mThumb!= null){
            loadThumb();
        }else {
            loadImage();
        }
    }

    @Override
    public void finish() {
        // mDialogUtils is still null if onSafeCreate returned early on a bad Uri; dismissing here
        // keeps the progress dialog from outliving the activity.
        if (mDialogUtils != null) {
            mDialogUtils.dismissDialog(getActivity());
        }
        super.finish();
    }

    private void initView() {
        View statusBarFlag = findViewById(R.id.statusbar_flag);
        if (Helper.isFullScreen()) {
            statusBarFlag.setVisibility(View.VISIBLE);
        } else {
            statusBarFlag.setVisibility(View.GONE);
        }

        mSubsamplingScaleImageView = (ImageView) findViewById(R.id.subsamplingScaleImageView);
        mCancelBtn = (Button) findViewById(R.id.cancel);
        mDoneBtn = (Button) findViewById(R.id.done);
        mSwitchModeBtn = (ImageView) findViewById(R.id.switch_mode);

        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        // The attacher adds pinch and pan to the plain ImageView; in this class every
        // setImageBitmap is followed by update() so its matrix is recomputed for the new drawable.
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
    }

    private void setListener() {
        // Tapping the image flips the background between white and black.
        mSubsamplingScaleImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                if (mCurrentBackgroundMode == BackgroundMode.Black) {
                    mCurrentBackgroundMode = BackgroundMode.While;
                } else {
                    mCurrentBackgroundMode = BackgroundMode.Black;
                }
                setBackgroundColor();
            }
        });

        mCancelBtn.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mDoneBtn.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // A nanoTime-based name keeps repeated saves from reusing the same file name.
                final String name = System.nanoTime() + ".jpg";
                // Saves a shot of the image view as it is shown, so the current pan and zoom
                // define the crop; onStart shows the progress dialog and both outcomes dismiss it.
                PictureController.getInstance().saveViewShotToFile(getLoginAccount(), name, mSubsamplingScaleImageView, new Listener<File>() {

                    @Override
                    public void onStart(Controller controller) {
                        mDialogUtils.showProgressDialog(getActivity(), PetStringUtil.getString(R.string.dialog_waitting_3), false);
                    }

                    @Override
                    public void onNext(Controller controller, final File result) {
                        mDialogUtils.dismissDialog(getActivity());
                        // -1 means no type extra; it and any other unknown value close the screen
                        // without setting a result.
                        int type = getIntent().getIntExtra("type", -1);
                        if (type == 1) {
                            // Share flow: the prettify screen receives the saved file, and this
                            // screen stays open until that screen returns RESULT_OK.
                            PhotoPrettifyActivity.launchToShareForResult(getActivity(), Uri.fromFile(result), REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
                        } else if (type == 2) {
                            Intent data = new Intent();
                            data.setData(Uri.fromFile(result));
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // On failure only the dialog closes, and the user stays here and can press
                        // Done again.
                        mDialogUtils.dismissDialog(getActivity());
                    }

                });
            }
        });
        mSwitchModeBtn.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Toggle: from CenterCrop mode the button goes back to Scale mode, and from Scale
                // mode it goes to CenterCrop mode.
                if (mCurrentScaleMode == ScaleMode.CenterCrop) {
                    switchScaleMode();
                } else if (mCurrentScaleMode == ScaleMode.Scale) {
                    switchCenterCropMode();
                }
            }
        });
    }

    private void setBackgroundColor() {
        if (mCurrentBackgroundMode == BackgroundMode.While) {
            // Opaque white or opaque black ARGB, filling the part of the view that the image does
            // not cover.
            mSubsamplingScaleImageView.setBackgroundColor(0XFFFFFFFF);
        } else {
            mSubsamplingScaleImageView.setBackgroundColor(0XFF000000);
        }
    }

    private void loadThumb(){
        // Decodes the thumbnail rotated by mDegree. The progress wheel shown on start is hidden
        // only by loadImage's callbacks, because loading continues there.
        PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(mThumb.getPath()), mDegree, new Listener<Bitmap>() {

            @Override
            public void onStart(Controller controller) {
                mProgressWheel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Controller controller, Bitmap result) {
                mThumbBitmap = result;
                // A null or recycled result is skipped, and the view stays empty until the full
                // image arrives.
                if (mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
                    mSubsamplingScaleImageView.setImageBitmap(mThumbBitmap);
                    mAttacher.update();
                }
                loadImage();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                loadImage();
            }

        });
    }

    private void loadImage() {
        // The overload without a degree is used for the full image, so mDegree is not applied to
        // it.
        PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(mUri.getPath()), new Listener<Bitmap>() {

            @Override
            public void onStart(Controller controller) {
                mProgressWheel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Controller controller, Bitmap result) {
                mBitmap = result;
                if(mBitmap != null && !mBitmap.isRecycled()) {
                    mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                    mAttacher.update();
                }
                mProgressWheel.setVisibility(View.GONE);
                mDoneBtn.setVisibility(View.VISIBLE);
                // The full image has replaced the thumbnail on the view, so the thumbnail's memory
                // can be freed at once.
                if(mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
                    mThumbBitmap.recycle();
                    mThumbBitmap = null;
                    System.gc();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On failure the wheel is also hidden and Done is shown; the view keeps the
                // thumbnail if one was set.
                ToastUtils.show(getContext(), error.getDetail());
                mProgressWheel.setVisibility(View.GONE);
                mDoneBtn.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Scale mode turns zoom on with CENTER_CROP, and the button icon then offers the other mode.
     * Clearing and re-setting the bitmap, with update() after each, drops the current zoom and pan
     * before the new settings apply.
     */
    private void switchScaleMode() {
        mSwitchModeBtn.setImageResource(R.drawable.photo_crop_centercrop);
        mSubsamplingScaleImageView.setImageBitmap(null);
        mAttacher.update();
        mSubsamplingScaleImageView.setImageBitmap(mBitmap);
        mAttacher.update();
        mAttacher.setZoomable(true);
        mAttacher.setScaleType(ScaleType.CENTER_CROP);
        mCurrentScaleMode = ScaleMode.Scale;
    }

    /**
     * CenterCrop mode turns zoom off and uses FIT_CENTER so the whole image shows, after the same
     * clear-and-reset step as switchScaleMode.
     */
    private void switchCenterCropMode() {
        mSwitchModeBtn.setImageResource(R.drawable.photo_crop_scale);
        mSubsamplingScaleImageView.setImageBitmap(null);
        mAttacher.update();
        mSubsamplingScaleImageView.setImageBitmap(mBitmap);
        mAttacher.update();
        mAttacher.setZoomable(false);
        mAttacher.setScaleType(ScaleType.FIT_CENTER);
        mCurrentScaleMode = ScaleMode.CenterCrop;
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Fields can be null if creation returned early. The attacher is released and the view
        // cleared before the bitmaps are recycled, so the view never keeps a recycled bitmap to
        // draw.
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        if (mSubsamplingScaleImageView != null) {
            mSubsamplingScaleImageView.setImageBitmap(null);
        }
        if(mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
            mThumbBitmap.recycle();
            mThumbBitmap = null;
        }
        if(mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        System.gc();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A successful share from the prettify screen also closes this screen with RESULT_OK, so
        // the result reaches the original caller.
        if (requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Scale is the zoomable CENTER_CROP state; CenterCrop is the fixed FIT_CENTER state.
     */
    private enum ScaleMode {
        CenterCrop, Scale;
    }

    /**
     * White or black background behind the image, toggled by tapping it.
     */
    private enum BackgroundMode {
        While, Black;
    }
}
