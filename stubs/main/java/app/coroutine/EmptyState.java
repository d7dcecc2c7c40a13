package app.coroutine;

/**
 * Stand-in for kotlinx.coroutines.Empty (the state of a job with no handlers), which R8 renamed.
 * No job runs through it.
 */
public final class EmptyState implements IncompleteState {
    public final boolean isActive;

    public EmptyState(boolean isActive) {
        this.isActive = isActive;
    }
}
