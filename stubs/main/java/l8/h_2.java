package l8;

/**
 * Stand-in for kotlinx.coroutines.internal.DispatchedContinuation, which R8 renamed. No job runs
 * through it.
 */
public final class h_2 implements q7.e_2 {
}
