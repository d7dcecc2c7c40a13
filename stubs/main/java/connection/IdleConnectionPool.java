package connection;

import java.util.concurrent.TimeUnit;

import scheduling.TaskScheduler;

/**
 * Stand-in for OkHttp's RealConnectionPool, which R8 renamed: at most 5 idle connections, kept
 * alive 5 units of the given time unit. No job runs through it.
 */
public class IdleConnectionPool {
    public final TaskScheduler scheduler;
    public final int maxIdleConnections = 5;
    public final long keepAliveNanos;

    public IdleConnectionPool(TaskScheduler scheduler, TimeUnit unit) {
        this.scheduler = scheduler;
        this.keepAliveNanos = unit.toNanos(5);
    }
}
