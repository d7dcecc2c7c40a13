package j0;

/**
 * Stand-in for androidx.core's WindowInsetsCompat.BuilderImpl29 (API 29), which R8 renamed.
 * No job runs through it.
 */
public class y1_2 extends a2_2 {
    public y1_2() {
    }

    public y1_2(i2_2 insets) {
        super(insets);
    }
}
