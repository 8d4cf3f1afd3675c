/*
 * Shows the video-recording controls and forwards every user action to one registered
 * VideoControllFragmentListener. Delete taps, done and select taps, press and release on the
 * record button, and duration swaps each become a listener call, and each is dropped while no
 * listener is set. The host drives the screen back through the show and hide methods, which toggle
 * buttons and layouts and update the elapsed-time text. Those methods use view fields assigned in
 * onSafeViewCreated, so they must not be called before the view exists.
 */
package callara.client.android.petstar.ui.media.video.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.record.widget.VideoDurationSwapView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class VideoControllFragment extends PetstarFragment {
	/**
	 * 删除图标
	 * */
	private ImageView mDeleteImageView;
	/**
	 * 完成图标
	 * */
	private ImageView mDoneImageView;
	/**
	 * 时间提示
	 * */
	private TextView mRecordTimeView;
	/**
	 * 时长切换控件
	 * */
	private VideoDurationSwapView mSwapView;
	/**
	 * Receives every control event and may be null; each handler reads it when the event fires, so
	 * it can be set before or after the view is created.
	 */
	private VideoControllFragmentListener mVideoControllFragmentListener;
	private View mCropLayout;

	public static VideoControllFragment newInstance() {
		VideoControllFragment fragment = new VideoControllFragment();

		return fragment;
	}

	@Override
	public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_video_controller, container, false);
	}

	@Override
	public void onSafeViewCreated(View view, Bundle savedInstanceState) {
		super.onSafeViewCreated(view, savedInstanceState);
		mDeleteImageView = (ImageView) view.findViewById(R.id.delete);
		// The record button stays local because it is wired only to listeners; starting and
		// pausing come from its touch listener below.
		ImageView mRecordImageView = (ImageView) view.findViewById(R.id.record);
		mDoneImageView = (ImageView) view.findViewById(R.id.done);
		ImageView mSelectImageView = (ImageView) view.findViewById(R.id.select);
		mCropLayout = view.findViewById(R.id.select_layout);
		mRecordTimeView = (TextView) view.findViewById(R.id.record_time_view);
		mSwapView = (VideoDurationSwapView) view.findViewById(R.id.swap_view);
		// The swap view's flag is passed through to onSwap unchanged.
		mSwapView.setSwapListener(new VideoDurationSwapView.OnSwapListener() {

			@Override
			public void onSwapDuration(int flag) {
				if (mVideoControllFragmentListener != null) {
					mVideoControllFragmentListener.onSwap(flag);
				}
			}
		});
		mDeleteImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onSafeClick(View v) {
				if (mVideoControllFragmentListener != null) {
					mVideoControllFragmentListener.onClickDelete();
				}
			}
		});
		mRecordImageView.setOnClickListener(mOnClickListener);
		mDoneImageView.setOnClickListener(mOnClickListener);
		mRecordImageView.setOnTouchListener(mOnTouchListener);
		mSelectImageView.setOnClickListener(mOnClickListener);
	}

	/**
	 * Shared by the record, done and select buttons and dispatched by view id; any id other than
	 * done or select does nothing here.
	 */
	private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
		@Override
		public void onSafeClickNotFast(View v) {
			if (v.getId() == R.id.done) {
				if (mVideoControllFragmentListener != null) {
					mVideoControllFragmentListener.onClickRecordDone();
				}
			} else if (v.getId() == R.id.select) {
				if (mVideoControllFragmentListener != null) {
					mVideoControllFragmentListener.onClickPicker();
				}
			}
		}
	};
	/**
	 * Hold-to-record: a press calls onRecording, and a lift or a cancelled gesture calls
	 * onPauseRecord, so recording also pauses when the gesture is taken away. Returning true
	 * consumes the whole gesture for the record button, so later events keep arriving here.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mVideoControllFragmentListener != null) {
					mVideoControllFragmentListener.onRecording();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mVideoControllFragmentListener != null) {
					mVideoControllFragmentListener.onPauseRecord();
				}
				break;
			}
			return true;
		}
	};

	public void setVideoControllFragmentListener(VideoControllFragmentListener listener) {
		mVideoControllFragmentListener = listener;
	}

	/**
	 * INVISIBLE keeps the button's space in the layout, unlike hideDoneButton, which uses GONE.
	 */
	public void hideDeleteButton() {
		mDeleteImageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * true selects the alternate delete icon; either way the button is made visible.
	 */
	public void showDeleteButton(boolean doneDelete) {
		if (doneDelete) {
			// 重录
			mDeleteImageView.setImageResource(R.drawable.icon_record_delete_done);
		} else {
			mDeleteImageView.setImageResource(R.drawable.icon_record_delete);
		}
		mDeleteImageView.setVisibility(View.VISIBLE);
	}

	public void hideDoneButton() {
		mDoneImageView.setVisibility(View.GONE);
	}

	/**
	 * Shows the select layout and the swap view together; hideOptionLayout reverses both.
	 */
	public void showOptionLayout() {
		mCropLayout.setVisibility(View.VISIBLE);
		mSwapView.setVisibility(View.VISIBLE);
	}

	/**
	 * Ignored unless the swap view is visible, so swaps do nothing after hideOptionLayout.
	 */
	public void swapDuration(int direction) {
		if (mSwapView.getVisibility() == View.VISIBLE) {
			mSwapView.swap(direction);
		}
	}

	/**
	 * 隐藏裁剪布局
	 * */
	public void hideOptionLayout() {
		// When the done button is GONE, the select layout only turns INVISIBLE and keeps its
		// space; otherwise it collapses to GONE.
		if (mDoneImageView.getVisibility() == View.GONE) {
			mCropLayout.setVisibility(View.INVISIBLE);
		} else {
			mCropLayout.setVisibility(View.GONE);
		}
		mSwapView.setVisibility(View.GONE);
	}

	/**
	 * The value is divided by 1000 and shown as a float, so 2500 becomes 2.5 in the
	 * video_record_second format. A zero hides the label, but the text is still set.
	 */
	public void showProgressText(int duration) {
		if (duration == 0) {
			mRecordTimeView.setVisibility(View.GONE);
		} else if (mRecordTimeView.getVisibility() != View.VISIBLE) {
			mRecordTimeView.setVisibility(View.VISIBLE);
		}
		mRecordTimeView.setText(String.format(getString(R.string.video_record_second), (float) duration / 1000));
	}

	public void hideProgressText() {
		mRecordTimeView.setVisibility(View.GONE);
	}

	/**
	 * true selects the alternate done icon; either way the button becomes visible and undoes
	 * hideDoneButton.
	 */
	public void showDoneButton(boolean doneRecord) {
		if (doneRecord) {
			mDoneImageView.setImageResource(R.drawable.icon_record_done_done);
		} else {
			mDoneImageView.setImageResource(R.drawable.icon_record_done);
		}
		mDoneImageView.setVisibility(View.VISIBLE);
	}

	public interface VideoControllFragmentListener {
		/**
		 * 点击完成
		 * */
		public void onClickRecordDone();

		/**
		 * 点击删除(重录)
		 * */
		public void onClickDelete();

		/**
		 * 点击选取
		 * */
		public void onClickPicker();

		/**
		 * 录制中
		 * */
		public void onRecording();

		/**
		 * 暂停录制
		 * */
		public void onPauseRecord();

		/**
		 * Receives the raw flag from VideoDurationSwapView.
		 */
		public void onSwap(int flag);
	}
}
