/*
 * Gives the app one cached thread pool for independent background work. execute hands a task
 * straight to the pool; executeDelayed first waits on the main thread's handler and then hands it
 * over. Tasks may run at the same time and finish in any order.
 */
package callara.client.android.utils.executor;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks at once and side by side on a shared pool of background-priority threads, which
 * grows as needed and lets idle threads go.
 */
public class AsyncExecutor implements IExecutor {

    public static AsyncExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM builds INSTANCE once, the first time getInstance touches this class,
     * without explicit locking.
     */
    private static class SingletonHolder {
        public static final AsyncExecutor INSTANCE = new AsyncExecutor();
    }

    private final ExecutorService mExecutor;

    private AsyncExecutor() {
        // Shared by every thread the factory makes, so thread names count up (#1, #2, ...) and are
        // not reused after idle threads are let go.
        final AtomicInteger count = new AtomicInteger();
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Set inside the new thread because setThreadPriority applies to the
                        // calling thread.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, "AsyncExecutor Runnable #" + count.incrementAndGet());
            }
        });
    }

    @Override
    public void execute(Runnable r) {
        mExecutor.execute(r);
    }

    /**
     * The delay (milliseconds) is timed on the main thread; the task then goes to the pool.
     */
    @Override
    public void executeDelayed(final Runnable r, long delayed) {
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread when the delay is over and only submits, so the task
                // itself never runs on the main thread.
                execute(r);
            }
        }, delayed);
    }
}
