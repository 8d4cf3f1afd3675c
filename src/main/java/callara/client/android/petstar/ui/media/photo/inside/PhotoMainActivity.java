/*
 * Runs the photo capture screen by hosting a camera preview, a capture control bar, a camera tools
 * bar and a funny-voices picker, and it acts as the listener for all four. The preview box is
 * sized 4:3 from the screen width, and the preview fragment is attached on the first resume. A
 * shutter press tags the capture with a nanoTime key, and the prettify screen is opened with that
 * key. The finished bitmap, or null on failure, is then posted as a sticky event under the same
 * key. mDisplayBarMode records which bar is showing and decides how the sound button toggles.
 */
package callara.client.android.petstar.ui.media.photo.inside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import callara.client.android.audio.AudioPlayer;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.petstar.ui.media.photo.event.CreateImageEvent;
import callara.client.android.petstar.ui.media.video.record.CameraToolsFragment;
import callara.client.android.petstar.ui.media.photo.fragment.ClientCameraFragment;
import callara.client.android.petstar.ui.media.photo.fragment.FunnyVoicesFragment;
import callara.client.android.petstar.ui.media.photo.fragment.PhotoControllFragment;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

import java.io.File;

public class PhotoMainActivity extends PetstarActivity implements ClientCameraFragment.ClientCameraFragmentListener, CameraToolsFragment.CameraToolsFragmentListener, PhotoControllFragment.PhotoControllFragmentListener, FunnyVoicesFragment.FunnyVoicesFragmentListener {
    /**
     * Shared by the prettify screen and the gallery picker; RESULT_OK from either one closes this
     * screen with RESULT_OK.
     */
    private static final int REQUEST_CODE_SHARE = 64257;

    /**
     * Sets type 1 and forwards params, which are passed on to both the prettify screen and the
     * gallery picker.
     */
    public static void launchToShare(Activity activity, int requestCode, Bundle params) {
        activity.startActivityForResult(new Intent(activity, PhotoMainActivity.class).putExtra("params", params).putExtra("type", 1), requestCode);
    }

    private ClientCameraFragment mCurrentCameraFragment;
    private CameraToolsFragment mCameraToolsFragment;
    private FunnyVoicesFragment mFunnyVoicesFragment;
    private PhotoControllFragment mPhotoControllFragment;
    /**
     * One player is reused for every voice and is stopped on release.
     */
    private AudioPlayer mCurrentAudioPlayer = new AudioPlayer();
    /**
     * Voice chosen last, which onPlayVoice replays in a loop; null when no voice is chosen or an
     * icon comes without a voice file.
     */
    private Uri mCurrentVoiceUri;

    private int mCameraFragmentLayoutWidth;
    private int mCameraFragmentLayoutHeight;
    private int mTopBarHeight;
    /**
     * Set to false in onSafeCreate to match the low-screen layout; branches on it choose between
     * swapping two bars and toggling only the voice bar.
     */
    private boolean isHighScreenMode = false;
    /**
     * null until the first show or hide call sets it.
     */
    private DisplayBarMode mDisplayBarMode = null;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The controller and tools fragments go in at once, while the camera preview waits for
        // onSafeResume.
        isHighScreenMode = false;
        setContentView(R.layout.activity_photo_main_low_screen);
        initTitleBar();
        initCameraControllFragment();
        showCameraToolsFragment();
        initCameraFragmentLayout();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Runs on every resume, but initCameraFragment attaches the preview only once.
        initCameraFragment();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftView(R.drawable.icon_close);
        titleBar.setTitleViewIsGone();
        titleBar.setRightViewIsGone();
        titleBar.setFullScreen(true);
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initCameraFragmentLayout() {
        mCameraFragmentLayoutWidth = getResources().getDisplayMetrics().widthPixels;
        // The box is screen width wide and 4:3 tall; a 1080-pixel-wide screen gives 1080 x 1440.
        mCameraFragmentLayoutHeight = mCameraFragmentLayoutWidth * 4 / 3;
        // 48 dp converted to pixels, passed to the camera fragment along with the box size.
        mTopBarHeight = ScreenUtils.dp2px(getContext(), 48.0F);
        FrameLayout cameraFragmentLayout = (FrameLayout) findViewById(R.id.camera_fragment);
        ViewGroup.LayoutParams params = cameraFragmentLayout.getLayoutParams();
        // When the container has no layout params yet, new ones are made with the computed size.
        if (params == null) {
            params = new ViewGroup.LayoutParams(mCameraFragmentLayoutWidth, mCameraFragmentLayoutHeight);
        } else {
            params.width = mCameraFragmentLayoutWidth;
            params.height = mCameraFragmentLayoutHeight;
        }
        cameraFragmentLayout.setLayoutParams(params);
    }

