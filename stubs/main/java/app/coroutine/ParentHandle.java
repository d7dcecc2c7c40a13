package app.coroutine;

/**
 * Stand-in for kotlinx.coroutines.ChildHandle, which R8 renamed. No job runs through it.
 */
public interface ParentHandle {
}
