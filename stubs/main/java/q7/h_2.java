package q7;

/**
 * Stand-in for kotlin.coroutines.CoroutineContext.Element, which R8 renamed. No job runs through
 * it.
 */
public interface h_2 extends j_2 {
}
