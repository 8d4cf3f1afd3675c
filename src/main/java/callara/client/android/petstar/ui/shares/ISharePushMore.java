/*
 * Receives ids of shares appended after a list was opened.
 */
package callara.client.android.petstar.ui.shares;

import java.util.List;

public interface ISharePushMore {

    void pushMore(List<Long> shareIds);
}
