package v2;

/**
 * Stand-in for datatransport's Priority, which R8 renamed. No job runs through it.
 */
public enum c_2 {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
