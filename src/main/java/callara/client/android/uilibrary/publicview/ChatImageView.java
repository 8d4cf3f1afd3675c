/*
 * Draws a Fresco image clipped to the shape of a chat bubble. After the image is drawn, a
 * nine-patch bubble drawable is painted over it with DST_IN, so only image pixels under the
 * bubble's opaque area stay visible. The bubble uses a default drawable and can be swapped through
 * setBackgroundResource.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

import callara.client.android.library.BaseApplication;
import callara.client.android.uilibrary.widget.FrescoImageView;

import yourpet.client.android.R;

public class ChatImageView extends FrescoImageView {

    private PorterDuffXfermode mPorterDuffXfermode;
    private NinePatchDrawable mNinePatchDrawable;
    /**
     * Zero means no resource has been chosen, which selects the default bubble drawable.
     */
    private int mBackgroundResource;

    public ChatImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initView();
    }

    public ChatImageView(Context context) {
        super(context);
        initView();
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView () {
        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        // The cast requires the resource to be a nine-patch; any other drawable type throws
        // ClassCastException.
        mNinePatchDrawable = (NinePatchDrawable) ContextCompat.getDrawable(BaseApplication.app,
                mBackgroundResource == 0 ? R.drawable.chat_background_bg_img_other : mBackgroundResource);

        // Porter-Duff modes need an offscreen layer. With a hardware layer, DST_IN masks only this
        // view's own pixels rather than whatever the window drew beneath it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // super is not called, so the resource becomes the mask and the view's real background
        // stays unchanged.
        mBackgroundResource = resid;
        mNinePatchDrawable = (NinePatchDrawable) ContextCompat.getDrawable(BaseApplication.app,
                mBackgroundResource == 0 ? R.drawable.chat_background_bg_img_other : mBackgroundResource);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds are refreshed on every draw so the nine-patch stretches to the current measured
        // size.
        mNinePatchDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mNinePatchDrawable.getPaint().setXfermode(mPorterDuffXfermode);
        mNinePatchDrawable.draw(canvas);
    }
}
