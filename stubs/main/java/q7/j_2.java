package q7;

/**
 * Stand-in for kotlin.coroutines.CoroutineContext, which R8 renamed: P is get(key), r is
 * minusKey(key). No job runs through it.
 */
public interface j_2 {
    h_2 P(i_2 key);

    j_2 r(i_2 key);
}
