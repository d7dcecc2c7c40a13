package k;

/**
 * Stand-in for androidx.arch's Function, which R8 renamed: a is apply. No job runs through it.
 */
public interface a_2 {
    Object a(Object input);
}
