/*
 * Base for chat screens that routes the proximity sensor to the audio output. While resumed, it
 * listens to the default proximity sensor and, when no wired headset is plugged in, asks the
 * subclass through setSpeakerphoneOn to turn the speaker on when nothing is near and off when
 * something is close. It also supplies empty hooks for message-bar and add-panel input, and
 * unpacks location and pet choices returned from other screens into onChoiceLocation and
 * onChoicePet. On destroy it restores the speakerphone, normal audio mode and the volume stream
 * saved at create time.
 */
package callara.client.android.petstar.ui.message;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.entity.Location;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.message.bar.AddPanel;
import callara.client.android.petstar.ui.message.bar.MessageBar;

public abstract class BaseChatActivity extends PetstarActivity implements MessageBar.MessageBarListener, AddPanel.AddPanelListener, SensorEventListener {
    /**
     * Request codes matched in onSafeActivityResult to decide which extra to read from the result
     * intent and which hook to call.
     */
    public static final int REQUEST_CODE_CHOICE_LOCATION = 0XFB01;
    public static final int REQUEST_CODE_CHOICE_PET = 0XFB02;

    private SensorManager mSensorManager;
    private Sensor mSensor;


    /**
     * Volume stream in effect when the activity was created; onSafeDestroy puts it back after the
     * audio settings are reset.
     */
    private int mDefaultVolumeControlStream;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        // Null on devices without a proximity sensor; onSafeResume and onSensorChanged both check
        // for that before using it.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mDefaultVolumeControlStream = getVolumeControlStream();
    }

    @Override
    protected void onSafeResume() {
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        super.onSafeResume();
    }

    @Override
    protected void onSafePause() {
        // Unregisters even when no sensor was found, so pausing needs no null check here.
        mSensorManager.unregisterListener(this);
        super.onSafePause();
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        setVolumeControlStream(mDefaultVolumeControlStream);
    }

    @Override
    public void onTouchVoiceRecorder() {

    }

    @Override
    public void onInputVoice(Uri uri, long howlong) {

    }

    @Override
    public void onInputMessage(CharSequence message) {

    }

    @Override
    public void onChoosePictures(Uri... uris) {

    }

    @Override
    public void onChooseVideo(String path) {

    }

    protected void onChoiceLocation(Location location) {

    }

    protected void onChoicePet(PetBean petBean) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mSensor != null) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (!audioManager.isWiredHeadsetOn()) {
                float distance = event.values[0];
                // A reading at the sensor's maximum range means nothing is close. For example, a
                // sensor whose maximum is 5 reporting 5 keeps the speaker on, while any smaller
                // reading, such as 0, switches it off.
                if (distance >= mSensor.getMaximumRange()) {
                    setSpeakerphoneOn(true);
                } else {
                    setSpeakerphoneOn(false);
                }
            }
        }
    }

    /**
     * Called from onSensorChanged with the wanted speaker state; each subclass decides how to
     * apply it.
     */
    protected abstract void setSpeakerphoneOn(boolean on);

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK and a non-null intent are unpacked, and a missing or null
        // extra skips the hook.
        if (requestCode == REQUEST_CODE_CHOICE_LOCATION && resultCode == RESULT_OK && data != null) {
            Location location = (Location) data.getSerializableExtra("data");
            if (location != null) {
                onChoiceLocation(location);
            }
        } else if (requestCode == REQUEST_CODE_CHOICE_PET && resultCode == RESULT_OK && data != null) {
            PetBean petBean = (PetBean) data.getSerializableExtra("result_from_choose");
            if (petBean != null) {
                onChoicePet(petBean);
            }
        }
    }
}
