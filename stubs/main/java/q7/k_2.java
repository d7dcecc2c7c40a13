package q7;

/**
 * Stand-in for kotlin.coroutines.EmptyCoroutineContext, which R8 renamed: s is the instance. No
 * job runs through it.
 */
public final class k_2 implements j_2 {
    public static final k_2 s = new k_2();

    @Override
    public h_2 P(i_2 key) {
        return null;
    }

    @Override
    public j_2 r(i_2 key) {
        return this;
    }
}
