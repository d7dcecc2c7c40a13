package a0;

/**
 * Stand-in for an androidx.core type whose name R8 erased. No job runs through it.
 */
public class b_2 {
}
