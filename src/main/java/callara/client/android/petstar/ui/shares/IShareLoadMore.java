/*
 * Lets a screen report its current position to trigger loading more.
 */
package callara.client.android.petstar.ui.shares;

public interface IShareLoadMore {

    void loadMore(int position);
}
