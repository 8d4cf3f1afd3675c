/*
 * Attaches a count badge to any view and stores the BadgeView in that view's tag, so later calls
 * reuse it instead of creating another. Margins, position, text size and background are applied
 * only when the badge is first created, so later calls with different margins or position have no
 * effect. Counts above 99 read "99+", and zero or negative counts hide the badge.
 */
package callara.client.android.uilibrary.utils;

import android.view.Gravity;
import android.view.View;

import callara.client.android.uilibrary.widget.BadgeView;

import yourpet.client.android.library.uilibrary.R;

public class BadgeUtils {
    private BadgeUtils() {}

    /**
     * 隐藏角标
     * @param viewBadgerRoot 根view
     */
    public static void clearCount(View viewBadgerRoot) {
        // Does nothing if no badge has been created yet or if the tag holds something else.
        if(viewBadgerRoot.getTag() != null && viewBadgerRoot.getTag() instanceof BadgeView) {
            BadgeView badgeView = (BadgeView) viewBadgerRoot.getTag();
            badgeView.hide();
        }
    }

    /**
     * 角标位置快速设置，含有间距
     * @param viewBadgerRoot 根view
     * @param count 角标数（为0隐藏）
     * @param horizAdditionalMargin 横向额外间距
     * @param vertAdditionalMargin 纵向额外间距
     */
    public static void setCount(View viewBadgerRoot, long count, int horizAdditionalMargin, int vertAdditionalMargin) {
        BadgeView badgeView = null;
        if(viewBadgerRoot.getTag() != null && viewBadgerRoot.getTag() instanceof BadgeView) {
            badgeView = (BadgeView) viewBadgerRoot.getTag();
        } else {
            badgeView = new BadgeView(viewBadgerRoot.getContext(), viewBadgerRoot);
            badgeView.setBadgeMargin(horizAdditionalMargin, vertAdditionalMargin);
            badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            badgeView.setTextSize(11.0F); // 设置文字大小
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setBackgroundResource(R.drawable.badgeview_bg);
            // Overwrites whatever tag the root view had, so the root view must not rely on its own
            // tag.
            viewBadgerRoot.setTag(badgeView);
        }
        if(count > 0) {
            // Example: a count of 5 shows "5", and a count of 150 shows "99+".
            badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    /**
     * 角标位置快速设置，含有间距
     * @param viewBadgerRoot 根view
     * @param count 角标数（为0隐藏）
     * @param horizAdditionalMargin 横向额外间距
     * @param vertAdditionalMargin 纵向额外间距
     * @param badgePosition 角标位置
     */
    public static void setCountPosition(View viewBadgerRoot, long count, int horizAdditionalMargin, int vertAdditionalMargin, int badgePosition) {
        BadgeView badgeView = null;
        if(viewBadgerRoot.getTag() != null && viewBadgerRoot.getTag() instanceof BadgeView) {
            badgeView = (BadgeView) viewBadgerRoot.getTag();
        } else {
            // Same as setCount except the caller chooses the position, which again is applied only
            // on creation.
            badgeView = new BadgeView(viewBadgerRoot.getContext(), viewBadgerRoot);
            badgeView.setBadgeMargin(horizAdditionalMargin, vertAdditionalMargin);
            badgeView.setBadgePosition(badgePosition);
            badgeView.setTextSize(11.0F); // 设置文字大小
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setBackgroundResource(R.drawable.badgeview_bg);
            viewBadgerRoot.setTag(badgeView);
        }
        if(count > 0) {
            badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

}
