package com.google.android.gms.internal.measurement;

/**
 * Stand-in for play-services-measurement's flag overrides by namespace, which R8 renamed. No job
 * runs through it.
 */
public final class k3_2 {
    public final n.j_2 values;

    public k3_2(n.j_2 values) {
        this.values = values;
    }
}
