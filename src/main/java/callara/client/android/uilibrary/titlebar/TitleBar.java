/*
 * Builds the app's title bar by inflating a dark layout when the theme attribute is 0 or absent,
 * and a light layout otherwise. It then caches the child views so the public setters can change
 * the text, drawables, colours, visibility and click listeners of the left, title and right slots.
 * A status-bar placeholder at the top is shown only when Helper.isFullScreen() is true. Text and
 * drawable setters for the first right view also make that view visible. Setters without a null
 * check rely on init having looked up the children, which init skips in edit mode.
 */
package callara.client.android.uilibrary.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

import yourpet.client.android.R;

public class TitleBar extends LinearLayout {
    /**
     * Shown only while Helper.isFullScreen() is true, which is the same case in which
     * getTitleBarAndStatusBarHeight adds the extra height_25.
     */
    private View mStatusBarFlag;
    /**
     * Container around the left slot. setLeftViewOnClickListener puts the listener here rather
     * than on the text view, so the whole container responds.
     */
    private View mLeftViewLayout;
    private TextView mLeftTextView;
    private TextView mLeftTextView2;
    private TextView mTitleTextView;
    private TextView mRightTextView;
    private TextView mRightTextView2;
    private ImageView mTitleRightImageView;
    private LinearLayout mTitleView;
    private ProgressWheel mProgressWheel;

    /**
     * Looked up right after inflation in both themes, even in edit mode. Its setters null-check
     * it.
     */
    private ImageView mRightView;

    /**
     * 0 selects the dark layout and any other value selects the light one. It stays 0 when no
     * attributes are given.
     */
    private int mTheme = 0;

