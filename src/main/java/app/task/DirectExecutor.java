/*
 * Runs each command immediately on the calling thread; the shared INSTANCE serves every caller.
 */
package app.task;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {

    public static final DirectExecutor INSTANCE = new DirectExecutor();

    @Override
    public final void execute(Runnable command) {
        command.run();
    }
}
