/*
 * Wraps one Handler bound to the main looper; both methods only queue the task, so they return at
 * once from any thread and the task runs later.
 */
package callara.client.android.utils.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts tasks to the main thread's looper, always in posting order, even when called on the main
 * thread.
 */
public class MainThreadExecutor implements IExecutor {

    public static MainThreadExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final MainThreadExecutor INSTANCE = new MainThreadExecutor();
    }

    /**
     * Built with the main looper given explicitly, so the singleton works even when first created
     * on a background thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    @Override
    public void execute(Runnable r) {
        mHandler.post(r);
    }

    /**
     * The delay is in milliseconds.
     */
    @Override
    public void executeDelayed(Runnable r, long delayed) {
        mHandler.postDelayed(r, delayed);
    }
}
