/*
 * A RelativeLayout holding one ImageView at its bottom center that starLikeAnim animates from a
 * random bottom point to the top edge. Each run also picks one of 18 icons at random and rocks the
 * image. The image box takes its size once, at construction, from a randomly chosen drawable.
 * onMeasure records the layout's size, which every point generator reads, so points are only
 * meaningful after a measure pass. starPointX is shared state: getStarPoint sets it, and the end
 * point and both curve points pick a screen half from it.
 */
package callara.client.android.uilibrary.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.uilibrary.anim.BezierEvaluator;
import callara.client.android.uilibrary.anim.BezierListener;

import yourpet.client.android.R;

public class ShareLikeAnimView extends RelativeLayout {
    /**
     * This is the only child, and the view that every animator in this class targets.
     */
    private ImageView mImageView;

    private int mWidth;
    private int mHeight;

    private int dWidth;
    private int dHeight;

    /**
     * This holds the x of the latest start point, and it is 0 before the first run.
     */
    private int starPointX = 0;

    public ShareLikeAnimView(Context context) {
        super(context);
        initView();
    }

    public ShareLikeAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShareLikeAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, getRandomImageResource());
        if (drawable != null) {
            dWidth = drawable.getIntrinsicWidth();
            dHeight = drawable.getIntrinsicHeight();
        }
        // If the drawable is null, both sizes stay 0 and the image box has no size.
        LayoutParams lp = new LayoutParams(dWidth, dHeight);
        lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        lp.addRule(CENTER_HORIZONTAL, TRUE);
        mImageView = new ImageView(getContext());
        mImageView.setLayoutParams(lp);
        addView(mImageView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = this.getMeasuredWidth();
        mHeight = this.getMeasuredHeight();

    }

    private ValueAnimator getBezierAnim() {
        BezierEvaluator evaluator = new BezierEvaluator(getBezierPointF1(), getBezierPointF2());
        // Argument order matters here. The evaluator's two points are computed from the starPointX
        // left by the previous run, which is 0 on the first run. Only after that does getStarPoint
        // draw a new value, which getEndPoint then uses.
        ValueAnimator animator = ValueAnimator.ofObject(evaluator, getStarPoint(), getEndPoint());
        animator.addUpdateListener(new BezierListener(mImageView));
        animator.setTarget(mImageView);
        // The 3000ms duration matches the rotation in starLikeAnim, so both finish together.
        animator.setDuration(3000);
        return animator;
    }

    private PointF getStarPoint() {
        // The start x is random in [0, mWidth - dWidth), keeping the image inside the layout. The
        // y places the image's top one image height above the bottom.
        starPointX = (int) ((mWidth - dWidth) * Math.random());
        int starPointY = mHeight - dHeight;
        return new PointF(starPointX, starPointY);
    }

    private PointF getEndPoint() {
        int endPointX = 0;
        // The end point goes to the opposite half at y = 0. For example, width 600 and image 100
        // give a half of 250. A start at 400 then gives an end x in [0, 250), and a start at 100
        // gives one in [250, 500).
        if (starPointX > (mWidth - dWidth) / 2) {
            endPointX = (int) (((mWidth - dWidth) / 2 * Math.random()));
        } else {
            endPointX = (int) (((mWidth - dWidth) / 2) * Math.random()) + (mWidth - dWidth) / 2;
        }
        return new PointF(endPointX, 0);
    }

    private PointF getBezierPointF1() {
        PointF pointF = new PointF();
        // Above the midpoint, x is drawn from [250, 500). Otherwise it falls in (0, 250], using
        // the same 600 and 100 example.
        if (starPointX > (mWidth - dWidth) / 2) {
            pointF.x = (int) (((mWidth - dWidth) / 2) * Math.random()) + (mWidth - dWidth) / 2;
        } else {
            pointF.x = (int) ((mWidth - dWidth) / 2 - ((mWidth - dWidth) / 2) * Math.random());
        }
        // This point's y lies in the lower half, so a height of 1000 gives a value in [500, 1000).
        pointF.y = (float) (mHeight / 2 + (mHeight / 2) * Math.random());
        return pointF;
    }

    private PointF getBezierPointF2() {
        PointF pointF = new PointF();
        if (starPointX > (mWidth - dWidth) / 2) {
            pointF.x = (int) (((mWidth - dWidth) / 2) * Math.random()) + (mWidth - dWidth) / 2;
        } else {
            pointF.x = (int) ((mWidth - dWidth) / 2 - ((mWidth - dWidth) / 2) * Math.random());
        }
        // This point's y lies in the upper half, so a height of 1000 gives a value in (0, 500].
        pointF.y = (float) (mHeight / 2 - (mHeight / 2) * Math.random());
        return pointF;
    }

    public void starLikeAnim() {
        // A new random icon is drawn into the image box sized at construction.
        mImageView.setImageResource(getRandomImageResource());
        ValueAnimator bezierValueAnimator = getBezierAnim();
        AnimatorSet finalSet = new AnimatorSet();
        // The image rotates from 0 to a random angle below 30 degrees and back to 0.
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(mImageView, View.ROTATION, new float[]
                {0f, (float) (30f * Math.random()), 0f});
        rotationAnim.setDuration(3000);
        finalSet.setTarget(mImageView);
        finalSet.playTogether(rotationAnim, bezierValueAnimator);
        finalSet.start();
    }

    public int getRandomImageResource() {
        int[] animResArray = {R.drawable.ic_like_1, R.drawable.ic_like_2, R.drawable.ic_like_3,
                R.drawable.ic_like_4, R.drawable.ic_like_5, R.drawable.ic_like_6, R.drawable
                .ic_like_7, R.drawable.ic_like_8, R.drawable.ic_like_9, R.drawable.ic_like_10,
                R.drawable.ic_like_11, R.drawable.ic_like_12, R.drawable.ic_like_13, R.drawable
                .ic_like_14, R.drawable.ic_like_15, R.drawable.ic_like_16, R.drawable.ic_like_17,
                R.drawable.ic_like_18};
        // Rounding gives 0 to 18, and % 18 folds 18 back to 0. For example, 0.99 × 18 = 17.82
        // rounds to 18 and becomes 0.
        int value = (int) (Math.round(Math.random() * 18) % 18L);
        if (value >= animResArray.length) {
            value = 0;
        }
        return animResArray[value];
    }
}
