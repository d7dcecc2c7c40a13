package app.coroutine;

/**
 * Stand-in for kotlinx.coroutines.DeferredCoroutine (a JobSupport), which R8 renamed. No job runs
 * through it.
 */
public class DeferredJob extends BaseJob {
    public DeferredJob(boolean active) {
        super(active);
    }
}
