/*
 * Builds a marker out of views: a vertical layout holding a bordered card with title and address
 * lines, then a small orange circle centred beneath it. Callers fill it with setTitle and
 * setAddress, then call getBitmap, which measures, lays out and draws the tree off screen, so the
 * view need not be attached to a window.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Map marker of a place: a white rounded card with the title and address over a pin dot.
 * getBitmap() draws it into a bitmap for the map.
 */
public class LocationMarkerView extends LinearLayout {

    /**
     * Created in init() and kept so the setters can change the text later.
     */
    private TextView mTitleView;
    private TextView mAddressView;

    public LocationMarkerView(Context context) {
        super(context);
        init();
    }

    public LocationMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(VERTICAL);
        // 8dp horizontal and 4dp vertical padding inside the card.
        int padding = (int) (8 * density);
        card.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(Color.WHITE);
        // 1dp light grey border.
        cardBackground.setStroke((int) density, 0xFFCCCCCC);
        cardBackground.setCornerRadius(4 * density);
        card.setBackgroundDrawable(cardBackground);

        mTitleView = new TextView(getContext());
        mTitleView.setTextColor(0xFF333333);
        mTitleView.setTextSize(14);
        // Both lines are capped at 200dp, kept to one line and cut with an ellipsis, so long text
        // cannot widen the marker.
        mTitleView.setMaxWidth((int) (200 * density));
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        card.addView(mTitleView);

        mAddressView = new TextView(getContext());
        mAddressView.setTextColor(0xFF999999);
        mAddressView.setTextSize(12);
        mAddressView.setMaxWidth((int) (200 * density));
        mAddressView.setSingleLine(true);
        mAddressView.setEllipsize(TextUtils.TruncateAt.END);
        card.addView(mAddressView);
        addView(card);

        // The pin is a 12dp oval kept 2dp below the card and centred by the outer layout's
        // gravity.
        View pin = new View(getContext());
        GradientDrawable pinBackground = new GradientDrawable();
        pinBackground.setShape(GradientDrawable.OVAL);
        pinBackground.setColor(0xFFFF5722);
        pin.setBackgroundDrawable(pinBackground);
        int pinSize = (int) (12 * density);
        LayoutParams pinParams = new LayoutParams(pinSize, pinSize);
        pinParams.topMargin = (int) (2 * density);
        addView(pin, pinParams);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setAddress(String address) {
        mAddressView.setText(address);
        // A null or empty address hides its line with GONE, so the card shrinks to the title
        // instead of keeping a blank row.
        mAddressView.setVisibility(TextUtils.isEmpty(address) ? GONE : VISIBLE);
    }

    /**
     * Measures and lays out the view at its natural size and draws it into a new bitmap.
     */
    public Bitmap getBitmap() {
        // Unspecified specs let the view take its natural size with no parent constraining it.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        // Bitmap.createBitmap rejects a zero width or height, so an empty measure still yields a
        // 1x1 bitmap.
        int width = Math.max(1, getMeasuredWidth());
        int height = Math.max(1, getMeasuredHeight());
        // Layout must come before draw so the children have positions inside the bitmap.
        layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
