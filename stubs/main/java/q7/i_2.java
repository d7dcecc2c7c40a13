package q7;

/**
 * Stand-in for kotlin.coroutines.CoroutineContext.Key, which R8 renamed. No job runs through it.
 */
public interface i_2 {
}
