/*
 * Hosts a camera toolbar of three check boxes and forwards their changes to a listener set by the
 * host. The starting camera id comes from the fragment arguments. The switch box keeps
 * mCurrentCameraId in step with switches the listener accepts and reverts itself when a switch is
 * refused. The flash box is hidden when the device reports no LED flash, and also after a switch
 * to the front camera.
 */
package callara.client.android.petstar.ui.media.video.record;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.utils.DeviceUtils;

public class CameraToolsFragment extends PetstarFragment {

    private CheckBox mLightGratingCheckBox;
    private CheckBox mFlashCheckBox;
    private CheckBox mSwitchCameraCheckBox;

    /**
     * May be null; every callback checks it, and with no listener any camera switch reverts.
     */
    private CameraToolsFragmentListener mCameraToolsFragmentListener;

    /**
     * Camera id the toolbar treats as active, 0 for back and 1 for front; check changes that match
     * it are ignored.
     */
    private int mCurrentCameraId;

    public static CameraToolsFragment newInstance(int defaultCameraId) {
        CameraToolsFragment fragment = new CameraToolsFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so the value is available again if the system recreates the
        // fragment.
        args.putInt("defaultCameraId", defaultCameraId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float width = getResources().getDisplayMetrics().widthPixels;
        float height = getResources().getDisplayMetrics().heightPixels;
        // Picks the layout by screen aspect ratio: 1920x1080 gives 1.78 and the high layout, while
        // 1280x800 gives 1.6 and the low one.
        if (height / width < 1.77f) {
            return inflater.inflate(R.layout.fragment_camera_tools_low, null);
        } else {
            return inflater.inflate(R.layout.fragment_camera_tools_high, null);
        }
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        // Read before the switch box is checked below. That initial setChecked then matches the
        // current id, so the listener does not switch the camera.
        mCurrentCameraId = getArguments().getInt("defaultCameraId");

        mLightGratingCheckBox = (CheckBox) view.findViewById(R.id.lightGratingCheckBox);
        mFlashCheckBox = (CheckBox) view.findViewById(R.id.flashCheckBox);
        mSwitchCameraCheckBox = (CheckBox) view.findViewById(R.id.switchCameraCheckBox);

        mLightGratingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCameraToolsFragmentListener != null) {
                    mCameraToolsFragmentListener.onCheckLightGrating(isChecked);
                }
            }
        });

        mFlashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCameraToolsFragmentListener != null) {
                    mCameraToolsFragmentListener.onCheckFlash(isChecked);
                }
            }
        });

        mSwitchCameraCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to camera id 1 (front), unchecked to 0 (back). The initial state
                // below sets checked only when the id is front-facing.
                int cameraId = isChecked ? 1 : 0;
                if (mCurrentCameraId != cameraId) {
                    if (mCameraToolsFragmentListener == null || !mCameraToolsFragmentListener.onCheckCamera(cameraId)) {
                        // 切换失败时恢复原状态，且不再触发回调
                        mSwitchCameraCheckBox.setOnCheckedChangeListener(null);
                        mSwitchCameraCheckBox.setChecked(!isChecked);
                        mSwitchCameraCheckBox.setOnCheckedChangeListener(this);
                    } else {
                        mCurrentCameraId = cameraId;
                        // When switching to the front camera or when there is no LED flash, the
                        // flash box is unchecked before it is hidden, which sends
                        // onCheckFlash(false) through its listener if it was checked.
                        if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT || !DeviceUtils.isSupportCameraLedFlash(getContext().getPackageManager())) {
                            mFlashCheckBox.setChecked(false);
                            mFlashCheckBox.setVisibility(View.GONE);
                        } else {
                            mFlashCheckBox.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mSwitchCameraCheckBox.setChecked(true);
        } else {
            mSwitchCameraCheckBox.setChecked(false);
        }

        // Initial visibility depends only on LED support; the front-camera rule applies only after
        // a switch.
        if (!DeviceUtils.isSupportCameraLedFlash(getContext().getPackageManager())) {
            mFlashCheckBox.setVisibility(View.GONE);
        } else {
            mFlashCheckBox.setVisibility(View.VISIBLE);
        }
    }

    public void setCameraToolsFragmentListener(CameraToolsFragmentListener cameraToolsFragmentListener) {
        mCameraToolsFragmentListener = cameraToolsFragmentListener;
    }

    /**
     * The check boxes are null until the view is created, so calls made before that change
     * nothing.
     */
    public void setEnable(boolean enable) {
        if (mSwitchCameraCheckBox != null) {
            mSwitchCameraCheckBox.setEnabled(enable);
        }
        if (mFlashCheckBox != null) {
            mFlashCheckBox.setEnabled(enable);
        }
        if (mLightGratingCheckBox != null) {
            mLightGratingCheckBox.setEnabled(enable);
        }
    }

    public interface CameraToolsFragmentListener {
        void onCheckLightGrating(boolean isChecked);
        void onCheckFlash(boolean isChecked);
        /**
         * Returns whether the switch happened; false makes the switch box revert to its previous
         * state.
         */
        boolean onCheckCamera(int cameraId);
    }
}
