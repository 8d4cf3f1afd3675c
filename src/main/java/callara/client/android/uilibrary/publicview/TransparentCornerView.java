/*
 * Fills the view light grey, then clears a rounded rectangle covering the whole view with 8 dp
 * corners. Only the four corner areas stay grey, and the middle becomes transparent.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

public class TransparentCornerView extends View {

	Paint mPaint;
	
	RectF mRectF;
	
	public TransparentCornerView(Context context) {
		super(context);
		initView();
	}
	public TransparentCornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void initView() {
		// CLEAR mode yields transparency inside an offscreen layer, which is why a hardware layer
		// is used.
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rectangle is fixed at the canvas size of the first draw and is not rebuilt
		// afterwards.
		if (mRectF == null) {
			mRectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
		}
		canvas.drawColor(0xfff4f4f4);
		canvas.drawRoundRect(mRectF, ScreenUtils.dp2px(BaseApplication.app, 8), ScreenUtils.dp2px(BaseApplication.app, 8), mPaint);
	}
}
