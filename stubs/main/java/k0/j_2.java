package k0;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Stand-in for androidx.core's AccessibilityNodeInfoCompat, which R8 renamed. No job runs through
 * it.
 */
public class j_2 {
    public final AccessibilityNodeInfo info;

    public j_2(AccessibilityNodeInfo info) {
        this.info = info;
    }
}
