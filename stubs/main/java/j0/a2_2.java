package j0;

/**
 * Stand-in for androidx.core's WindowInsetsCompat.BuilderImpl, which R8 renamed: b is build. No
 * job runs through it.
 */
public class a2_2 {
    public final i2_2 insets;

    public a2_2() {
        this(new i2_2());
    }

    public a2_2(i2_2 insets) {
        this.insets = insets;
    }

    public i2_2 b() {
        return insets;
    }
}
