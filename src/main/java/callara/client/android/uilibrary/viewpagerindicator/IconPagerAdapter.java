package callara.client.android.uilibrary.viewpagerindicator;

/**
 * <p>If a {@link PagerAdapter} wishes to have icons in its
 * indicator tabs, it should implement this interface.</p>
 */
public interface IconPagerAdapter {
    /**
     * 获取图标
     * @param index
     * @return
     */
    int getIconResId(int index);

    /**
     * 获取item数量
     */
    int getCount();
}
