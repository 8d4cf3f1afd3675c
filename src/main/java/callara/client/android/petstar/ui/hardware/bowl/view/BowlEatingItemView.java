/*
 * Draws one bar of a chart: an orange shape rising from the bottom, its height set by a fraction
 * and grown by the inherited mPhaseX. Only when the phase is exactly 1 is a label added, either a
 * "today" badge above the bar or the value text. A today bar also gets a lighter shade over its
 * top 70%. Paint, bar drawable and sizes are static and shared by all instances. getResHeight
 * tells callers how much room the label needs above the bar.
 */
package callara.client.android.petstar.ui.hardware.bowl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.widget.BaseAnimView;
import callara.client.android.utils.ScreenUtils;

public class BowlEatingItemView extends BaseAnimView {

    public static final int TODAY_OFFSET = 2;
    public static final int VALUE_OFFSET = 4;

    /**
     * Shared by every instance; its bounds are reset just before each draw, so one instance's
     * bounds never carry over to another.
     */
    private static Drawable _drawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.shape_orange_2);
    private static int _drawableWidth;
    public static String _todayText;
    private static TextPaint _valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private static int _todayDrawableWidth;
    private static int _todayDrawableHeight;

    static{
        // Runs once when the class loads and needs BaseApplication.app to be set by then.
        _valuePaint.setTextSize(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.txt_size_m1));
        _valuePaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.f29c51));
    }

    private boolean mIsToday = false;
    private String mValue;
    /**
     * Used as a multiplier of the usable height, so 0.5 gives a half-height bar.
     */
    private float mPercent;//百分比
    /**
     * Measured when the value text is drawn and read by getResHeight; it is 0 until then.
     */
    private float textHeight;

    public BowlEatingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BowlEatingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // Each constructor rewrites these shared statics with the same values.
        _todayText = BaseApplication.app.getString(R.string.pet_text_624);
        _todayDrawableWidth = ScreenUtils.dp2px(BaseApplication.app, 40);
        _todayDrawableHeight = ScreenUtils.dp2px(BaseApplication.app, 24);
        _drawableWidth = ScreenUtils.dp2px(BaseApplication.app, 11);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Centres the bar: a 40 px wide view with an 11 px bar gives a (40 - 11) / 2 = 14 px left
        // offset.
        int offset = (width - _drawableWidth) / 2;

        int rectHeight = getRectHeight(height);

        // from is the bottom edge; to is the bar's top once fully grown.
        int from = height;
        int to = height - rectHeight;

        drawRect(canvas, from, to, offset);

        // Labels appear only on the final frame, so they never move while the bar grows; a zero
        // percent bar gets no value text.
        if(isLastFrame()){
            if(mIsToday){
                drawToday(canvas, width, to);
            } else if(getPercent() != 0){
                drawValueText(canvas, width, to);
            }
        }
        // The shade is drawn on every frame and over the label, using the full-height top rather
        // than the growing one.
        if(mIsToday){
            drawTodayShade(canvas, from, to, offset);
        }
    }

    private int shadeHeight;
    private void drawTodayShade(Canvas canvas, int from, int to, int offset) {
        // Example: a 100 px bar gets a 70 px shade hanging down from its top; the value is kept
        // for getResHeight.
        shadeHeight = (int) ((from - to) * 0.7f);

        Drawable todayDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.shape_f3f7f8);
        assert todayDrawable != null;
        todayDrawable.setBounds(0, to, _drawableWidth, to + shadeHeight);

        canvas.save();
        canvas.translate(offset, 0);
        todayDrawable.draw(canvas);
        canvas.restore();
    }

    public int getRectHeight(int widgetHeight) {
        // Twice the badge height is kept free above the bar; with a 300 px view, a 72 px badge and
        // 0.5, the bar is (300 - 144) * 0.5 = 78 px.
        return (int)(getPercent() * (widgetHeight - _todayDrawableHeight * 2));
    }

    public float getPercent(){
        return mPercent;
    }

    /**
     * 画矩形
     * @param canvas
     * @param from 起点Y值
     * @param to 终点Y值
     */
    private void drawRect(Canvas canvas, int from, int to, int offset){
        canvas.save();
        canvas.translate(offset, 0);
        // Moves the top from the bottom toward its target by phase: from 300, to 222, phase 0.5
        // gives 261.
        to = (int) (from + (to - from) * mPhaseX);
        _drawable.setBounds(0, to, _drawableWidth, from);
        _drawable.draw(canvas);
        canvas.restore();
    }

    private void drawValueText(Canvas canvas, int width, int to){
        Rect r = new Rect();
        String valueText = String.valueOf(mValue);
        _valuePaint.getTextBounds(valueText, 0, valueText.length(), r);
        float textWidth = r.width();
        textHeight = r.height();
        // The baseline sits 4 dp above the bar top; the text is centred and then shifted 4 px
        // left.
        canvas.drawText(String.valueOf(mValue),  (width - textWidth) / 2 - 4, to - ScreenUtils.dp2px(getContext(), 4), _valuePaint);
    }

    //画开始吃饭位置的“Today”图标
    private void drawToday(Canvas canvas, int width, int to){
        Drawable todayDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.feed_today);
        assert todayDrawable != null;
        todayDrawable.setBounds(0, 0, _todayDrawableWidth, _todayDrawableHeight);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.txt_size_m1));
        paint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.white));

        canvas.save();
        // The badge's bottom edge sits 8 dp above the bar top.
        to = to - _todayDrawableHeight - ScreenUtils.dp2px(getContext(), 8);
        canvas.translate((width - _todayDrawableWidth) / 2, to);
        todayDrawable.draw(canvas);

        Rect r = new Rect();
        paint.getTextBounds(_todayText, 0, _todayText.length(), r);
        float textWidth = r.width();
        // Centres the text vertically inside the badge using the measured text height.
        canvas.drawText(_todayText, (_todayDrawableWidth - textWidth) / 2, (_todayDrawableHeight + r.height()) / 2 - 2,  paint);
        canvas.restore();
    }

    private boolean isLastFrame(){
        // An exact float check, so labels appear only when the phase lands precisely on 1.
        return getPhaseX() == 1f;
    }

    public void setIsToday(boolean isToday){
        mIsToday = isToday;
    }

    public boolean getIsToday(){
        return mIsToday;
    }

    public int getResHeight() {
        // A today bar needs badge plus shade height; other bars need text height plus 4 dp. Both
        // use values from the last draw.
        return getIsToday() ? _todayDrawableHeight + shadeHeight : (int)(textHeight + ScreenUtils.dp2px(getContext(), 4));
    }

    /**
     * Requests no redraw; the caller must trigger one.
     */
    public void setValue(String value, float percent){
        mValue = value;
        mPercent = percent;
    }
}
