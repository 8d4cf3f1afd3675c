/*
 * Draws a horizontal debate bar: a thin line split at a point set by the left share, with each
 * side's percentage centred above its part and an icon on the split. Until setLeftProgress is
 * first called, one neutral line is drawn and the icon sits at the centre. The first animated
 * setLeftProgress runs a 600 ms ObjectAnimator on phaseX. Each frame invalidates, and drawProgress
 * multiplies every x coordinate by mPhaseX, so bar, texts and icon grow out from the left edge.
 * noProgress returns the bar to the neutral state.
 */
package callara.client.android.petstar.ui.party.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class DebateBar extends View implements ValueAnimator.AnimatorUpdateListener{

    private TextPaint mLeftTextPaint,mRightTextPaint;
    private Paint mLeftLinePaint,mRightLinePaint,mLinePaint;
    /**
     * Fraction of the line given to the left side; 0.5 puts both the split and the icon in the
     * middle.
     */
    private float mLeftProgress = 0.5f;
    private int mLineHeight = 4;
    /**
     * Horizontal inset at both ends of the line. Field initializers run after the View super
     * constructor, so getContext() is already set here.
     */
    private int margin = ScreenUtils.dp2px(getContext(),12);
    private ObjectAnimator mObjectAnimator;
    /**
     * False until setLeftProgress is called. It chooses between the split bar with texts and the
     * single neutral line, and it gates the one-time entry animation.
     */
    private boolean hasProgress;
    /**
     * Scale applied to x coordinates while drawing. It stays 1 outside the entry animation, so
     * static draws are full size.
     */
    protected float mPhaseX = 1f;
    private Drawable mVsDrawable;
    private int mDrawableWidth;
    private int mDrawableHeight;


    public DebateBar(Context context) {
        super(context);
        initView();
    }

    public DebateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DebateBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView(){
        // ObjectAnimator finds setPhaseX/getPhaseX through the name "phaseX", so renaming those
        // methods stops the animation. setPhaseX only stores the value, which is why the update
        // listener redraws.
        mObjectAnimator = ObjectAnimator.ofFloat(this,"phaseX",0F,1F);
        mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mObjectAnimator.addUpdateListener(this);
        mObjectAnimator.setDuration(600);

        mDrawableWidth = ScreenUtils.dp2px(getContext(),26);
        mDrawableHeight = ScreenUtils.dp2px(getContext(),21);
        mLineHeight = ScreenUtils.dp2px(getContext(),4);
        mVsDrawable = ContextCompat.getDrawable(BaseApplication.app,R.drawable.vs_icon);
        // Bounds stay at the origin; drawProgress places the icon by translating the canvas
        // instead.
        mVsDrawable.setBounds(0,0,mDrawableWidth,mDrawableHeight);
        mLeftLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLeftLinePaint.setColor(ContextCompat.getColor(BaseApplication.app,R.color.c6786f4));
        mLeftLinePaint.setStyle(Paint.Style.FILL);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(ContextCompat.getColor(BaseApplication.app,R.color.f4f4f4));
        mLinePaint.setStyle(Paint.Style.FILL);

        mRightLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRightLinePaint.setColor(ContextCompat.getColor(BaseApplication.app,R.color.f6708a));
        mRightLinePaint.setStyle(Paint.Style.FILL);

        mLeftTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Text size is in raw pixels, not scaled by density.
        mLeftTextPaint.setTextSize(36);
        mLeftTextPaint.setColor(ContextCompat.getColor(BaseApplication.app,R.color.c6786f4));

        mRightTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mRightTextPaint.setTextSize(36);
        mRightTextPaint.setColor(ContextCompat.getColor(BaseApplication.app,R.color.f6708a));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }
    private void drawProgress(Canvas canvas){
        // Example with a width of 300 and a margin of 24: the line width is 252. At progress 0.6,
        // leftWidth is (int)151.2 = 151, mid is 175 and right is 276.
        int leftWidth = (int) (getLineWidth()*mLeftProgress);
        int start = margin;
        int mid = start + leftWidth;
        int right =  getWidth()-margin;
        int top = (getHeight()-mLineHeight)/2;
        int bottom = top+ mLineHeight;
        if (hasProgress){
            canvas.drawRect(new RectF(start*mPhaseX,top,mid*mPhaseX,bottom),mLeftLinePaint);
            canvas.drawRect(new RectF(mid*mPhaseX,top,right*mPhaseX,bottom),mRightLinePaint);
            // Rounds to a whole percent by adding 0.5 and truncating: 0.604 gives 60 and 0.605
            // gives 61. The right label is the remainder, so the two labels add to 100.
            int leftProgress = (int) (mLeftProgress*100 +0.5);
            String leftText = leftProgress+"%";
            String rightText = 100-leftProgress+"%";
            float leftTextWidth = mLeftTextPaint.measureText(leftText);
            float rightTextWidth = mRightTextPaint.measureText(rightText);
            // Centres each label within its own segment. If a segment is narrower than its text,
            // the start falls left of that segment.
            float leftTextX = start+(mid-start- leftTextWidth)/2;
            float rightTextX = mid+(right-mid- rightTextWidth)/2;

            // The y value is the text baseline, 8dp above the bar's top edge.
            canvas.drawText(leftText,mPhaseX*leftTextX,top-ScreenUtils.dp2px(getContext(),8),mLeftTextPaint);
            canvas.drawText(rightText,mPhaseX*rightTextX,top-ScreenUtils.dp2px(getContext(),8),mRightTextPaint);
        }else{
            canvas.drawRect(new RectF(start,top,right,bottom),mLinePaint);
        }

        canvas.save();
        // Centres the icon on the split point and vertically in the view. In the neutral state,
        // mid comes from mLeftProgress, which noProgress resets to 0.5.
        float mVsDrawableX =mid-mDrawableWidth/2;
        canvas.translate(mPhaseX*mVsDrawableX,(getHeight()-mDrawableHeight)/2);
        mVsDrawable.draw(canvas);
        canvas.restore();
    }

    private int getLineWidth(){
        return getWidth()-margin*2;
    }

    public void setDrawable(boolean isPartyEnd){
        if(isPartyEnd){
            mVsDrawable = ContextCompat.getDrawable(BaseApplication.app,R.drawable.ko_icon);
        }else{
            mVsDrawable = ContextCompat.getDrawable(BaseApplication.app,R.drawable.vs_icon);
        }
        mVsDrawable.setBounds(0,0,mDrawableWidth,mDrawableHeight);
    }


    public void setLeftProgress(float leftProgress){
        setLeftProgress(leftProgress,true);
    }

    /**
     * Animates only on the change from no progress to progress. Later calls, or calls with anim
     * false, just redraw with the new split.
     */
    public void setLeftProgress(float leftProgress,boolean anim){
        boolean hadProgress = hasProgress;
        hasProgress = true;
        this.mLeftProgress = leftProgress;
        if(anim&&!hadProgress){
            mObjectAnimator.start();
        }else{
            invalidate();
        }
    }

    /**
     * Resets the state without calling invalidate, so the neutral look appears on the view's next
     * redraw.
     */
    public void noProgress(){
        hasProgress = false;
        mLeftProgress = 0.5f;
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phase) {
        mPhaseX = phase;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }






}
