/*
 * Draws a 4x4 calculator keypad and reports raw touches as key indexes. setKeys supplies the
 * labels in row-major order and triggers a redraw. onDraw recomputes the cell size from the
 * measured size, draws the grid lines, and then draws each label. The back key is drawn as an
 * icon, the save key as white text on a blue cell, and every other key as black text. onTouchEvent
 * turns each touch coordinate into a row*4+col index and passes it with the MotionEvent action to
 * the listener. The cell sizes it uses are those set by the most recent onDraw.
 */
package callara.client.android.uilibrary.calculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import callara.client.android.library.BaseApplication;

import java.util.List;

import yourpet.client.android.R;

public class CalculatorKeyBoardView extends View {
    public static final String KEY_0 = "0";
    public static final String KEY_1 = "1";
    public static final String KEY_2 = "2";
    public static final String KEY_3 = "3";
    public static final String KEY_4 = "4";
    public static final String KEY_5 = "5";
    public static final String KEY_6 = "6";
    public static final String KEY_7 = "7";
    public static final String KEY_8 = "8";
    public static final String KEY_9 = "9";
    public static final String KEY_POINT = ".";
    public static final String KEY_CLEAR = "C";
    public static final String KEY_BACK = "BACK";
    public static final String KEY_ADD = "+";
    public static final String KEY_MINUS = "-";
    public static final String KEY_EQUAL = "=";
    /**
     * The save label comes from a string resource and is read once, when the class is loaded.
     * BaseApplication.app must already be set by then. The label matches the list entry by text,
     * not by position.
     */
    public static final String KEY_SAVE = BaseApplication.app.getString(R.string.pet_text_1303);
    
    /**
     * Holds the index of the last touched cell. onDraw resets it to this value and nothing else
     * reads it here.
     */
    private static final int INVALID_INDEX = -1;
    
    private int mWidth;
    private int mHeight;
    private int mItemWidth;
    private int mItemHeight;
    
    private int mDownIndex = INVALID_INDEX;
    
    private OnKeyTouchListener mKeyClickListener;
    
    private Paint mLinePaint;
    private TextPaint mTextPaint;
    private TextPaint mTextPaintWhite;
    private Paint mBlueColorPaint;
    
    /**
     * Labels in row-major order, indexed row*4+col. drawKeys reads all 16 entries, so any
     * non-empty list needs at least 16 items.
     */
    private List<String> mKeys;
    
    public CalculatorKeyBoardView(Context context) {
        super(context);
        initView();
    }

