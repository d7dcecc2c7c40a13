package q7;

/**
 * Stand-in for kotlin.coroutines.ContinuationInterceptor.Key, which R8 renamed: s is the key
 * instance. No job runs through it.
 */
public final class f_2 implements i_2 {
    public static final f_2 s = new f_2();
}
