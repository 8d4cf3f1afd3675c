/*
 * Lets the user choose a time range and a framing of a video, then returns a cropped copy and its
 * thumbnail to the caller as URI strings. launchForResult passes the path in, onSafeCreate wires
 * the views, and onSafePostCreate starts loading the video behind a loading dialog. When the
 * player is ready, the crop view receives the path and duration, dragging its handles shows a
 * thumbnail at the left offset, and playback drives the crop view's animation. The done button
 * hands the range to VideoController, then fetches a thumbnail of the result before finishing. The
 * progress view's visibility is shared state: while it shows, a crop is running and back presses
 * are ignored.
 */
package callara.client.android.petstar.ui.media.video.crop;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.VideoController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.controller.core.ProgressListener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.crop.widget.CropVideoLayout;
import callara.client.android.petstar.ui.media.video.crop.widget.CropView;
import callara.client.android.petstar.ui.media.video.crop.widget.VideoCropProgressView;
import callara.client.android.petstar.ui.media.video.record.widget.BaseVideoView;
import callara.client.android.petstar.ui.media.video.record.widget.ScaleManager;
import callara.client.android.petstar.ui.media.video.record.widget.VideoCropView;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.File;

public class CropVideoActivity extends PetstarActivity {

    /**
     * Computed once, when the class loads, as screen width divided by 40 dp in pixels; for example
     * a 1080 px wide screen at density 3 gives 1080 / 120 = 9.
     */
    public static int _preViewCount = ScreenUtils.getScreenWidth(BaseApplication.app) / ScreenUtils.dp2px(BaseApplication.app, 40);
    private String mVideoPath;
    private VideoCropProgressView mProgress;
    private CropVideoLayout mVideoLayout;
    private VideoCropView mVideoCropView;
    private DialogUtils mDialogUtils;
    /**
     * Taken from MediaPlayer.getDuration on the first prepare, so it is in milliseconds; it stays
     * 0 until then.
     */
    private int mVideoDuration = 0;

    /**
     * Ensures the crop view's frame data is loaded only on the first onPrepared; later prepares
     * only dismiss the loading dialog.
     */
    private boolean mHasLoad = false;

    public static void launchForResult(Activity activity, String path, String thumb, int requestCode) {
        // A null activity makes this a silent no-op.
        if (activity != null) {
            Intent intent = new Intent(activity, CropVideoActivity.class);
            intent.putExtra("videoPath", path);
            intent.putExtra("thumbPath", thumb);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_video);
        mDialogUtils = new DialogUtils();
        initData();
        mProgress = (VideoCropProgressView) findViewById(R.id.crop_progress_view);
        initTitleBar();
        initVideoView();
        initCropView();
        initOtherButton();
    }

    @Override
    public void finish() {
        // Dismisses any loading dialog before the window goes away, so it cannot outlive the
        // activity.
        if (mDialogUtils != null) {
            mDialogUtils.dismissDialog(getActivity());
        }
        super.finish();
    }

