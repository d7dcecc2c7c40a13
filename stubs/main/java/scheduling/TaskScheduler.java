package scheduling;

/**
 * Stand-in for OkHttp's TaskRunner, which R8 renamed: INSTANCE is the shared runner. No job runs
 * through it.
 */
public final class TaskScheduler {
    public static final TaskScheduler INSTANCE = new TaskScheduler();
}
