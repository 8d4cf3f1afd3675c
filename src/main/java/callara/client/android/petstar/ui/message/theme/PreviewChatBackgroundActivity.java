package callara.client.android.petstar.ui.message.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import callara.client.android.uilibrary.publicview.PetstarProgressBar;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows a picked image as a chat background preview and returns its path as the "file" extra with
 * RESULT_OK on confirm.
 */
public class PreviewChatBackgroundActivity extends PetstarActivity {

    public static final String PATH = "path";

    /**
     * A null activity is ignored. The request code comes back to the caller in onActivityResult.
     */
    public static void launchForResult(Activity activity, String path, int request) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PreviewChatBackgroundActivity.class)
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
        // Without a path there is nothing to preview, so the screen closes before any layout is
        // set.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        mFile = new File(path);
        setContentView(R.layout.activity_preview_chat_background);
        initTitleBar();

        mPetstarProgressBar = (PetstarProgressBar) findViewById(R.id.progressBar);
        mSubsamplingScaleImageView = (FrescoImageView) findViewById(R.id.subsamplingScaleImageView);
        // The attacher is built before the bitmap loads; update() in onNext makes it pick up the
        // new image size.
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
        // The bitmap is loaded through the picture controller's rotation call; the progress bar
        // stays visible until it succeeds or fails.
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
                // On failure the progress bar is hidden and a toast shown, but the screen stays
                // open and confirm still returns the path.
                mPetstarProgressBar.setVisibility(View.GONE);
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
            }
            });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The bitmap is recycled only if loading succeeded and it is not already recycled, so a
        // repeated release does no harm.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        System.gc();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftView(R.drawable.icon_close);
        mTitleBar.setTitleViewIsGone();
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1002));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                Intent intent = new Intent();
                // Returns the original file path, not the loaded bitmap.
                intent.putExtra("file", mFile.getAbsolutePath());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
