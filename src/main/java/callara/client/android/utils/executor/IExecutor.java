/*
 * Adds delayed submission of a task to the standard Executor contract.
 */
package callara.client.android.utils.executor;

import java.util.concurrent.Executor;

public interface IExecutor extends Executor {
    @Override
    void execute(Runnable r);

    void executeDelayed(Runnable r, long delayed);
}
