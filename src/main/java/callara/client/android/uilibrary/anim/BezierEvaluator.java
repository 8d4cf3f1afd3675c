/*
 * Computes points on a cubic Bezier curve so a property animator can move a PointF along a curve.
 * The animator supplies the start and end points and the elapsed fraction, and the constructor
 * supplies the two fixed control points. Each call returns a new point and leaves all inputs
 * unchanged.
 */
package callara.client.android.uilibrary.anim;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {
    /**
     * The two control points that shape the curve between startValue and endValue. They are held
     * by reference, so changing them changes later evaluations.
     */
    private PointF pointF1;
    private PointF pointF2;

    /**
     * 传入两个贝塞尔点
     * @param pointF1
     * @param pointF2
     */
    public BezierEvaluator(PointF pointF1, PointF pointF2) {
        this.pointF1 = pointF1;
        this.pointF2 = pointF2;
    }

    @Override
    public PointF evaluate(float fraction, PointF startValue,
            PointF endValue) {
        // These are the Bernstein weights (1-t)^3, 3(1-t)^2 t, 3(1-t)t^2 and t^3. At fraction 0.5
        // they come to 0.125, 0.375, 0.375 and 0.125, which sum to 1. Fraction 0 returns the start
        // point and fraction 1 returns the end point.
        float timeLeft = 1.0f - fraction;
        PointF point = new PointF();//结果
        //通过公式计算x和y坐标
        point.x = timeLeft * timeLeft * timeLeft * (startValue.x)
                + 3 * timeLeft * timeLeft * fraction * (pointF1.x)
                + 3 * timeLeft * fraction * fraction * (pointF2.x)
                + fraction * fraction * fraction * (endValue.x);

        point.y = timeLeft * timeLeft * timeLeft * (startValue.y)
                + 3 * timeLeft * timeLeft * fraction * (pointF1.y)
                + 3 * timeLeft * fraction * fraction * (pointF2.y)
                + fraction * fraction * fraction * (endValue.y);

        return point;
    }
}
