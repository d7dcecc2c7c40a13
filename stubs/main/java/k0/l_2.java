package k0;

/**
 * Stand-in for androidx.core's AccessibilityNodeProviderCompat.AccessibilityNodeProviderApi26,
 * which R8 renamed. No job runs through it.
 */
public class l_2 extends k_2 {
    public l_2(Object compat) {
        super(compat);
    }
}
