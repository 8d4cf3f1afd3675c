/*
 * Configures Fresco's progress bar drawable with a fixed look: a thin translucent bar that stays
 * hidden at zero progress.
 */
package callara.client.android.petstar.ui;

import com.facebook.drawee.drawable.ProgressBarDrawable;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

/**
 * The bar a FrescoImageView shows along its bottom while an image downloads; the level Fresco
 * sets is the share loaded. Nothing is drawn before the first bytes arrive.
 */
public class LoadProgressBarDrawable extends ProgressBarDrawable {

    public LoadProgressBarDrawable() {
        super();
        // Hides the bar while the level is still zero.
        setHideWhenZero(true);
        // ARGB value: black at alpha 0x33, so the bar is mostly see-through.
        setBackgroundColor(0x33000000);
        // 3dp converted to pixels with the application context, so the size does not depend on any
        // view.
        setBarWidth(ScreenUtils.dp2px(BaseApplication.app, 3));
        setPadding(0);
    }
}
