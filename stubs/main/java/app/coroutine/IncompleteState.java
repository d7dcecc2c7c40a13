package app.coroutine;

/**
 * Stand-in for kotlinx.coroutines.Incomplete, which R8 renamed. No job runs through it.
 */
public interface IncompleteState {
}
