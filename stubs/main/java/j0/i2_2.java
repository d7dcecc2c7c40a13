package j0;

/**
 * Stand-in for androidx.core's WindowInsetsCompat, which R8 renamed: a is its impl; a(), b(), c()
 * and d() are the system-window bottom, left, right and top insets. No job runs through it.
 */
public class i2_2 {
    public final g2_2 a = new g2_2();
    public int left;
    public int top;
    public int right;
    public int bottom;

    public int a() {
        return bottom;
    }

    public int b() {
        return left;
    }

    public int c() {
        return right;
    }

    public int d() {
        return top;
    }
}
