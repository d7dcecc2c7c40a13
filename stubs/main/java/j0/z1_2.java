package j0;

/**
 * Stand-in for androidx.core's WindowInsetsCompat.BuilderImpl30 (API 30), which R8 renamed.
 * No job runs through it.
 */
public class z1_2 extends a2_2 {
    public z1_2() {
    }

    public z1_2(i2_2 insets) {
        super(insets);
    }
}
