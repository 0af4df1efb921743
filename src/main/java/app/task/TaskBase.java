/*
 * Abstract Task that hands its builder straight to Task and leaves execute, which takes a result
 * callback, to subclasses.
 */
package app.task;

import cf.ResultCallback;
import ze.DiagnosticLogger;
import ze.Task;

public abstract class TaskBase<T> extends Task<T> {
    public TaskBase(Task.Builder<T> builder) {
        super(builder);
    }

    public abstract void execute(ResultCallback<? super DiagnosticLogger> callback);
}
