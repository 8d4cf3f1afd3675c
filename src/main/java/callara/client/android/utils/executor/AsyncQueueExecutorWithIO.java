/*
 * Gives file work its own single-thread queue, apart from the database and general queues, so
 * these three kinds of work never wait on each other. reset throws away the queue and builds a new
 * executor.
 */
package callara.client.android.utils.executor;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs file work one task at a time, in submission order, on its own background-priority thread.
 */
public class AsyncQueueExecutorWithIO implements IExecutor {

    public static AsyncQueueExecutorWithIO getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final AsyncQueueExecutorWithIO INSTANCE = new AsyncQueueExecutorWithIO();
    }

    /**
     * Swapped by reset; execute reads it at submission time.
     */
    private ExecutorService mExecutor;

    private AsyncQueueExecutorWithIO() {
        reset();
    }

    /**
     * After reset, any task that was waiting is gone; a running one is interrupted but may still
     * finish its file work alongside the new executor's first task.
     */
    public void reset() {
        if (mExecutor != null) {
            // Queued tasks are discarded and running ones are interrupted; work submitted before
            // reset may never run.
            mExecutor.shutdownNow();
        }
        // Single worker thread; if a task throws, a new thread takes over and later tasks still
        // run in order.
        mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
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
                }, "AsyncQueueExecutorWithIO Runnable");
            }
        });
    }

    @Override
    public void execute(Runnable r) {
        // Tasks that are submitted together run first to last, one finishing before the next
        // starts.
        mExecutor.execute(r);
    }

    @Override
    public void executeDelayed(final Runnable r, long delayed) {
        // The delay is timed on the main thread and the task is handed to the queue only after it
        // elapses, so a reset in between still sends it to the new executor.
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                execute(r);
            }
        }, delayed);
    }
}
