package app.coroutine;

/**
 * Stand-in for kotlinx.coroutines.Job, which R8 renamed. Only the member the coroutine files use.
 * No job runs through it.
 */
public interface Job {
    /** Attaches handler to run on completion; returns its handle. */
    Object invokeOnCompletion(boolean invokeImmediately, CompletionNode handler);
}
