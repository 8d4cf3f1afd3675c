/*
 * Posts delayed runnables through an inner Handler, putting only WeakRunnable wrappers on the
 * queue. The map from each caller's runnable to its wrapper holds the strong references, so a
 * runnable lives only while this object does. wrap reuses one wrapper per runnable, so
 * removeCallbacks can find and remove every pending post of it.
 */
package callara.client.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts runnables to the thread it was made on (the main thread when that has no looper) without
 * letting the message queue keep them alive: the queue only holds weak wrappers, and this handler
 * holds the runnables. Once the handler is dropped, its pending runnables are dropped with it.
 */
public class WeakHandler {

    private final Handler mHandler;

    /**
     * Keys are the caller's runnables held strongly; an entry leaves only through removeCallbacks.
     */
    private final Map<Runnable, WeakRunnable> mRunnables = new HashMap<Runnable, WeakRunnable>();

    public WeakHandler() {
        Looper looper = Looper.myLooper();
        // A thread with no looper falls back to the main looper.
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        // Posting the same runnable twice queues the same wrapper twice.
        return mHandler.postDelayed(wrap(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        WeakRunnable weakRunnable;
        synchronized (mRunnables) {
            weakRunnable = mRunnables.remove(r);
        }
        if (weakRunnable != null) {
            // Handler.removeCallbacks removes every pending post of that wrapper, so all delayed
            // runs of the runnable are cancelled.
            mHandler.removeCallbacks(weakRunnable);
        }
    }

    private WeakRunnable wrap(Runnable r) {
        synchronized (mRunnables) {
            WeakRunnable weakRunnable = mRunnables.get(r);
            if (weakRunnable == null) {
                weakRunnable = new WeakRunnable(r);
                mRunnables.put(r, weakRunnable);
            }
            return weakRunnable;
        }
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> mRunnable;

        WeakRunnable(Runnable runnable) {
            mRunnable = new WeakReference<Runnable>(runnable);
        }

        @Override
        public void run() {
            // Once the runnable has been collected, the queued wrapper runs as a no-op.
            Runnable runnable = mRunnable.get();
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
