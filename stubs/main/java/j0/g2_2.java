package j0;

/**
 * Stand-in for androidx.core's WindowInsetsCompat.Impl, which R8 renamed: m is isConsumed. No job
 * runs through it.
 */
public class g2_2 {
    public boolean consumed;

    public boolean m() {
        return consumed;
    }
}
