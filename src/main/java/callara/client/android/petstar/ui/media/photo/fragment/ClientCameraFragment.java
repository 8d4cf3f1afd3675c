/*
 * Hosts a SurfaceView sized from the arguments and drives an android.hardware.Camera through the
 * fragment lifecycle: the camera opens on resume and is released on pause and on release. The
 * preview is attached in openCamera if the surface is already valid; otherwise surfaceCreated
 * attaches it once the surface exists. takePicture reports the start, captures a JPEG and restarts
 * the preview. It then builds the bitmap on a background thread and reports back on the UI thread
 * with the same eventKey. isTakingPicture blocks overlapping shots and is cleared whenever the
 * camera is released.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import callara.client.android.petstar.PetstarFragment;

import java.util.List;

/**
 * The camera preview of the photo screen. A shot is turned upright, mirrored for the front camera
 * and cut to the square seen below the top bar, then handed to the listener.
 */
public class ClientCameraFragment extends PetstarFragment implements SurfaceHolder.Callback {

    public interface ClientCameraFragmentListener {
        void onCreateImageStart(long eventKey);

        void onCreateImageComplete(long eventKey, Bitmap bitmap);

        void onCreateImageFail(long eventKey);
    }

    private ClientCameraFragmentListener mClientCameraFragmentListener;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private int mCameraId;
    /**
     * mWidth and mHeight are the preview size in pixels, and mTopBarHeight is the height of the
     * bar over the top of the preview. makePicture maps the bar height onto the picture.
     */
    private int mWidth;
    private int mHeight;
    private int mTopBarHeight;
    /**
     * Set from the start of a shot until its JPEG callback or a failed call. releaseCamera also
     * clears it.
     */
    private boolean isTakingPicture;

    public static ClientCameraFragment newInstance(int cameraId, int width, int height, int topBarHeight) {
        ClientCameraFragment fragment = new ClientCameraFragment();
        Bundle args = new Bundle();
        args.putInt("cameraId", cameraId);
        args.putInt("width", width);
        args.putInt("height", height);
        args.putInt("topBarHeight", topBarHeight);
        fragment.setArguments(args);
        return fragment;
    }

    public void setClientCameraFragmentListener(ClientCameraFragmentListener listener) {
        mClientCameraFragmentListener = listener;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCameraId = getArguments().getInt("cameraId");
        mWidth = getArguments().getInt("width");
        mHeight = getArguments().getInt("height");
        mTopBarHeight = getArguments().getInt("topBarHeight");
        SurfaceView surfaceView = new SurfaceView(getContext());
        // The surface takes exactly the width passed in. The crop in makePicture scales the bar
        // height by that width.
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(mWidth, mHeight));
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        return surfaceView;
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // Reopens the camera on every resume, because onSafePause releases it.
        openCamera(mCameraId);
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        releaseCamera();
    }

    private boolean openCamera(int cameraId) {
        // Releasing first lets the same method serve both the first open and a switch, so at most
        // one camera is held.
        releaseCamera();
        try {
            mCamera = Camera.open(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // The front camera preview is mirrored, so its orientation is counted the other way. A
            // front sensor at 270 gives (360-270)%360 = 90, and one at 0 gives 0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCamera.setDisplayOrientation((360 - info.orientation) % 360);
            } else {
                mCamera.setDisplayOrientation(info.orientation);
            }
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only where it is supported; otherwise the camera keeps its
            // default mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // When the surface is not valid yet, surfaceCreated attaches the preview later.
            if (mSurfaceHolder != null && mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()) {
                mCamera.setPreviewDisplay(mSurfaceHolder);
            }
            mCamera.startPreview();
            // Updated only after a successful open, so a failed open keeps the old id for
            // switchCamera's fallback.
            mCameraId = cameraId;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure no camera is held, so takePicture and the flash calls return early.
            releaseCamera();
            return false;
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera.release();
            mCamera = null;
        }
        // A pending shot is forgotten, so a new shot can start after the camera reopens.
        isTakingPicture = false;
    }

    /**
     * Opens the other camera; when it cannot be opened the previous one is opened again and
     * false is returned.
     */
    public boolean switchCamera(int cameraId) {
        // Asking for the camera that is already open returns true without reopening it.
        if (cameraId == mCameraId && mCamera != null) {
            return true;
        }
        int oldCameraId = mCameraId;
        if (openCamera(cameraId)) {
            return true;
        }
        // The fallback's own result is not checked.
        openCamera(oldCameraId);
        return false;
    }

    public void flashOn() {
        setFlashMode(Camera.Parameters.FLASH_MODE_ON);
    }

    public void flashOff() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Modes the camera does not list are ignored. A camera that lists no flash modes leaves its
     * parameters unchanged.
     */
    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(mode)) {
                parameters.setFlashMode(mode);
                mCamera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void takePicture(final long eventKey) {
        // A second tap while a shot is pending is dropped, and no callbacks fire for it.
        if (mCamera == null || isTakingPicture) {
            return;
        }
        isTakingPicture = true;
        if (mClientCameraFragmentListener != null) {
            mClientCameraFragmentListener.onCreateImageStart(eventKey);
        }
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    // Android stops the preview after a picture is taken, so it is restarted here
                    // before the slow processing begins.
                    isTakingPicture = false;
                    try {
                        camera.startPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Decoding, turning and cropping run off the UI thread. The listener is read
                    // again on the UI thread, so a listener cleared in the meantime receives
                    // nothing.
                    runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = makePicture(data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mClientCameraFragmentListener == null) {
                                        return;
                                    }
                                    if (bitmap == null) {
                                        mClientCameraFragmentListener.onCreateImageFail(eventKey);
                                    } else {
                                        mClientCameraFragmentListener.onCreateImageComplete(eventKey, bitmap);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            isTakingPicture = false;
            // If the call itself throws, onCreateImageFail follows onCreateImageStart with the
            // same key.
            if (mClientCameraFragmentListener != null) {
                mClientCameraFragmentListener.onCreateImageFail(eventKey);
            }
        }
    }

    /**
     * Decodes the JPEG, turns it as the camera is mounted and keeps the square under the top bar;
     * null when the data is no picture.
     */
    private Bitmap makePicture(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (source == null) {
                return null;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            Matrix matrix = new Matrix();
            // Rotates first and mirrors after. With a back camera at 90, a 1600x1200 picture
            // becomes 1200x1600.
            matrix.postRotate(info.orientation);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                matrix.postScale(-1, 1);
            }
            Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // createBitmap can return the source itself when nothing changes, so the source is
            // recycled only when it is a different bitmap.
            if (upright != source) {
                source.recycle();
            }
            int side = Math.min(upright.getWidth(), upright.getHeight());
            // Converts the bar height from screen pixels to picture pixels. A 1200-wide picture,
            // mWidth 1080 and a 144 bar give a top of 160. A zero width skips the division.
            int top = mWidth > 0 ? mTopBarHeight * upright.getWidth() / mWidth : 0;
            // Keeps the square inside the picture. For 1200x1600, the side is 1200 and the top is
            // at most 400.
            top = Math.max(0, Math.min(top, upright.getHeight() - side));
            Bitmap square = Bitmap.createBitmap(upright, 0, top, side, side);
            if (square != upright) {
                upright.recycle();
            }
            return square;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the preview when the surface arrives after the camera has opened.
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops only the preview; the camera stays open until pause or release.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // releaseCamera does nothing when no camera is held, so a second release after pause is
        // harmless.
        releaseCamera();
    }
}
