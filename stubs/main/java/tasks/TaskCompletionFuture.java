package tasks;

import future.ResolvableFutureBase;

/**
 * Stand-in for concurrent-futures' ResolvableFuture, which R8 renamed. No job runs through it.
 */
public class TaskCompletionFuture extends ResolvableFutureBase {
    public static final int DEFAULT_STATE = 0;
}