    public CalculatorKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CalculatorKeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    private void initView() {
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(0xffa4b2b9);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.txt_size_b2));
        mTextPaint.setColor(0xff000000);
        
        mTextPaintWhite = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintWhite.setTextSize(getResources().getDimension(R.dimen.txt_size_b2));
        mTextPaintWhite.setColor(0xffffffff);
        
        mBlueColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBlueColorPaint.setColor(0xff507daf);
        mBlueColorPaint.setStyle(Paint.Style.FILL);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Sizes are taken on each draw, not in onMeasure. Before the first draw both cell sizes
        // are 0. For example, 400x320 gives 100x80 cells through integer division.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        mItemWidth = mWidth / 4;
        mItemHeight = mHeight / 4;
        
        drawLines(canvas);
        
        if(mDownIndex != INVALID_INDEX) {
            mDownIndex = INVALID_INDEX;
        }
        
        if(mKeys != null && mKeys.size() > 0) {
            drawKeys(canvas);
        }
    }
    
    private void drawLines(Canvas canvas) {
        // With i running from 0 to 3, the lines drawn are the left and top edges plus three inner
        // lines each way. The right and bottom edges are not drawn.
        for(int i = 0; i < 4; i++) {
            canvas.drawLine(mItemWidth * i, 0, mItemWidth * i, mHeight, mLinePaint);
            canvas.drawLine(0, mItemHeight * i, mWidth, mItemHeight * i, mLinePaint);
        }
    }

    private void drawKeys(Canvas canvas) {
        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < 4; j++) {
                drawKey(canvas, i, j);
            }
        }
    }

    private void drawKey(Canvas canvas, int x, int y) {
        // Here x is the row and y is the column, so the cell at row 2, column 1 reads label 9.
        int i = x * 4 + y;
        String key = mKeys.get(i);
        if(KEY_BACK.equals(key)) {
            Drawable backDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.calculator_back);
            int iconWidth = backDrawable.getIntrinsicWidth();
            int iconHeight = backDrawable.getIntrinsicHeight();
            // Centres the icon in the cell using its intrinsic size. For a 100-wide cell and a
            // 48-wide icon in column 1, left is 100 + 26 = 126.
            int left = y * mItemWidth + (mItemWidth - iconWidth) / 2;
            int top = x * mItemHeight + (mItemHeight - iconHeight) / 2;
            backDrawable.setBounds(left, top, left + iconWidth, top + iconHeight);
            backDrawable.draw(canvas);
        }
        else if(KEY_SAVE.equals(key)) {
            int left = y * mItemWidth;
            int top = x * mItemHeight;
            RectF rect = new RectF(left, top, left + mItemWidth, top + mItemHeight);
            canvas.drawRect(rect, mBlueColorPaint);
            drawKeyText(canvas, key, x, y, mTextPaintWhite);
        }
        else {
            drawKeyText(canvas, key, x, y, mTextPaint);
        }
    }
    
    /**
     * 居中绘字
     * @param canvas
     * @param keyText
     * @param x
     * @param y
     * @param paint
     */
    private void drawKeyText(Canvas canvas, String keyText, int x, int y, Paint paint) {
        Rect textRect = new Rect();
        mTextPaint.getTextBounds(keyText, 0, keyText.length(), textRect);
        int textWidth = textRect.width();
        int textHeight = textRect.height();
        
        int left = y * mItemWidth + mItemWidth / 2 - textWidth / 2;
        // drawText places text on its baseline. Putting the baseline half the text height below
        // the cell centre roughly centres the glyphs vertically.
        int top = x * mItemHeight + mItemHeight / 2 + textHeight / 2;
        
        canvas.drawText(keyText, left, top, paint);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event is forwarded, not only taps. True is returned so that MOVE and UP
        // events keep coming to this view after DOWN.
        int index = getIndexFromMotionEvent(event);
        mDownIndex = index;
        
        int action = event.getAction();
        onKeyTouch(mDownIndex, action);
        return true;
    }
    
    public int getIndexFromMotionEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        // With 100x80 cells, a touch at (250, 170) gives col 2 and row 2, which is index 10. A
        // touch outside the view gives an index outside 0..15.
        int col = (int) (x / mItemWidth);
        int row = (int) (y / mItemHeight);
        
        return row * 4 + col;
    }
    
    public void onKeyTouch(int index, int action) {
        if(mKeyClickListener != null) {
            mKeyClickListener.onKeyTouch(index, action);
        }
    }
    
    /**
     * The list is held by reference, not copied, and invalidate schedules a redraw with the new
     * labels.
     */
    public void setKeys(List<String> keys) {
        mKeys = keys;
        this.invalidate();
    }

    public void setOnKeyClickListener(OnKeyTouchListener listener) {
        mKeyClickListener = listener;
    }

    public interface OnKeyTouchListener {
        /**
         * 触摸监听，包括按下、移动、抬起等事件
         * @param index 按键的索引
         * @param event 事件
         * @see {@link MotionEvent#ACTION_DOWN}
         * @see {@link MotionEvent#ACTION_MOVE}
         * @see {@link MotionEvent#ACTION_UP}
         */
        void onKeyTouch(int index, int event);
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    public int getItemHeight() {
        return mItemHeight;
    }
    
}