    private void initData() {
        mVideoPath = getIntent().getStringExtra("videoPath");
        if (TextUtils.isEmpty(mVideoPath)) {
            finish();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Loading starts here, after onSafeCreate has wired every view, because the player
        // callbacks use mVideoCropView. The dialog shown next stays up until onPrepared dismisses
        // it.
        mVideoLayout.setVideoURI(Uri.parse(mVideoPath));
        mDialogUtils.showProgressDialog(getActivity(), getString(R.string.loading), true);
    }

    private void initVideoView() {
        mVideoLayout = (CropVideoLayout) findViewById(R.id.video_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        // Sets the height to the screen width, so the video area is square.
        lp.height = ScreenUtils.getScreenWidth(getContext());
        mVideoLayout.setVideoViewCallBack(new BaseVideoView.VideoViewCallback() {

            @Override
            public void onScaleChange(boolean isFullScreen) {
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                mDialogUtils.dismissDialog(getActivity());
                if (!mHasLoad) {
                    // Stored before loadData so the crop view and any later reads share one
                    // duration value.
                    mVideoDuration = mp.getDuration();
                    mVideoCropView.loadData(mVideoPath, mVideoDuration);
                    mHasLoad = true;
                }
            }

            @Override
            public void onPause(MediaPlayer mp) {
                mVideoCropView.pauseAnim();
            }

            @Override
            public void onStart(MediaPlayer mp) {
                // Each start re-arms the crop animation. Its end callback pauses, stops the
                // animation and seeks back to the left offset, so playback stays inside the
                // selected range.
                mVideoCropView.startCropAnim(new CropView.OnCropVideoPlayListener() {

                    @Override
                    public void onPlayVideoEnd() {
                        resetVideo();
                        mVideoLayout.seekTo((int) mVideoCropView.getLeftOffset());
                    }
                });
            }

            @Override
            public void onBufferingStart(MediaPlayer mp) {
            }

            @Override
            public void onBufferingEnd(MediaPlayer mp) {
            }
        });
    }

    private void initCropView() {
        mVideoCropView = (VideoCropView) findViewById(R.id.video_crop_view);
        mVideoCropView.setOnCropListener(new CropView.OnCropListener() {

            @Override
            public void onCropUp() {
                // Runs when the user lets go of a handle: seek to the new start, then remove the
                // thumbnail preview 100 ms later, after the seek has been issued.
                mVideoLayout.seekTo(mVideoCropView.getLeftOffset());
                mVideoLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mVideoLayout.hidePreView();
                    }
                }, 100);
            }

            @Override
            public void onCrop() {
                // Runs while a handle is dragged. Playback is reset, and a thumbnail at the left
                // offset is fetched synchronously; if it is null or the file is missing, no
                // preview is shown.
                resetVideo();
                File thumb = VideoController.getInstance().getVideoThumb(getLoginAccount(), mVideoPath, (int) mVideoCropView.getLeftOffset());
                if (thumb != null && thumb.exists()) {
                    mVideoLayout.preView(Uri.fromFile(thumb));
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.pet_text_2029));
        titleBar.setTitleViewColor(ContextCompat.getColor(BaseApplication.app, android.R.color.white));
        // The left title button is hidden, so the cancel button is the on-screen way back.
        titleBar.setLeftViewIsGone();
    }

    private void initOtherButton() {
        View done = findViewById(R.id.done);
        View cancel = findViewById(R.id.cancel);
        final ImageView switchMode = (ImageView) findViewById(R.id.switch_mode);
        cancel.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Goes through onBackPressed so cancel gets the same confirmation and the same
                // block while cropping.
                onBackPressed();
            }
        });
        switchMode.setOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                // Toggles between the two modes; any mode other than FOCUS_CROP switches to
                // FOCUS_CROP. The icon is updated together with the mode.
                if (mVideoLayout.getCropMode() == ScaleManager.ScalableType.FOCUS_CROP) {
                    switchMode.setImageResource(R.drawable.photo_crop_scale);
                    mVideoLayout.setCropMode(ScaleManager.ScalableType.FIT_CENTER);
                } else {
                    switchMode.setImageResource(R.drawable.photo_crop_centercrop);
                    mVideoLayout.setCropMode(ScaleManager.ScalableType.FOCUS_CROP);
                }
            }
        });

        // Two stages: the crop result arrives here, then a thumbnail is requested for the new
        // file, and only when both succeed is the result set. Every path hides the progress view,
        // which also makes back presses work again.
        final Listener<File> cropListener = new Listener<File>() {

            @Override
            public void onNext(Controller controller, final File videoFile) {
                VideoController.getInstance().getVideoThumb(getLoginAccount(), videoFile.getAbsolutePath(), new Listener<File>() {

                    @Override
                    public void onNext(Controller controller, File thumbFile) {
                        mProgress.hideCropVideoProgress();
                        Intent intent = new Intent();
                        // Both file locations are returned as URI strings under "uri" and "thumb".
                        intent.putExtra("uri", Uri.fromFile(videoFile).toString());
                        intent.putExtra("thumb", Uri.fromFile(thumbFile).toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        mProgress.hideCropVideoProgress();
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                });
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
                mProgress.hideCropVideoProgress();
            }

        };
        final ProgressListener cropProgressListener = new ProgressListener() {

            @Override
            public void onProgress(Controller controller, float progress) {
                // Progress arrives as a fraction and is truncated to a whole percent, for example
                // 0.427 becomes 42.
                mProgress.showCropVideoProgress(String.format(getString(R.string.pet_text_2021), (int) (progress * 100)));
            }
        };
        done.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Pausing, releasing the crop view and showing the progress view happen before the
                // crop starts. From this point isCropping is true, so back is ignored.
                mVideoLayout.pausePlay();
                mVideoCropView.release();
                mProgress.showCropVideoProgress(getString(R.string.pet_text_2030));
                // The crop starts from a deferred runnable, given 500 ms. It first checks
                // isDestroyedActivity so nothing starts once the activity is gone.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!isDestroyedActivity()) {
                            // The cast applies before the multiplication, so an offset of 2.7
                            // becomes 2 and then 2000.
                            long startMills = (long) mVideoCropView.getLeftOffset() * 1000;
                            long endMills = (long) mVideoCropView.getRightOffset() * 1000;
                            // FOCUS_CROP passes the layout's crop offset. Any other mode uses the
                            // scale-center crop and passes the layout's isBlackGround flag.
                            if (mVideoLayout.getCropMode() == ScaleManager.ScalableType.FOCUS_CROP) {
                                VideoController.getInstance()
                                        .cropVideoWithOffset(getLoginAccount(),
                                                mVideoPath,
                                                startMills,
                                                endMills,
                                                (int) mVideoLayout.getCropOffset(),
                                                cropListener,
                                                cropProgressListener);
                            } else {
                                VideoController.getInstance().cropVideoWithScaleCenter(getLoginAccount(), mVideoPath, startMills, endMills, mVideoLayout.isBlackGround(), cropListener,
                                        cropProgressListener);
                            }
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * Shared by the end-of-range callback and by handle dragging, so player and animation stop
     * together.
     */
    private void resetVideo() {
        mVideoLayout.pausePlay();
        mVideoCropView.stopAnim();
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        // Playback pauses with the activity; onSafeResume resumes it.
        mVideoLayout.pausePlay();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        mVideoLayout.resumePlay();
    }

    @Override
    protected void onSafeDestroy() {
        // The crop view is released before the base class tears down. The done button also calls
        // release, so this can be a second call.
        mVideoCropView.release();
        super.onSafeDestroy();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a launched activity makes this one finish with RESULT_OK and no data
        // intent.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While a crop is running the press does nothing. Otherwise a two-button dialog asks for
        // confirmation; only the first callback finishes, and the second is null.
        if (!isCropping()) {
            mDialogUtils.showTwoBtnDialog(getActivity(), getResources().getString(R.string.pet_text_2031), getResources().getString(R.string.pet_text_136),
                    getResources().getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    }, null);
        }
    }

    /**
     * Derived from the progress view's visibility rather than a separate flag, so showing or
     * hiding mProgress is what starts and ends the cropping state.
     */
    private boolean isCropping() {
        return mProgress.getVisibility() == View.VISIBLE;
    }
}
