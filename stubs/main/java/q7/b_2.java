package q7;

/**
 * Stand-in for kotlin.coroutines.AbstractCoroutineContextKey, which R8 renamed: s is safeCast (j
 * calls it), t is the topmost key. No job runs through it.
 */
public class b_2 implements i_2 {
    /** Stands for kotlin's Function1; j is invoke. */
    public interface Cast {
        Object j(Object element);
    }

    public final Cast s;
    public final i_2 t;

    public b_2(i_2 baseKey, Cast safeCast) {
        this.s = safeCast;
        this.t = baseKey instanceof b_2 ? ((b_2) baseKey).t : baseKey;
    }
}
