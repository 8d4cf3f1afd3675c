/*
 * Shows a square avatar with a badge icon in its bottom-right corner. The badge image depends on
 * two flags and on the view's measured width. onMeasure sizes the badge to 30% of the width and
 * applies the badge choice again, so the size-dependent icon is picked anew after every measure.
 * The width thresholds are static and computed once, from the context of the first instance
 * initialised at runtime.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import yourpet.client.android.R;

public class UserAvatarView extends FrameLayout {

    private Context mContext;
    private FrescoImageView mAvatarView;
    private ImageView mVipIconView;
    /**
     * Both flags are remembered so that onMeasure can reapply the badge after a size change.
     */
    private boolean isAuthFlag;
    private boolean isAuthFlagSpecial;

    public UserAvatarView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            // The thresholds are shared by every instance: 40 dp and 56 dp in pixels, set only
            // while still 0.
            if (sWidthMid == 0) {
                sWidthMid = ScreenUtils.dp2px(mContext, 40);
            }
            if (sWidthMax == 0) {
                sWidthMax = ScreenUtils.dp2px(mContext, 56);
            }
            LayoutInflater.from(getContext()).inflate(R.layout.view_user_avatar, this);
            mAvatarView = (FrescoImageView) findViewById(R.id.avatar);
            mVipIconView = (ImageView) findViewById(R.id.vip_icon);
            mAvatarView.setAspectRatio(1.0f);
        }
    }

    /**
     * Rebuilds the image hierarchy with circular rounding and the shown drawables.
     */
    public void setPressedStateOverlay() {
        mAvatarView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_persion_small,
                ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_persion_small,
                ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.circle_clickoverlay,
                RoundingParams.asCircle());
    }

    public void setImageURI(Uri uri, boolean isAuthFlag, boolean isAuthFlagSpecial) {
        mAvatarView.setImageURI(uri);
        setRightBottomIcon(isAuthFlag, isAuthFlagSpecial);
    }

    /**
     * The special flag wins over the plain one. For the plain flag, a width below 40 dp gets the
     * small icon, above 56 dp the big one, otherwise the middle one. At 2 px per dp the thresholds
     * are 80 and 112 px, so a 100 px view gets the middle icon. Before the first measure the width
     * is 0, so the small icon is used until onMeasure runs.
     */
    public void setRightBottomIcon(boolean isAuthFlag, boolean isAuthFlagSpecial) {
        this.isAuthFlag = isAuthFlag;
        this.isAuthFlagSpecial = isAuthFlagSpecial;
        if (isAuthFlagSpecial) {
            mVipIconView.setImageResource(R.drawable.expert_vip_icon);
            mVipIconView.setVisibility(VISIBLE);
        } else if (isAuthFlag) {
            if (getMeasuredWidth() < sWidthMid) {
                mVipIconView.setImageResource(R.drawable.user_vip_icon_small);
            } else if (getMeasuredWidth() > sWidthMax) {
                mVipIconView.setImageResource(R.drawable.user_vip_icon_big);
            } else {
                mVipIconView.setImageResource(R.drawable.user_vip_icon_middle);
            }
            mVipIconView.setVisibility(VISIBLE);
        } else {
            mVipIconView.setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer arithmetic: a 100 px wide view gets a 30 px square badge, and a 45 px view gets
        // 13 px.
        int vipWith = getMeasuredWidth() * 3 / 10;
        ViewGroup.LayoutParams params = mVipIconView.getLayoutParams();
        params.width = vipWith;
        params.height = vipWith;
        mVipIconView.setLayoutParams(params);
        setRightBottomIcon(isAuthFlag, isAuthFlagSpecial);
    }

    public void setImageURI(Uri uri, ImageRequest.RequestLevel requestLevel) {
        mAvatarView.setImageURIWithRequestLevel(uri, requestLevel);
    }

    public void setImageURI(Uri uri, BaseControllerListener<ImageInfo> listener) {
        mAvatarView.setImageURIWithControllerListener(uri, listener);
    }

    /**
     * Static width thresholds in pixels, set by init() and read by setRightBottomIcon.
     */
    private static int sWidthMax = 0;
    private static int sWidthMid = 0;
}
