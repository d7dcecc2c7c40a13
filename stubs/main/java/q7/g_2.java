package q7;

/**
 * Stand-in for kotlin.coroutines.ContinuationInterceptor, which R8 renamed. No job runs through it.
 */
public interface g_2 extends h_2 {
}
