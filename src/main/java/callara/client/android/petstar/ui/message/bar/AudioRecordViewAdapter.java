/*
 * Turns touches on the hold-to-talk button into AudioRecordView calls. A press starts recording
 * and shows the overlay, vertical movement switches between send and cancel states, and release or
 * touch cancel completes or discards the clip. The record view calls back into down, up, soShort
 * and soLong as the recorder reports, so the two objects must be wired to each other. init must
 * run before touches are handled, and release detaches the listener.
 */
package callara.client.android.petstar.ui.message.bar;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class AudioRecordViewAdapter {

	private Button mTrigger;
	private AudioRecordView mRecordView;
	/**
	 * Subtracted, together with 80 dp, from the button-to-overlay distance when computing the
	 * cancel threshold.
	 */
	private int mAudioRecordViewSize;

	public AudioRecordViewAdapter(Button trigger, AudioRecordView recordView, int audioRecordViewSize) {
		mTrigger = trigger;
		mRecordView = recordView;
		mAudioRecordViewSize = audioRecordViewSize;
	}

	public void init() {
		mTrigger.setOnTouchListener(mOnTouchListener);
	}

	public void release() {
		mTrigger.setOnTouchListener(null);
	}

	public void down() {
		mTrigger.setText(R.string.chat_message_bar_input_voice_send);
		mTrigger.setBackgroundResource(R.drawable.message_bat_input_voice_button_bg);
	}
	public void up() {
		mRecordView.setVisibility(View.INVISIBLE);
		mTrigger.setText(R.string.chat_message_bar_input_voice_say);
		mTrigger.setBackgroundResource(R.drawable.message_bat_input_voice_button_bg_normal);
		mRecordView.resetView();
	}

	/**
	 * True during the 1500 ms too-short or too-long display; the touch listener then returns false
	 * and starts nothing, so a new press cannot begin a recording over that message.
	 */
	private boolean ignoreTouchEvent;

	public void soShort() {
		ignoreTouchEvent = true;
		mRecordView.soShort();
		mTrigger.postDelayed(new Runnable() {
			@Override
			public void run() {
				up();
				ignoreTouchEvent = false;
			}
		}, 1500L);
	}

	public void soLong() {
		ignoreTouchEvent = true;
		mRecordView.soLong();
		mTrigger.postDelayed(new Runnable() {
			@Override
			public void run() {
				up();
				ignoreTouchEvent = false;
			}
		}, 1500L);
	}

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!ignoreTouchEvent) {
				int[] start_location = new int[2];
				mTrigger.getLocationInWindow(start_location);
				int buttonX = start_location[0];
				int buttonY = start_location[1];

				int[] tv_location = new int[2];
				mRecordView.getLocationInWindow(tv_location);
				int textViewX = tv_location[0];
				int textViewY = tv_location[1];

				int x_location = Math.abs(buttonX - textViewX);
				int y_location = Math.abs(buttonY - textViewY);

				// The recorder's own onStartRecord calls down again once recording really begins.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					down();
					mRecordView.setVisibility(View.VISIBLE);
					mRecordView.onStart();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// Cancel test: y_location is the window-space vertical gap between button and
					// overlay, and the touch's distance from the button's top is compared with
					// that gap minus the overlay size and 80 dp; for a 600 px gap, a 300 px size
					// and 80 dp of 240 px, any distance above 60 px cancels instead of sending.
					if (Math.abs(event.getY()) > y_location - mAudioRecordViewSize - ScreenUtils.dp2px(mRecordView.getContext(), 80.0F)) {
						mRecordView.onCancel();
					} else {
						mRecordView.onComplete();
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (Math.abs(event.getY()) > y_location - mAudioRecordViewSize - ScreenUtils.dp2px(mRecordView.getContext(), 80.0F)) {
						mTrigger.setText(R.string.chat_message_bar_input_voice_cancel);
						mRecordView.onMoveIn();
					} else {
						mTrigger.setText(R.string.chat_message_bar_input_voice_send);
						mRecordView.onMoveOut();
					}
				}

				// Consuming the event keeps the following MOVE and UP events coming to this
				// listener.
				return true;
			}
			return false;
		}
	};
}
