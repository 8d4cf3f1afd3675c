/*
 * Carries one run's account, listener, cancel flag and a tag unique within the process.
 * BaseControllers reads the flag before work and before each listener call. cancelController also
 * cancels the HTTP requests made under the tag.
 */
package callara.client.android.library.controller.core;

import callara.client.android.library.account.Account;
import callara.client.android.library.http.HttpProtocolFactory;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One run of a controller's work for one listener. Its tag marks the HTTP calls made for it, so
 * cancelling it stops those calls, and a cancelled controller calls its listener no more.
 */
public class Controller {

    /**
     * Shared by all controllers, so tags are "Controller-1", "Controller-2" and so on, never
     * repeated within a process.
     */
    private static final AtomicLong sTagSequence = new AtomicLong();

    private final Account mAccount;

    /**
     * Volatile because it is set on one thread and read on workers and the main thread.
     */
    private volatile Listener<?> mListener;

    private final String mTag;

    /**
     * Volatile so that a cancel made on the main thread is seen by worker threads.
     */
    private volatile boolean isCancel;

    public Controller(Account account, Listener<?> listener) {
        mAccount = account;
        mListener = listener;
        mTag = "Controller-" + sTagSequence.incrementAndGet();
    }

    public String getTag() {
        return mTag;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void cancelController() {
        // The flag is set first, so callbacks triggered by the cancelled requests find the
        // controller already cancelled.
        isCancel = true;
        HttpProtocolFactory.getInstance().cancelRequest(mTag);
    }

    /**
     * The listener that hears from now on, in place of the one given before.
     */
    public void setListener(Listener<?> listener) {
        mListener = listener;
    }

    Account getAccount() {
        return mAccount;
    }

    Listener<?> getListener() {
        return mListener;
    }
}
