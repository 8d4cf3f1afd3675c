/*
 * Draws a circular progress ring: a full background circle and, over it, an arc from the top whose
 * sweep is mProportion percent of a full turn. setProgress either draws the final arc at once or,
 * with anim true, animates phaseX from 0 to 1. Each frame invalidates, and onDraw multiplies the
 * proportion by phaseX, so the arc grows from zero. The two colour setters switch both paints
 * between a neutral scheme and a voted scheme.
 */
package callara.client.android.petstar.ui.party.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class VoteProgressBar extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Serves both as the stroke width and as the ring's inset from the view edge.
     */
    public static final int PROGRESS_CIRCLE = 4;
    public static final int BACK_CIRCLE = 4;
    private int mProportion = 0;
    private ObjectAnimator mObjectAnimator;
    protected float mPhaseX = 1f;
    private Paint mBackCirclePaint,mProportionPaint;
    private RectF mProportionRect;

    public VoteProgressBar(Context context) {
        super(context);
        initView();
    }

    public VoteProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mObjectAnimator = ObjectAnimator.ofFloat(this,"phaseX",0F,1F);
        mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mObjectAnimator.addUpdateListener(this);
        mBackCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackCirclePaint.setColor(0xffe5e5e5);
        mBackCirclePaint.setStyle(Paint.Style.STROKE);
        mBackCirclePaint.setStrokeWidth(PROGRESS_CIRCLE);

        mProportionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProportionPaint.setStyle(Paint.Style.STROKE);
        mProportionPaint.setColor(0xff999999);
        mProportionPaint.setStrokeWidth(PROGRESS_CIRCLE);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        invalidate();
    }

    public void setProgress(int proportion ){
        setProgress(proportion,false);
    }

    public void setProgress(int proportion,boolean anim){
        this.mProportion = proportion;
        if(anim){
            // Duration in milliseconds equals the proportion: 40 percent animates over 40 ms, and
            // a negative value gives 0.
            mObjectAnimator.setDuration(proportion < 0 ? 0 : proportion);
            mObjectAnimator.start();
        }else{
            // Resets the phase, so a value set without animation draws in full even after release.
            mPhaseX = 1f;
            invalidate();
        }
    }

    private float getAnimProportion(){
        return mProportion* getPhaseX();
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phase) {
        mPhaseX = phase;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The ring fits the smaller side and sits at the top-left of a view that is not square.
        int wide = Math.min(width,height);
        canvas.drawCircle(wide/2,wide/2,wide/2-PROGRESS_CIRCLE,mBackCirclePaint);
        // Built on the first draw from that size and reused afterwards.
        if(mProportionRect==null){
            int left = PROGRESS_CIRCLE;      //left
            int top = PROGRESS_CIRCLE;       //top
            // Insetting by the stroke width on each side gives a radius of wide/2 - 4, the same
            // circle as the background.
            int right = wide - PROGRESS_CIRCLE;
            int bottom = wide - PROGRESS_CIRCLE;
            mProportionRect = new RectF(left,top,right,bottom);
        }
        // Starts at 270 degrees, the top of the circle, and sweeps clockwise: proportion 25 at
        // phase 1 gives 90 degrees.
        canvas.drawArc(mProportionRect, 270f, 360f * getAnimProportion() / 100, false, mProportionPaint);
    }

    public void setProgressColor(){
        mBackCirclePaint.setColor(0xffe5e5e5);
        mProportionPaint.setColor(0xff999999);
    }

    public void setVotedProgressColor(){
        mBackCirclePaint.setColor(0xffe1eaff);
        mProportionPaint.setColor(0xff6786f4);
    }

    /**
     * Zeroes both values, so the next draw shows only the background circle.
     */
    public void release(){
        mPhaseX = 0;
        mProportion = 0;
    }


}
