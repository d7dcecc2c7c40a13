package q7;

/**
 * Stand-in for kotlin.coroutines.Continuation, which R8 renamed. No job runs through it.
 */
public interface e_2 {
}
