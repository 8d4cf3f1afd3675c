/*
 * Maps a crop frame over a scrolling strip of preview frames to start and end times in seconds.
 * The frame's width stands for mCropFrameDuration seconds, which is the video length capped at 60.
 * Each end time is the strip's scroll converted to seconds plus the handle's fraction of the frame
 * times that duration. Horizontal scrolling or handle moves call onCrop, which refreshes the three
 * time labels and forwards the event; when scrolling settles, onCropUp is forwarded. loadData must
 * run first, because it sets the frame duration.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.crop.widget.CropView;
import callara.client.android.petstar.ui.media.video.crop.widget.VideoPriViewList;

public class VideoCropView extends RelativeLayout implements CropView.OnCropListener {
	/**
	 * Minimum span in seconds, turned into a fraction of the frame in loadData; a 30-second frame
	 * gives 3/30 = 0.1.
	 */
	public static final int MIN_SPACE = 3;
	private CropView mCropView;
	private TextView mLeftText;
	private TextView mMidText;
	private TextView mRightText;
	private VideoPriViewList mPreviewList;
	private CropView.OnCropListener mOnCropListener;
	/**
	 * 裁剪框对应的时长（秒）
	 * */
	private int mCropFrameDuration;

	public VideoCropView(Context context) {
		super(context);
	}

	public VideoCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoCropView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Span in seconds; handles at 0.2 and 0.7 of a 60-second frame give 42 − 12 = 30.
	 */
	public float calculateDuration() {
		return getRightOffset() - getLeftOffset();
	}

	public void startCropAnim(CropView.OnCropVideoPlayListener listener) {
		mCropView.startCropAnim(listener, calculateDuration());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mCropView = (CropView) findViewById(R.id.crop_view);
		mCropView.setOnCropListener(this);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.content_view);
		mPreviewList = new VideoPriViewList(recyclerView);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// onCropUp uses the external listener directly, so it is called only when one is
				// set.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					if (mOnCropListener != null) {
						onCropUp();
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Only horizontal movement changes the time window.
				if (dx != 0) {
					onCrop();
				}
			}

		});
		mLeftText = (TextView) findViewById(R.id.left);
		mMidText = (TextView) findViewById(R.id.middle);
		mRightText = (TextView) findViewById(R.id.right);
	}

	public void setOnCropListener(CropView.OnCropListener listener) {
		mOnCropListener = listener;
	}

	/**
	 * The handle fraction times the frame duration, plus the scroll offset; a 0.25 handle on a
	 * 40-second frame with no scroll gives 10 seconds.
	 */
	public float getLeftOffset() {
		return getPreviewListOffset() + mCropView.getLeftOffset() * mCropFrameDuration;
	}

	public float getRightOffset() {
		return getPreviewListOffset() + mCropView.getRightOffset() * mCropFrameDuration;
	}

	/**
	 * The scroll offset is converted to seconds in whole units; a 300-pixel scroll on a 600-pixel,
	 * 60-second frame gives 30.
	 */
	private long getPreviewListOffset() {
		return mPreviewList.getScrollOffset() * mCropFrameDuration / mCropView.getCropFrameWidth();
	}

	public void loadData(String videoPath, int duration) {
		// Milliseconds are truncated to whole seconds, so 45500 gives 45, and the frame then
		// covers min(60, 45) = 45 seconds.
		int mVideoDuration = duration / 1000;
		mCropFrameDuration = Math.min(60, mVideoDuration);
		mCropView.setMinSpacePercent((float) MIN_SPACE / mCropFrameDuration);
		mLeftText.setText(PetTimeUtils.getVideoTimeString(0));
		mMidText.setText(Math.min(60, mVideoDuration) + "s");
		mRightText.setText(PetTimeUtils.getVideoTimeString(Math.min(60, mVideoDuration) * 1000L));
		// The context must be a BaseActivity, or this cast throws.
		BaseActivity activity = (BaseActivity) getContext();
		// The preview strip gets the full, uncapped duration, so it can scroll beyond a 60-second
		// frame.
		mPreviewList.loadData(activity, videoPath, mVideoDuration);
	}

	public void pauseAnim() {
		mCropView.pauseAnim();
	}

	/**
	 * 停止动画
	 * */
	public void stopAnim() {
		mCropView.stopAnim();
	}

	public void release() {
		mPreviewList.release();
	}

	@Override
	public void onCrop() {
		float left = getLeftOffset();
		float right = getRightOffset();
		// The span is rounded to the nearest second (12.6 becomes "13s"), while the end times are
		// converted to milliseconds for formatting. The external listener is called without a null
		// check, so it must be set before any handle or scroll movement.
		String midString = String.valueOf(Math.round(right - left)) + "s";
		mLeftText.setText(PetTimeUtils.getVideoTimeString((long) (left * 1000)));
		mMidText.setText(midString);
		mRightText.setText(PetTimeUtils.getVideoTimeString((long) (right * 1000)));
		mOnCropListener.onCrop();
	}

	@Override
	public void onCropUp() {
		// Forwards the release with no null check, unlike the scroll-idle path.
		mOnCropListener.onCropUp();
	}
}
