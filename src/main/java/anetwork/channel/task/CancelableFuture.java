/*
 * Wraps a UnifiedRequestTask as a Future whose only working parts are cancellation and completion.
 * Both are read from the task's shared isDone flag, and no result ever comes through it.
 */
package anetwork.channel.task;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The handle execute() returns: cancelling it cancels the request task. The outcome goes to the
 * callback's onFinish, so get() has no result to give and returns null.
 */
final class CancelableFuture implements Future {
    private final UnifiedRequestTask task;
    private volatile boolean cancelled;

    CancelableFuture(UnifiedRequestTask task) {
        this.task = task;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Once the task is done, cancel reports false. Before that, every call (a repeat included)
        // cancels the task again and reports true. mayInterruptIfRunning is ignored.
        if (task.state.isDone.get()) {
            return false;
        }
        cancelled = true;
        task.cancel();
        return true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return task.state.isDone.get();
    }

    @Override
    public Object get() {
        return null;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) {
        return null;
    }
}
