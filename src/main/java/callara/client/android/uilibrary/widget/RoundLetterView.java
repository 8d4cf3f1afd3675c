/*
 * A View that draws a text label centered inside a rounded rectangle. The rectangle is either
 * filled or outlined in the background color. The initial text, size, colors and fill mode come
 * from XML attributes, with the static defaults used otherwise. Measuring sizes the width to the
 * text plus 10dp and takes the height from the parent's spec. setTitleText also rewrites the
 * layout width. The other setters update the matching paint and redraw. With null or empty text,
 * the width is 0 and nothing is drawn.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import yourpet.client.android.library.uilibrary.R;

public class RoundLetterView extends View {

    /**
     * These are the values used when no attribute overrides them. The title size is in pixels, as
     * given to the paint.
     */
    private static int DEFAULT_TITLE_COLOR = 0xFFFFFFFF;
    private static int DEFAULT_BACKGROUND_COLOR = 0xFF00FFFF;
    private static float DEFAULT_TITLE_SIZE = 25.0f;
    private static String DEFAULT_TITLE = "A";
    private static boolean DEFAULT_BACKGROUND_FILL = true;

    private TextPaint mTitleTextPaint;
    private RectF mInnerRectF;
    private Paint mBackgroundPaint;

    private int mTitleColor = DEFAULT_TITLE_COLOR;
    private int mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
    private String mTitleText = DEFAULT_TITLE;
    private float mTitleSize = DEFAULT_TITLE_SIZE;
    private boolean isBackgroundColorFill = DEFAULT_BACKGROUND_FILL;

    private Typeface mFont = Typeface.defaultFromStyle(Typeface.NORMAL);

    public RoundLetterView(Context context) {
        super(context);
        init(null, 0);
    }

    public RoundLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RoundLetterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Each field keeps its default unless its attribute is present. attrs is null when the view is
     * built from code.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.RoundLetterView, defStyle, 0);

        if (a != null) {
            if (a.hasValue(R.styleable.RoundLetterView_rlv_titleText)) {
                mTitleText = a.getString(R.styleable.RoundLetterView_rlv_titleText);
            }
            if (a.hasValue(R.styleable.RoundLetterView_rlv_titleSize)) {
                mTitleSize = a.getDimension(R.styleable.RoundLetterView_rlv_titleSize, DEFAULT_TITLE_SIZE);
            }
            if (a.hasValue(R.styleable.RoundLetterView_rlv_titleColor)) {
                mTitleColor = a.getColor(R.styleable.RoundLetterView_rlv_titleColor, DEFAULT_TITLE_COLOR);
            }
            if (a.hasValue(R.styleable.RoundLetterView_rlv_backgroundColorValue)) {
                mBackgroundColor = a.getColor(R.styleable.RoundLetterView_rlv_backgroundColorValue, DEFAULT_BACKGROUND_COLOR);
            }
            if (a.hasValue(R.styleable.RoundLetterView_rlv_backgroundColorFill)) {
                isBackgroundColorFill = a.getBoolean(R.styleable.RoundLetterView_rlv_backgroundColorFill, DEFAULT_BACKGROUND_FILL);
            }
            // The array is recycled once every value has been read.
            a.recycle();
        }

        // Set up a default TextPaint object
        mTitleTextPaint = new TextPaint();
        mTitleTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTitleTextPaint.setTypeface(mFont);
        // Center alignment makes the x passed to drawText the horizontal middle of the text.
        mTitleTextPaint.setTextAlign(Paint.Align.CENTER);
        mTitleTextPaint.setLinearText(true);
        mTitleTextPaint.setColor(mTitleColor);
        mTitleTextPaint.setTextSize(mTitleSize);

        // Set up the background paint
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // STROKE draws only the outline of the rounded rectangle, and FILL paints its inside.
        if (!isBackgroundColorFill) {
            mBackgroundPaint.setStyle(Paint.Style.STROKE);
        } else {
            mBackgroundPaint.setStyle(Paint.Style.FILL);
        }
        mBackgroundPaint.setColor(mBackgroundColor);

        mInnerRectF = new RectF();
        // The padding is 5dp left and right and 2dp top and bottom. onDraw does not use it, but
        // setTitleText adds the horizontal padding to the width.
        setPadding(ScreenUtils.dp2px(getContext(), 5), ScreenUtils.dp2px(getContext(), 2), ScreenUtils.dp2px(getContext(), 5), ScreenUtils.dp2px(getContext(), 2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the view.
        float widthSize = 0f;
        if (!TextUtils.isEmpty(mTitleText)) {
            // For example, a text width of 30px at density 2 gives 30 + 20 = 50px. The height is
            // the spec size whatever the spec mode is.
            widthSize = StringUtils.getTextWidth(mTitleText, mTitleSize) + ScreenUtils.dp2px(getContext(), 10);
        }
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension((int) widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(mTitleText)) {
            // Draw the rect text.
            mInnerRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            float centerX = mInnerRectF.centerX();
            float centerY = mInnerRectF.centerY();

            int xPos = (int) centerX;
            // ascent is negative, so subtracting half of descent plus ascent lowers the baseline
            // to center the glyphs. Ascent -20 and descent 5 give centerY + 7.5.
            int yPos = (int) (centerY - ((mTitleTextPaint.descent() + mTitleTextPaint.ascent()) / 2));

            // The rectangle fills the whole measured area with 8px corner radii.
            canvas.drawRoundRect(mInnerRectF, 8, 8, mBackgroundPaint);
            canvas.drawText(mTitleText, xPos, yPos, mTitleTextPaint);
        }
    }

    /**
     * Title text
     */
    public String getTitleText() {
        return mTitleText;
    }

    /**
     * Title text
     */
    public void setTitleText(String title) {
        // null is stored as an empty string, so the isEmpty checks stop drawing and give zero
        // width.
        mTitleText = title == null ? "" : title;
        ViewGroup.LayoutParams params = getLayoutParams();
        // A view without layout params gets WRAP_CONTENT with a height of the title size plus 4dp.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) getTitleSize() + ScreenUtils.dp2px(getContext(), 4));
        }
        // The width is the text width plus the left and right padding, both 5dp from init.
        params.width = (int) StringUtils.getTextWidth(mTitleText, getTitleSize()) + getPaddingLeft() + getPaddingRight();
        setLayoutParams(params);
        invalidate();
    }

    /**
     * Background color property.
     */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Background color property.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        // This overrides View.setBackgroundColor, so the color goes to the rounded-rectangle paint
        // and not to the view's own background.
        mBackgroundPaint.setColor(mBackgroundColor);
        invalidate();
    }

    public boolean isBackgroundColorFill() {
        return isBackgroundColorFill;
    }

    public void setBackgroundColorFill(boolean isBackgroundColorFill) {
        this.isBackgroundColorFill = isBackgroundColorFill;

        // Update the background paint style
        if (!isBackgroundColorFill) {
            mBackgroundPaint.setStyle(Paint.Style.STROKE);
        } else {
            mBackgroundPaint.setStyle(Paint.Style.FILL);
        }

        invalidate();
    }

    /**
     * Title text size property.
     */
    public float getTitleSize() {
        return mTitleSize;
    }

    /**
     * Title text size property.
     */
    public void setTitleSize(float titleSize) {
        // Only the paint and the field change here. The measured width picks up the new size on
        // the next measure pass.
        mTitleSize = titleSize;
        mTitleTextPaint.setTextSize(mTitleSize);
        invalidate();
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
        mTitleTextPaint.setColor(mTitleColor);
        invalidate();
    }

    /**
     * The typeface only affects the drawing paint, not the width computed from StringUtils.
     */
    public void setTextTypeface(Typeface font) {
        mFont = font;
        // Update the paint.
        mTitleTextPaint.setTypeface(mFont);
        invalidate();
    }
}
