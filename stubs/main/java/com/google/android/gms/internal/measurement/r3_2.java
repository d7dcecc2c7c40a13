package com.google.android.gms.internal.measurement;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for material's internal CheckableGroup, which R8 merged under this name: a is
 * checkInternal, e uncheckInternal, b selectionRequired, d onCheckedStateChanged. No job runs
 * through it.
 */
public class r3_2 {
    public final Set<Object> checked = new HashSet<>();
    public boolean b;

    public boolean a(Object child) {
        return checked.add(child);
    }

    public boolean e(Object child, boolean selectionRequired) {
        if (selectionRequired && checked.size() == 1 && checked.contains(child)) return false;
        return checked.remove(child);
    }

    /**
     * Empty in this stub; material's CheckableGroup tells its listener about the new checked set.
     */
    public void d() {
    }
}