    /**
     * Height of the bar alone in pixels, taken from the height_48 dimension, with no status-bar
     * allowance.
     */
    public static int getTitleBarHeight(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.height_48);
    }

    /**
     * In full-screen mode this adds height_25 for the status-bar placeholder. Otherwise it equals
     * getTitleBarHeight.
     */
    public static int getTitleBarAndStatusBarHeight(Context context) {
        return Helper.isFullScreen() ? context.getResources().getDimensionPixelOffset(R.dimen.height_48) + context.getResources().getDimensionPixelOffset(R.dimen.height_25) : context.getResources().getDimensionPixelOffset(R.dimen.height_48);
    }

    /**
     * The other constructors delegate here, so init, and with it the layout's inflation, runs
     * once.
     */
    public TitleBar(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
        init(attrs);
    }

    /**
     * Bars created in code get no attributes, so init keeps theme 0 and inflates the dark layout.
     */
    public TitleBar(Context context) {
        this(context , null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(AttributeSet attrs) {
        if(attrs != null) {
            TypedArray t = getContext().obtainStyledAttributes(attrs, callara.client.android.petstar.R.styleable.TitleBar);
            // first styleable attribute is the theme
            mTheme = t.getInt(0, 0);
            // The array must not be read after recycle, so the theme is copied out first.
            t.recycle();
        }

        // Both layouts must provide the same view ids, because the lookups below do not depend on
        // the theme.
        if(mTheme == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.titlebar_view_dark, this);
            mRightView = (ImageView) this.findViewById(R.id.rightImageView);
        }else {
            LayoutInflater.from(getContext()).inflate(R.layout.titlebar_view_light, this);
            mRightView = (ImageView) this.findViewById(R.id.rightImageView);
        }

        // In a layout editor preview only inflation happens. The fields below stay null, and
        // setters without a null check would throw.
        if(!isInEditMode()) {

            mStatusBarFlag = findViewById(R.id.statusbar_flag);
            mLeftViewLayout = findViewById(R.id.left_view_layout);
            mLeftTextView = (TextView)findViewById(R.id.leftTextView);
            mLeftTextView2 = (TextView) findViewById(R.id.leftTextView2);
            mTitleTextView = (TextView)findViewById(R.id.titleTextView);
            mRightTextView = (TextView)findViewById(R.id.rightTextView);
            mRightTextView2 = (TextView)findViewById(R.id.rightTextView2);
            mTitleRightImageView = (ImageView) findViewById(R.id.titleRightIcon);
            mTitleView = (LinearLayout) findViewById(R.id.title_layout);
            mProgressWheel = (ProgressWheel) findViewById(R.id.title_progress_wheel);
            // Sets the progress ring's stroke to 2dp, converted to pixels for the current screen
            // density.
            mProgressWheel.setBarWidth(ScreenUtils.dp2px(getContext(), 2.0F));

            // Mirrors the full-screen test that getTitleBarAndStatusBarHeight uses.
            if(Helper.isFullScreen()) {
                mStatusBarFlag.setVisibility(View.VISIBLE);
            } else {
                mStatusBarFlag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passing true always hides the placeholder. Passing false re-applies the same full-screen
     * rule as init.
     */
    public void setFullScreen(boolean isFullScreen) {
        if(isFullScreen) {
            mStatusBarFlag.setVisibility(View.GONE);
        } else {
            if(Helper.isFullScreen()) {
                mStatusBarFlag.setVisibility(View.VISIBLE);
            } else {
                mStatusBarFlag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clearing the compound drawables removes any icon set earlier, so the slot shows text only.
     */
    public void setLeftView(String text) {
        mLeftTextView.setText(text);
        ViewUtils.clearCompoundDrawable(mLeftTextView);
    }

    /**
     * Unlike setLeftView, this also forces the second left view to be visible.
     */
    public void setLeftView2(String text) {
        mLeftTextView2.setVisibility(View.VISIBLE);
        mLeftTextView2.setText(text);
        ViewUtils.clearCompoundDrawable(mLeftTextView2);
    }

    public void setLeftView2IsGone() {
        setLeftView2("");
    }

    public void setLeftViewTextColor(int textColor) {
        mLeftTextView.setTextColor(textColor);
    }

    /**
     * Empties the text so only the icon shows. The drawable is loaded through the application
     * context.
     */
    public void setLeftView(@DrawableRes int drawableId) {
        mLeftTextView.setText("");
        ViewUtils.setLeftDrawable(mLeftTextView, ContextCompat.getDrawable(BaseApplication.app, drawableId));
    }

    public void setLeftView(String text, @DrawableRes int drawableId) {
        mLeftTextView.setText(text);
        ViewUtils.setLeftDrawable(mLeftTextView, ContextCompat.getDrawable(BaseApplication.app, drawableId));
    }

    /**
     * The drawable's bounds span the bitmap's own pixel width and height.
     */
    public void setLeftView(Bitmap bm) {
        mLeftTextView.setText("");
        BitmapDrawable drawable = new BitmapDrawable(this.getResources(), bm);
        drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
        ViewUtils.setRightDrawable(mLeftTextView, drawable);
    }

    public void setLeftView(Drawable drawable) {
        mLeftTextView.setText("");
        ViewUtils.setRightDrawable(mLeftTextView, drawable);
    }

    public void setLeftViewIsBack() {
        if(mTheme == 0) {
            this.setLeftView(R.drawable.selector_ic_back);
        } else {
            this.setLeftView(R.drawable.selector_ic_back);
        }
    }

    public void setLeftViewBackground(int resId) {
        if( mLeftTextView != null)
            mLeftTextView.setBackgroundResource(resId);
    }

    /**
     * The cast requires the text view's layout params to be LinearLayout.LayoutParams, otherwise
     * it throws ClassCastException. Both the view and its text are centred.
     */
    public void setLeftViewWidthHeight(int width,int height) {
        if( mLeftTextView != null) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) mLeftTextView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.gravity = Gravity.CENTER;
            mLeftTextView.setLayoutParams(layoutParams);
            mLeftTextView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Empty text plus cleared drawables leaves the slot blank but still occupying its space.
     */
    public void setLeftViewIsGone() {
        this.setLeftView("");
    }

    public void setLeftViewOnClickListener(View.OnClickListener listener) {
        mLeftViewLayout.setOnClickListener(listener);
    }

    public void setLeftViewOnClickListener2(View.OnClickListener listener) {
        mLeftTextView2.setOnClickListener(listener);
    }

    public void setRightView(String text) {
        mRightTextView.setText(text);
        ViewUtils.clearCompoundDrawable(mRightTextView);
        this.setRightViewIsVisible();
    }

    public void setRightViewTextColor(int textColor) {
        mRightTextView.setTextColor(textColor);
        setRightViewIsVisible();
    }

    /**
     * A positive id adds margin_8 padding on the left and right. Otherwise the id is still passed,
     * which for 0 removes the background, and all padding is zeroed.
     */
    public void setRightViewsetBackground(int resId) {
        if(resId > 0) {
            mRightTextView.setBackgroundResource(resId);
            mRightTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_8),0,getResources().getDimensionPixelSize(R.dimen.margin_8),0);
        } else {
            mRightTextView.setBackgroundResource(resId);
            mRightTextView.setPadding(0,0,0,0);
        }
        setRightViewIsVisible();
    }

    public TextView getRightView() {
        return mRightTextView;
    }

    public TextView getTitleView() {
        return mTitleTextView;
    }

    public View getTitleLayoutView() {
        return mTitleView;
    }

    /**
     * Keeps any existing text, unlike the Bitmap and Drawable overloads, which clear it.
     */
    public void setRightView(@DrawableRes int drawableId) {
        ViewUtils.setRightDrawable(mRightTextView, ContextCompat.getDrawable(BaseApplication.app, drawableId));
        this.setRightViewIsVisible();
    }

    public void setRightView(String text, @DrawableRes int drawableId) {
        mRightTextView.setText(text);
        ViewUtils.setRightDrawable(mRightTextView, ContextCompat.getDrawable(BaseApplication.app, drawableId));
        this.setRightViewIsVisible();
    }

    /**
     * Null-checked because findViewById returns null when the inflated layout has no
     * rightImageView.
     */
    public void setRightImageView(int resId) {
        if(mRightView != null) {
            mRightView.setVisibility(View.VISIBLE);
            mRightView.setImageResource(resId);
        }
    }

    public void setRightImageViewOnClickListener(OnClickListener onClickListener) {
        if(mRightView != null) {
            mRightView.setOnClickListener(onClickListener);
        }
    }

    public void setRightView2(String text) {
        mRightTextView2.setText(text);
        ViewUtils.clearCompoundDrawable(mRightTextView2);
        setRightView2IsVisible();
    }

    public void setRightView2TextColor(int color) {
        mRightTextView2.setTextColor(color);
    }

    public void setRightView2TextSize(int size) {
        mRightTextView2.setTextSize(size);
    }

    public void setRightView2Background(int resId) {
        mRightTextView2.setBackgroundResource(resId);
    }

    /**
     * Uses the drawable's intrinsic size and replaces all four compound drawables, so any top,
     * right or bottom ones are cleared.
     */
    public void setRightView2DrawLeft(int resId) {
        Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, resId);
        if(drawable != null && mRightTextView2 != null) {
            mRightTextView2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    public void setRightView2Padding(int left, int top, int right, int bottom) {
        if (mRightTextView2 != null) {
            mRightTextView2.setPadding(left, top, right, bottom);
        }
    }

    public void setRightView2OnClickListener(OnClickListener onClickListener) {
        if (mRightTextView2 != null) {
            mRightTextView2.setOnClickListener(onClickListener);
        }
    }

    public void setRightView2IsVisible() {
        mRightTextView2.setVisibility(View.VISIBLE);
    }

    public void setRightView(Bitmap bm) {
        mRightTextView.setText("");
        BitmapDrawable drawable = new BitmapDrawable(this.getResources(), bm);
        drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
        ViewUtils.setRightDrawable(mRightTextView, drawable);
        this.setRightViewIsVisible();
    }

    public void setRightView(Drawable drawable) {
        mRightTextView.setText("");
        ViewUtils.setRightDrawable(mRightTextView, drawable);
        this.setRightViewIsVisible();
    }

    public void setRightViewOnClickListener(View.OnClickListener listener) {
        mRightTextView.setOnClickListener(listener);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the slot keeps its space in the layout.
     */
    public void setRightViewIsGone() {
        mRightTextView.setVisibility(View.INVISIBLE);
    }

    public void setRightViewIsVisible() {
        mRightTextView.setVisibility(View.VISIBLE);
    }

    public void setTitleView(String text) {
        mTitleTextView.setText(text);
        ViewUtils.clearCompoundDrawable(mTitleTextView);
    }

    public void setTitleViewColor(int color) {
        if (mTitleTextView != null) {
            mTitleTextView.setTextColor(color);
        }
    }

    /**
     * The image is set as the background, not the source, so it fills the view's bounds.
     */
    public void setTitleRightImageView(int drawbleId) {
        mTitleRightImageView.setBackgroundResource(drawbleId);
        mTitleRightImageView.setVisibility(View.VISIBLE);
    }

    public ImageView getTitleRightImageView() {
        return mTitleRightImageView;
    }

    public void setTitleViewOnClickListener(View.OnClickListener listener) {
        mTitleView.setOnClickListener(listener);
    }

    /**
     * Also uses INVISIBLE, so the title keeps its space.
     */
    public void setTitleViewIsGone() {
        mTitleTextView.setVisibility(View.INVISIBLE);
    }

    public void setTitleViewIsVisible() {
        mTitleTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses GONE when hiding, so the wheel takes no space.
     */
    public void setProgressWheelVisible(boolean visible) {
        if (visible) {
            mProgressWheel.setVisibility(View.VISIBLE);
        } else {
            mProgressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Clicks reach the placeholder only while it is visible, that is, in full-screen mode.
     */
    public void setStatusBarOnClickListener(View.OnClickListener listener) {
        mStatusBarFlag.setOnClickListener(listener);
    }

}
