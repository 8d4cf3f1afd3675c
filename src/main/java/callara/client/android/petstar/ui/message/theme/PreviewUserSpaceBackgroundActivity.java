package callara.client.android.petstar.ui.message.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.PetstarProgressBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Same flow as the chat background preview, with retake and use buttons in place of a title bar.
 */
public class PreviewUserSpaceBackgroundActivity extends PetstarActivity {

    public static final String PATH = "path";

    /**
     * A null activity is ignored; the result comes back under the given request code.
     */
    public static void launchForResult(Activity activity, String path, int request) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PreviewUserSpaceBackgroundActivity.class)
                    .putExtra(PATH, path), request);
        }
    }

    private FrescoImageView mSubsamplingScaleImageView;

    private PhotoViewAttacher mAttacher;
    private PetstarProgressBar mPetstarProgressBar;
    private Bitmap mBitmap;
    private File mFile;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        String path = getIntent().getStringExtra(PATH);
        // An empty or missing path closes the screen before the layout is set.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        mFile = new File(path);
        setContentView(R.layout.activity_preview_photo_chat_background);

        mPetstarProgressBar = (PetstarProgressBar) findViewById(R.id.progressBar);
        mSubsamplingScaleImageView = (FrescoImageView) findViewById(R.id.subsamplingScaleImageView);

        // update() in onNext refreshes this attacher once the bitmap is in the view.
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);

        TextView mRetryCamera;
        TextView mRetryUse;
        mRetryCamera = (TextView) findViewById(R.id.retry_camera);
        mRetryUse = (TextView) findViewById(R.id.use);
        mRetryCamera.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Retake just finishes without setting a result, so the caller sees the default
                // canceled result.
                finish();
            }
        });
        mRetryUse.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                Intent intent = new Intent();
                // Use returns the file path as the "file" extra with RESULT_OK, even if loading
                // the preview failed.
                intent.putExtra("file", mFile.getAbsolutePath());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), mFile, new Listener<Bitmap>() {
            @Override
            public void onNext(Controller controller, Bitmap result) {
                mPetstarProgressBar.setVisibility(View.GONE);
                mBitmap = result;
                mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                mAttacher.update();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On error only the spinner and a toast change; the screen stays open.
                mPetstarProgressBar.setVisibility(View.GONE);
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
            }
            });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Recycles the bitmap only if one was loaded and is not already recycled.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        System.gc();
    }
}
