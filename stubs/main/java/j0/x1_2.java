package j0;

/**
 * Stand-in for androidx.core's WindowInsetsCompat.BuilderImpl20 (API 20), which R8 renamed.
 * No job runs through it.
 */
public class x1_2 extends a2_2 {
    public x1_2() {
    }

    public x1_2(i2_2 insets) {
        super(insets);
    }
}
