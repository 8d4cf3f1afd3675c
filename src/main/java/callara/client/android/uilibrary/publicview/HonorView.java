/*
 * TextView that shows a like count followed by a string resource, with a left icon picked by the
 * count's band. Every constructor runs init, which sets centred 12sp blue text with 4dp icon
 * padding and shows a count of 0.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

import yourpet.client.android.R;

public class HonorView extends TextView {
    
    public HonorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HonorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public HonorView(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setTextSize(12);
        setTextColor(Color.parseColor("#64a9f5"));
        setCompoundDrawablePadding(ScreenUtils.dp2px(context, 4));
        setHonor(0);
    }

    /**
     * Upper bounds are tested in ascending order, so the first limit not exceeded wins. For
     * example, 150 gets the first icon, 1400 the second, 1401 the third, and anything above 40400
     * the last. A negative count skips the icon step and keeps the previous icon, but its text is
     * still set.
     */
    public void setHonor(int likes) {
            if(likes >= 0) {
                if(likes <= 200) {
                    ViewUtils.setLeftDrawable(this, R.drawable.honor_1_200);
                } else if(likes <= 1400) {
                    ViewUtils.setLeftDrawable(this, R.drawable.honor_201_1400);
                } else if(likes <= 4000) {
                    ViewUtils.setLeftDrawable(this, R.drawable.honor_1401_4000);
                } else if(likes <= 8600) {
                    ViewUtils.setLeftDrawable(this, R.drawable.honor_4001_8600);
                } else if(likes <= 15800) {
                    ViewUtils.setLeftDrawable(this, R.drawable.honor_8601_15800);
                } else if(likes <= 26200) {
                    ViewUtils.setLeftDrawable(this, R.drawable.honor_15801_26200);
                } else if(likes <= 40400) {
                    ViewUtils.setLeftDrawable(this, R.drawable.honor_26201_40400);
                } else if(likes >= 40401) {
                    ViewUtils.setLeftDrawable(this, R.drawable.honor_40401);
                }
            }
            // The number is placed directly before the resource string with no separator added.
            setText(likes + PetStringUtil.getString(R.string.pet_text_808));
    }
}
