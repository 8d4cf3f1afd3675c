/*
 * Lets the user crop an image file and hands the saved crop back to the calling activity. One of
 * three static launchers starts the activity for a result with a file path and a mode: 0 for free,
 * 1 for circle, 2 for a fixed ratio. onSafeCreate checks the file, sets the crop mode on the
 * CropImageView and loads the picture through PictureController, which delivers a bitmap to the
 * view. The title bar's right button takes the cropped bitmap and saves it through
 * PictureController; on success the activity sets RESULT_OK with the file's Uri and finishes,
 * while the back button finishes without setting a result.
 */
package callara.client.android.petstar.ui.media.photo.outside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.CropImageView;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public class CropImageActivity extends PetstarActivity {
    /**
     * Intent extra keys written by the launchers and read back in onSafeCreate; if the two sides
     * disagree, onSafeCreate silently falls back to the defaults of getStringExtra and
     * getIntExtra.
     */
    private static final String PATH = "filePath";
    private static final String MODE = "mode";
    private static final String RATIO_X = "ratioX";
    private static final String RATIO_Y = "ratioY";

    private CropImageView mCropImageView;
    /**
     * Shows the progress dialog for both the load and the save; finish() dismisses it so no dialog
     * is left showing after the activity closes.
     */
    private DialogUtils mDialogUtils;
    private Bitmap mBitmap;

    /**
     * Mode 2 gives a fixed aspect ratio, so ratioX 4 and ratioY 3 give a 4:3 crop frame;
     * onSafeCreate replaces a ratio of zero or less with 1. A null activity makes this call do
     * nothing, and the same holds for the other two launchers.
     */
    public static void launchCropRatio(Activity activity, int requestCode,
                                       String picPath, int ratioX, int ratioY) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
                    .putExtra(
                            PATH, picPath)
                    .putExtra(MODE, 2)
                    .putExtra(RATIO_X, ratioX)
                    .putExtra(
                            RATIO_Y, ratioY), requestCode);
        }
    }

    /**
     * Mode 1 selects a circular crop.
     */
    public static void launchCropCircle(Activity activity, int requestCode, String picPath) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
                    .putExtra
                            (PATH, picPath)
                    .putExtra(MODE, 1), requestCode);
        }
    }

    /**
     * Mode 0 selects a free crop; it is also what onSafeCreate uses when the mode extra is
     * missing.
     */
    public static void launchCropFree(Activity activity, int requestCode, String picPath) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
                    .putExtra
                            (PATH, picPath)
                    .putExtra(MODE, 0), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        String filePath = getIntent().getStringExtra(PATH);
        // Leaves before setContentView when the path is empty or FileUtils.checkFile rejects the
        // file, so the caller gets no result data; mDialogUtils is still null on this path.
        if (TextUtils.isEmpty(filePath) || !FileUtils.checkFile(new File(filePath))) {
            finish();
            return;
        }

        mDialogUtils = new DialogUtils();
        setContentView(R.layout.activity_crop_ratio_image);
        mCropImageView = (CropImageView) findViewById(R.id.cropImageView);

        // A mode other than 0, 1 or 2, such as 3, matches no branch and leaves the view's own crop
        // mode in place.
        final int mode = getIntent().getIntExtra(MODE, 0);
        if (mode == 0) {
            mCropImageView.setCropMode(CropImageView.CropMode.RATIO_FREE);
        } else if (mode == 1) {
            mCropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
        } else if (mode == 2) {
            // The default of 1 applies when an extra is absent, so a mode-2 intent that carries no
            // ratios gives a 1:1 crop.
            int ratioX = getIntent().getIntExtra(RATIO_X, 1);
            int ratioY = getIntent().getIntExtra(RATIO_Y, 1);

            // A zero or negative value is replaced by 1, so ratioX 0 with ratioY 5 becomes 1:5.
            if (ratioX <= 0) {
                ratioX = 1;
            }

            if (ratioY <= 0) {
                ratioY = 1;
            }

            mCropImageView.setCustomRatio(ratioX, ratioY);
        }

        // Loads the file asynchronously: onStart shows the progress dialog, onNext puts the
        // returned bitmap into the crop view, and both onComplete and onError dismiss the dialog.
        // On error the dialog closes with no image set and no message shown.
        PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(filePath),
                new Listener<Bitmap>() {
                    @Override
                    public void onStart(Controller controller) {
                        mDialogUtils.showProgressDialog(getActivity(), PetStringUtil.getString(R
                                .string.pet_text_480), false);
                    }

                    @Override
                    public void onNext(Controller controller, Bitmap result) {
                        mCropImageView.setImageBitmap(result);
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        mDialogUtils.dismissDialog(getActivity());
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mDialogUtils.dismissDialog(getActivity());
                    }
                });

        initTitleBar();
    }

    @Override
    public void finish() {
        // Null when onSafeCreate finished early because of a bad path, since the dialog helper is
        // created only after that check.
        if (mDialogUtils != null) {
            mDialogUtils.dismissDialog(getActivity());
        }

        super.finish();

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The back button only finishes, so the caller receives no Uri.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_293));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_11));
        // The right button is the only way to produce a result.
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                cropAndSaveBitmap();
            }
        });
    }

    private void cropAndSaveBitmap() {
        // A null or recycled crop makes the tap do nothing: no dialog appears and no result is
        // set.
        Bitmap bm = mCropImageView.getCroppedBitmap();
        if (bm != null && !bm.isRecycled()) {
            // The name comes from System.nanoTime(), such as 123456789012.jpg, so repeated saves
            // in one session get different names.
            String fileName = System.nanoTime() + ".jpg";
            PictureController.getInstance().savePicToFile(getLoginAccount(), fileName, bm, true, new
                    Listener<File>() {
                        @Override
                        public void onStart(Controller controller) {
                            mDialogUtils.showProgressDialog(getActivity(), PetStringUtil
                                    .getString(R.string.dialog_waitting_3), false);
                        }

                        // Dismisses the dialog, returns the saved file as a file Uri in the intent
                        // data, and closes the activity.
                        @Override
                        public void onNext(Controller controller, File result) {
                            mDialogUtils.dismissDialog(getActivity());

                            Intent intent = new Intent();
                            intent.setData(Uri.fromFile(result));
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        // On failure the activity stays open with a toast, so the user can tap the
                        // button again.
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            mDialogUtils.dismissDialog(getActivity());
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_525));
                        }
                    });
        }
    }
}
