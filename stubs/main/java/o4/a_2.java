package o4;

/**
 * Stand-in for a callback interface of a Google library whose name R8 erased. No job runs through
 * it.
 */
public interface a_2 {
}
