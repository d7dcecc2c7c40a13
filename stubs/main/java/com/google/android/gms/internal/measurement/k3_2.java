package com.google.android.gms.internal.measurement;

import androidx.collection.SimpleArrayMap;

/**
 * Stand-in for play-services-measurement's flag overrides by namespace, which R8 renamed. No job
 * runs through it.
 */
public final class k3_2 {
    public final SimpleArrayMap values;

    public k3_2(SimpleArrayMap values) {
        this.values = values;
    }
}
