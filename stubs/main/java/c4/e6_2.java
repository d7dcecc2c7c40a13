package c4;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for a play-services-measurement component, which R8 renamed: l is the measurement
 * runtime, d() its worker, l(...) reports a network result. No job runs through it.
 */
public class e6_2 {
    public e4_2 l;

    /** The measurement worker: s runs a task on it. */
    public static final class Worker {
        public final Executor executor = Executors.newSingleThreadExecutor();

        public void s(Runnable task) {
            executor.execute(task);
        }
    }

    public final Worker worker = new Worker();

    public Worker d() {
        return worker;
    }

    public void l(String name, int status, Throwable error, byte[] response, Map headers) {
    }
}
