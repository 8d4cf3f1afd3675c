/*
 * Shows the hold-to-talk overlay and owns the AudioRecorder for one voice clip.
 * AudioRecordViewAdapter drives it from touch events (onStart, onMoveIn or onMoveOut, then
 * onComplete or onCancel). The recorder reports back through the OnAudioRecorderListener methods,
 * which update the overlay, tell the adapter to reset the button, and forward the outcome to an
 * OnInputVoiceListener. The adapter must be set before recording starts, because each recorder
 * callback except the volume and timer ones calls it without a null check. Audio focus is
 * requested on start and abandoned on completion, cancellation and the too-short or too-long
 * states.
 */
package callara.client.android.petstar.ui.message.bar;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.audio.AudioRecorder;
import callara.client.android.audio.AudioUtil;
import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.R;

import java.io.File;

public class AudioRecordView extends RelativeLayout implements AudioRecorder.OnAudioRecorderListener {

	private TextView mTimeView;
	private ImageView mVolumImage;
	private TextView mStatusView;

	private OnInputVoiceListener mOnInputVoiceListener;

	private boolean isCancel;

	/**
	 * Recorder for the current press; created in onStart and nulled by onComplete or onCancel, so
	 * a second stop or cancel does nothing.
	 */
	private AudioRecorder mAudioRecorder;

	private AudioRecordViewAdapter mAudioRecordViewAdapter;

	public AudioRecordView(Context context) {
		super(context);
		initView();
	}

