/*
 * Bridges a finished PendingTask into a suspended Resumable: an exception resumes it with a
 * failure result, a cancelled task cancels it, and otherwise it resumes with the task's result.
 */
package app.task;

import tasks.CompletionListener;
import tasks.PendingTask;

import coroutine.Resumable;
import coroutine.ResumableImpl;

import results.FailureResults;

public final class ContinuationTaskListener<TResult> implements CompletionListener {

    public final Resumable<Object> continuation;

    @Override
    public final void onComplete(PendingTask task) {
        Exception e = task.getException();
        Resumable<Object> continuation = this.continuation;
        Object result;
        // The exception is checked before cancellation, so a task with both resumes with a failure
        // rather than cancelling.
        if (e == null) {
            if (task.isCanceled()) {
                continuation.cancel(null);
                return;
            } else {
                result = task.getResult();
            }
        } else {
            result = FailureResults.createFailure(e);
        }
        continuation.resumeWith(result);
    }

    public ContinuationTaskListener(ResumableImpl continuation) {
        this.continuation = continuation;
    }
}
