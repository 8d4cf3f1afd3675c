/*
 * Keeps one process-wide record of push payload strings already shown, so the push receivers can
 * skip duplicates. Entries stay until clear() empties the set.
 */
package callara.client.android.library.push;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PushReceiverUtils {

    public static PushReceiverUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PushReceiverUtils() {

    }

    /**
     * A copy-on-write set lets receivers on different threads add and check entries without
     * locking.
     */
    private Set<String> mShowedPushContent = new CopyOnWriteArraySet<String>();

    public void showed(String customContent) {
        mShowedPushContent.add(customContent);
    }

    public void clear() {
        mShowedPushContent.clear();
    }

    public boolean isShowed(String customContent) {
        return mShowedPushContent.contains(customContent);
    }

    private static class SingletonHolder {
        public static final PushReceiverUtils INSTANCE = new PushReceiverUtils();
    }
}
