package k0;

/**
 * Stand-in for androidx.core's AccessibilityNodeProviderCompat.AccessibilityNodeProviderApi19,
 * which R8 renamed: the platform provider around a compat one. No job runs through it.
 */
public class k_2 {
    public final Object compat;

    public k_2(Object compat) {
        this.compat = compat;
    }
}
