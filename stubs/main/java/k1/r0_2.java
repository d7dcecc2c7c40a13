package k1;

/**
 * Stand-in for material's ViewUtils.RelativePadding, which R8 renamed: a start, b top, c end, d
 * bottom. No job runs through it.
 */
public class r0_2 {
    public int a;
    public int b;
    public int c;
    public int d;
}