	public AudioRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.chat_audio_record_view, this);

		mTimeView = (TextView) findViewById(R.id.time);
		mVolumImage = (ImageView) findViewById(R.id.volum_bar);
		mStatusView = (TextView) findViewById(R.id.status);
	}

	public void setAudioRecordViewAdapter(AudioRecordViewAdapter audioRecordViewAdapter) {
		mAudioRecordViewAdapter = audioRecordViewAdapter;
	}

	void setListener(OnInputVoiceListener onInputVoice) {
		this.mOnInputVoiceListener = onInputVoice;
	}

	/**
	 * Restores the idle overlay (hidden countdown, volume drawable, cancel hint); the adapter's up
	 * calls it after each recording ends.
	 */
	void resetView(){
		mTimeView.setVisibility(View.GONE);
		mTimeView.setText("");
		mVolumImage.setVisibility(View.VISIBLE);
		mVolumImage.setImageResource(R.drawable.input_voice_volum);
		mStatusView.setText(R.string.chat_message_bar_input_voice_cancel_help);
	}

	/**
	 * Too-short state; the adapter keeps it on screen for 1500 ms before its up call resets the
	 * overlay.
	 */
	void soShort(){
		AudioUtil.abandonAudioFocus(getContext());
		mTimeView.setText("");
		mTimeView.setVisibility(View.GONE);
		mVolumImage.setImageResource(R.drawable.input_voice_so_short);
		mVolumImage.setVisibility(View.VISIBLE);
		mStatusView.setText(R.string.chat_message_bar_input_voice_so_short);
	}

	/**
	 * Uses the same image as the too-short state and differs only in its text.
	 */
	void soLong() {
		AudioUtil.abandonAudioFocus(getContext());
		mTimeView.setText("");
		mTimeView.setVisibility(View.GONE);
		mVolumImage.setImageResource(R.drawable.input_voice_so_short);
		mVolumImage.setVisibility(View.VISIBLE);
		mStatusView.setText(R.string.chat_message_bar_input_voice_so_long);
	}

	/**
	 * Finger outside the cancel zone: restores the default hint and the volume drawable.
	 */
	void onMoveOut(){
		mStatusView.setText(R.string.chat_message_bar_input_voice_cancel_help);
		mVolumImage.setImageResource(R.drawable.input_voice_volum);
	}

	/**
	 * Finger inside the cancel zone: the trash image and second hint show that releasing now
	 * discards the clip.
	 */
	void onMoveIn(){
		mStatusView.setText(R.string.chat_message_bar_input_voice_cancel_help_2);
		mVolumImage.setImageResource(R.drawable.input_voice_trash);
	}

	/**
	 * A new recorder is made for every press and writes into the logged-in account's voice cache
	 * directory; 60000 is the same figure onTimerChange counts down from.
	 */
	void onStart() {
		AudioUtil.requestFocus(getContext());

		mAudioRecorder = new AudioRecorder();
		mAudioRecorder.setOnAudioRecorderListener(this);
		Account account = AccountManager.getInstance().getLoginAccount();
		mAudioRecorder.startRecording(account.getFileStoreManager().getVoiceRecordCacheDir()
				, 1000
				, 60000);
	}

	void onComplete(){
		AudioUtil.abandonAudioFocus(getContext());

		if (mAudioRecorder != null) {
			mAudioRecorder.stopRecording();
			mAudioRecorder = null;
		}
	}

	/**
	 * Discards the recording through cancelRecord instead of stopRecording.
	 */
	void onCancel(){
		AudioUtil.abandonAudioFocus(getContext());

		if (mAudioRecorder != null) {
			mAudioRecorder.cancelRecord();
			mAudioRecorder = null;
		}
	}

	@Override
	public void onStartRecord() {
		// Recording has begun, so the adapter switches the button to its pressed text and
		// background.
		mAudioRecordViewAdapter.down();
		if (mOnInputVoiceListener != null) {
			mOnInputVoiceListener.onStartInputVoice();
		}
	}

	@Override
	public void onRecordComplete(File saveFile, long recordTime) {
		// up hides and resets the overlay before the clip is handed on as a file URI with its
		// recorded time.
		mAudioRecordViewAdapter.up();
		if (mOnInputVoiceListener != null) {
			mOnInputVoiceListener.onInputVoice(Uri.fromFile(saveFile), recordTime);
		}
	}

	@Override
	public void onRecordFail(ClientException e, String info) {
		mAudioRecordViewAdapter.up();
		if (mOnInputVoiceListener != null) {
			mOnInputVoiceListener.onInputVoiceFail(e, info);
		}
	}

	@Override
	public void onRecordCancel() {
		mAudioRecordViewAdapter.up();
		if (mOnInputVoiceListener != null) {
			mOnInputVoiceListener.onCancelInputVoice();
		}
	}

	@Override
	public void onRecordSoShort() {
		// A too-short clip is not forwarded; only the adapter's timed too-short state is shown.
		mAudioRecordViewAdapter.soShort();
	}

	@Override
	public void onRecordSoLong(File saveFile, long recordTime) {
		// A too-long clip still reaches the listener as a normal voice input, after the too-long
		// state is shown.
		mAudioRecordViewAdapter.soLong();
		if (mOnInputVoiceListener != null) {
			mOnInputVoiceListener.onInputVoice(Uri.fromFile(saveFile), recordTime);
		}
	}

	@Override
	public void onVolumnChange(final double volumnLevel) {
		// Only a LevelListDrawable changes with setImageLevel, so any other image skips the
		// update.
		if (mVolumImage.getDrawable() == null || !(mVolumImage.getDrawable() instanceof LevelListDrawable)) {
			return;
		}

		// The level is applied through post so the ImageView is changed on the UI thread;
		// volumnLevel / 4 is clamped to 0..10, so 25 gives 6, 50 gives 12 capped to 10, and a
		// negative value gives 0.
		post(new Runnable() {
			@Override
			public void run() {
				int level = Math.min(10, Math.max(0, (int) (volumnLevel / 4)));
				mVolumImage.setImageLevel(level);
			}
		});
	}

	@Override
	public void onTimerChange(long time) {
		// Counting down from 60000 ms: at time 52000 the remainder 8000 is within the last 10000,
		// so the countdown replaces the volume image and reads 8; at time 30000 the text becomes
		// 30 but stays hidden.
		long countDownTime = 60000L - time;
		if (countDownTime <= 10000L) {
			mTimeView.setVisibility(View.VISIBLE);
			mVolumImage.setVisibility(View.GONE);
		} else {
			mTimeView.setVisibility(View.GONE);
		}
		mTimeView.setText(String.valueOf(countDownTime / 1000));
	}

	interface OnInputVoiceListener {
		void onStartInputVoice();
		void onInputVoice(Uri saveFile, long recordTime);
		void onInputVoiceFail(ClientException e, String info);
		void onCancelInputVoice();
	}
}