    private boolean isInitCamera;
    private int mDefaultCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    private void initCameraFragment() {
        // isInitCamera is set before the Runnable is posted, so later resumes do not post a second
        // one; nothing here resets it, so the preview goes in once per activity instance.
        if (!isInitCamera && mCurrentCameraFragment == null) {
            isInitCamera = true;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mCurrentCameraFragment == null) {
                        mCurrentCameraFragment = ClientCameraFragment.newInstance(mDefaultCameraId, mCameraFragmentLayoutWidth, mCameraFragmentLayoutHeight, mTopBarHeight);
                        mCurrentCameraFragment.setClientCameraFragmentListener(PhotoMainActivity.this);
                    }
                    // commitAllowingStateLoss lets the transaction go through even after the
                    // activity state has been saved.
                    getSupportFragmentManager().beginTransaction().replace(R.id.camera_fragment, mCurrentCameraFragment).commitAllowingStateLoss();
                }
            }, 100);
        }
    }

    private void initCameraControllFragment() {
        if (mPhotoControllFragment == null) {
            mPhotoControllFragment = PhotoControllFragment.newInstance();
            mPhotoControllFragment.setPhotoControllFragmnetListener(this);
            // The gallery and funny-voices buttons are enabled before the fragment is attached.
            mPhotoControllFragment.showPicturesButton(true);
            mPhotoControllFragment.showFunnyVoicesButton(true);
        }
        // Each call replaces whatever is in the container, reusing the same fragment instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.controller_fragment, mPhotoControllFragment).commitAllowingStateLoss();
    }

    private void initCameraToolsFragment() {
        if (mCameraToolsFragment == null) {
            mCameraToolsFragment = CameraToolsFragment.newInstance(mDefaultCameraId);
            mCameraToolsFragment.setCameraToolsFragmentListener(this);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.tools_fragment, mCameraToolsFragment).commitAllowingStateLoss();
    }

    private void showCameraToolsFragment() {
        findViewById(R.id.tools_fragment).setVisibility(View.VISIBLE);
        // hideFunnyVoicesFragment sets the mode to None, so outside high-screen mode the tools bar
        // is visible while mDisplayBarMode reads None.
        initCameraToolsFragment();
        hideFunnyVoicesFragment();
        if (isHighScreenMode) {
            mDisplayBarMode = DisplayBarMode.Tools;
        }
    }

    private void hideCameraToolsFragment() {
        findViewById(R.id.tools_fragment).setVisibility(View.INVISIBLE);
        mDisplayBarMode = DisplayBarMode.None;
    }

    private void initFunnyVoicesFragment() {
        if (mFunnyVoicesFragment == null) {
            mFunnyVoicesFragment = FunnyVoicesFragment.newInstance();
            mFunnyVoicesFragment.setFunnyVoicesFragmentListener(this);
            // Unlike the other fragments, this one is committed only when it is first created;
            // later shows just change the container's visibility.
            getSupportFragmentManager().beginTransaction().replace(R.id.funny_voice_fragment, mFunnyVoicesFragment).commitAllowingStateLoss();
        }
    }

    private void showFunnyVoicesFragment() {
        findViewById(R.id.funny_voice_fragment).setVisibility(View.VISIBLE);
        initFunnyVoicesFragment();
        if (isHighScreenMode) {
            // In high-screen mode the voices bar takes the place of the tools bar; that hide sets
            // None, and the next line replaces it with FunnyVoices.
            hideCameraToolsFragment();
        }
        mDisplayBarMode = DisplayBarMode.FunnyVoices;
    }

    private void hideFunnyVoicesFragment() {
        // INVISIBLE rather than GONE, so the container keeps its space in the layout.
        findViewById(R.id.funny_voice_fragment).setVisibility(View.INVISIBLE);
        mDisplayBarMode = DisplayBarMode.None;
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCheckLightGrating(boolean isChecked) {
        if (isChecked) {
            findViewById(R.id.gridLineView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gridLineView).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCheckCamera(int cameraId) {
        // Returns the camera fragment's own report of whether the switch happened.
        return mCurrentCameraFragment.switchCamera(cameraId);
    }

    @Override
    public void onCheckFlash(boolean isChecked) {
        if (isChecked) {
            mCurrentCameraFragment.flashOn();
        } else {
            mCurrentCameraFragment.flashOff();
        }
    }

    @Override
    public void onCreateImageStart(long eventKey) {
        // Opens the prettify screen as soon as capture starts; that screen gets the image later
        // through the CreateImageEvent carrying this key.
        PhotoPrettifyActivity.launchToShareForResult(getActivity(), eventKey, REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
    }

    @Override
    public void onCreateImageComplete(long eventKey, Bitmap bitmap) {
        // Posting sticky keeps the event available to a subscriber that registers after the post,
        // such as the screen that was just launched.
        EventBusUtil.getInstance().getCommonEventBus().postSticky(new CreateImageEvent(eventKey, bitmap));
    }

    @Override
    public void onCreateImageFail(long eventKey) {
        // A null bitmap under the same key reports a failed capture.
        EventBusUtil.getInstance().getCommonEventBus().postSticky(new CreateImageEvent(eventKey, null));
    }

    @Override
    public void onClickPhotos() {
        MultiMediaSelectorActivity.launchToShareImageForResult(getActivity(), REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
    }

    @Override
    public void onClickTakePicture() {
        // The nanoTime key ties this capture to its start, complete and fail callbacks.
        long eventKey = System.nanoTime();
        mCurrentCameraFragment.takePicture(eventKey);
    }

    @Override
    public void onClickSounds() {
        // High-screen mode swaps between the tools bar and the voices bar; otherwise the voices
        // bar is shown or hidden on its own.
        if (isHighScreenMode) {
            if (mDisplayBarMode == DisplayBarMode.Tools) {
                showFunnyVoicesFragment();
            } else if (mDisplayBarMode == DisplayBarMode.FunnyVoices) {
                showCameraToolsFragment();
            }
        } else {
            if (mDisplayBarMode == DisplayBarMode.FunnyVoices) {
                hideFunnyVoicesFragment();
            } else {
                showFunnyVoicesFragment();
            }

        }

    }

    @Override
    public void onPlayVoice() {
        if (mCurrentVoiceUri != null) {
            playVoice(mCurrentVoiceUri, true);
        }
    }

    @Override
    public void onStopPlayVoice() {
        if (mCurrentAudioPlayer != null) {
            mCurrentAudioPlayer.stopPlaying();
        }
    }

    @Override
    public void onChoiceVoice(String iconPath, File voiceFile) {
        // Choosing a voice first closes the picker, or swaps the bars in high-screen mode, and
        // then applies the choice.
        if (isHighScreenMode) {
            if (mDisplayBarMode == DisplayBarMode.FunnyVoices) {
                showCameraToolsFragment();
            } else if (mDisplayBarMode == DisplayBarMode.Tools) {
                showFunnyVoicesFragment();
            }
        } else {
            hideFunnyVoicesFragment();
        }

        // An empty icon path means no voice, so the shutter image is reset and nothing plays; an
        // icon without a voice file changes only the image.
        if (!TextUtils.isEmpty(iconPath)) {
            mPhotoControllFragment.setTakePictureButtonImage(Uri.fromFile(new File(iconPath)));
            if (voiceFile != null) {
                Uri uri = Uri.fromFile(voiceFile);
                // The voice plays once on selection; onPlayVoice replays it in a loop later.
                playVoice(uri, false);
                mCurrentVoiceUri = uri;
            } else {
                mCurrentVoiceUri = null;
            }
        } else {
            mPhotoControllFragment.setTakePictureButtonImage(null);
            mCurrentVoiceUri = null;
        }
    }

    private void playVoice(Uri voiceUri, boolean isLooping) {
        mCurrentAudioPlayer.startPlaying(this, voiceUri, null, isLooping);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops playback on release so that a looping voice does not keep playing.
        mCurrentAudioPlayer.stopPlaying();
    }

    /**
     * The bar currently showing: tools, voices, or None when neither is tracked.
     */
    private enum DisplayBarMode {
        Tools, FunnyVoices, None;
    }
}
