package g3;

/**
 * Stand-in for datatransport's Clock, which R8 renamed. No job runs through it.
 */
public interface a_2 {
    long getTime();
}
