package q7;

/**
 * Stand-in for kotlin.coroutines.AbstractCoroutineContextElement, which R8 renamed: s is the key.
 * No job runs through it.
 */
public abstract class a_2 implements h_2 {
    public final i_2 s;

    public a_2(i_2 key) {
        this.s = key;
    }

    @Override
    public h_2 P(i_2 key) {
        return this.s == key ? this : null;
    }

    @Override
    public j_2 r(i_2 key) {
        return this.s == key ? k_2.s : this;
    }
}
