/*
 * Fits video playback into the view by applying a transform matrix built by a ScaleManager. Each
 * new video size reported by the player is stored, and scaling is redone around the centre point
 * (0.5, 0.5). Changing the scale type or the focus point redoes the scaling with the stored size.
 * Nothing is applied until a non-zero video size is known.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * 可缩放的VideoView
 */
public class ScalableVideoView extends BaseVideoView {
	private int mVideoWidth;
	private int mVideoHeight;

	/**
	 * Created on the first scale with a non-zero video size; until then getSx, getSy and
	 * getFocusPoint return 0, 0 and null.
	 */
	ScaleManager scaleManager;

	private ScaleManager.ScalableType mScaleType = ScaleManager.ScalableType.CENTER_CROP;

	public ScalableVideoView(Context context) {
		super(context);
		initView();
	}

	public ScalableVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ScalableVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		mOnVideoSizeChangeListener = new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				mVideoWidth = width;
				mVideoHeight = height;
				// Focus (0.5, 0.5) centres the scaling on the middle of the video.
				scaleVideoSize(mVideoWidth, mVideoHeight, new PointF(0.5F, 0.5F));
			}
		};
	}

	public float getSx() {
		return scaleManager != null ? scaleManager.mCurrentSx : 0;
	}

	public float getSy() {
		return scaleManager != null ? scaleManager.mCurrentSy : 0;
	}

	/**
	 * Reuses the last reported video size. Before any size is reported, both are 0, so only the
	 * type is stored and the scaling returns early.
	 */
	public void setScaleType(ScaleManager.ScalableType scaleType) {
		this.mScaleType = scaleType;
		scaleVideoSize(mVideoWidth, mVideoHeight, null);
	}

	/**
	 * 焦点在进行缩放
	 * */
	public void setFocusScaleType(PointF point) {
		// Switches to FOCUS_CROP and rescales around the given point with the stored video size.
		mScaleType = ScaleManager.ScalableType.FOCUS_CROP;
		scaleVideoSize(mVideoWidth, mVideoHeight, point);
	}

	public PointF getFocusPoint() {
		return scaleManager != null ? scaleManager.getFocusPoint() : null;
	}

	public ScaleManager.ScalableType getScaleType() {
		return this.mScaleType;
	}

	private void scaleVideoSize(int videoWidth, int videoHeight, PointF focusPoint) {
		scaleVideoSize(videoWidth, videoHeight, mScaleType, focusPoint);
	}

	/**
	 * Only the video size is checked for zero; the view size is read at call time and can still be
	 * 0 before layout. The transform changes only when ScaleManager returns a non-null matrix.
	 */
	public void scaleVideoSize(int videoWidth, int videoHeight, ScaleManager.ScalableType scalableType, PointF focusPoint) {
		if (videoWidth == 0 || videoHeight == 0) {
			return;
		}
		// 获取界面尺寸
		ScaleManager.Size viewSize = new ScaleManager.Size(getWidth(), getHeight());
		// 获取视频尺寸
		ScaleManager.Size videoSize = new ScaleManager.Size(videoWidth, videoHeight);
		if (scaleManager == null) {
			scaleManager = new ScaleManager(viewSize, videoSize);
		} else {
			scaleManager.setSize(viewSize, videoSize);
		}
		scaleManager.setFocusPoint(focusPoint);
		Matrix matrix = scaleManager.getScaleMatrix(scalableType);
		if (matrix != null) {
			setTransform(matrix);
			invalidate();
		}
	}

}
