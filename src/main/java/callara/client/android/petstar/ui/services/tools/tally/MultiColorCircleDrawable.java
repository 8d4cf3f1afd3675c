/*
 * Draws a ring chart: a thin grey outline circle and, inside it, a thick stroked ring split into
 * colored arcs, one per report entry, sized by each entry's percent fraction. Geometry comes from
 * the canvas width alone, and the arc rectangle is computed on the first draw and reused after
 * that. With no entries a light grey full ring is drawn instead.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiColorCircleDrawable extends Drawable {

	private List<TallyReportBean> mData;
	private Paint mInnerCirclePaint;
	private Paint mOutCirclePaint;
	private RectF mRect;
	private static int CIRCLE_SPACE = 72;
	/**
	 * Both sizes are static and reset from dp on every construction, so all instances share the
	 * latest values.
	 */
	private static int CIRCLE_WIDTH = 72;
	
	public MultiColorCircleDrawable(List<TallyReportBean> value) {
		if(value==null){
			mData = new ArrayList<TallyReportBean>();
		}else{
			mData = new ArrayList<TallyReportBean>(value);
		}
		
		CIRCLE_SPACE = ScreenUtils.dp2px(BaseApplication.app, 17);
		CIRCLE_WIDTH = ScreenUtils.dp2px(BaseApplication.app, 17.5f);

		mOutCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mOutCirclePaint.setStyle(Paint.Style.STROKE);
		mOutCirclePaint.setStrokeWidth(1.0f);
		mOutCirclePaint.setColor(0xffcccccc);
		
		mInnerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInnerCirclePaint.setStyle(Paint.Style.STROKE);
		mInnerCirclePaint.setStrokeWidth(CIRCLE_WIDTH);
	}

	@Override
	public void draw(Canvas canvas) {
		int mWide = canvas.getWidth();
		if(mRect==null){
			// The arc rectangle is inset by the spacing plus half the stroke width, because the
			// stroke is centered on the arc path.
			int innerWide = mWide - CIRCLE_SPACE*2 - CIRCLE_WIDTH;
			int left = CIRCLE_SPACE + CIRCLE_WIDTH/2;
			int top = CIRCLE_SPACE + CIRCLE_WIDTH/2;
			int right = left + innerWide;
			int bottom = top + innerWide;
			
			mRect = new RectF(left, top, right, bottom);
		}
		canvas.drawCircle(mWide/2, mWide/2, mWide/2-1, mOutCirclePaint);
		drawInnerCircle(canvas);
	}
	
	public void drawInnerCircle(Canvas canvas){
		float mCurrentPercent = 0;
		
		if(mData.size()>0){
			for(int i=0 ;i<mData.size();i++){
				TallyReportBean item = mData.get(i);
				// Angles start at 270, the top of the circle, and advance by the running sum of
				// fractions times 360.
				int start = (int) (270+mCurrentPercent*360);
				mCurrentPercent += item.percent;
				
				int swipe;
				// Middle arcs overlap the next by 5 degrees and the last sweeps back to 270 to
				// close the ring; for fractions 0.25 and 0.75 the first draws 265 for 100 degrees
				// and the second 360 for 270 degrees.
				if(i==mData.size()-1){
					swipe = 360-start+270;
				}else{
					swipe = (int) (item.percent*360)+5; 
				}
				
				start -= (i==0)?5:0;
				swipe += (i==0)?5:0;
				// The color field holds hex digits without the leading "#".
				mInnerCirclePaint.setColor(Color.parseColor("#"+item.color));
				canvas.drawArc(mRect, start, swipe, false, mInnerCirclePaint);
			}
		}else{
			mInnerCirclePaint.setColor(Color.parseColor("#f4f4f4"));
			canvas.drawArc(mRect, 0, 360, false, mInnerCirclePaint);
		}
		
		
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

	@Override
	public int getOpacity() {
		return 1;
	}

}
