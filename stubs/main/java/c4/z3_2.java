package c4;

/**
 * Stand-in for a play-services-measurement component, which R8 renamed: a is its runtime. No job
 * runs through it.
 */
public class z3_2 {
    public Object a;
}
