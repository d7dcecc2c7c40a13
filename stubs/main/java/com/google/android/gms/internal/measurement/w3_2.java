package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a present play-services-measurement optional value (Present), which R8 renamed. No
 * job runs through it.
 */
public final class w3_2 implements v3_2 {
    public final Object value;

    public w3_2(Object value) {
        this.value = value;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public Object a() {
        return value;
    }
}
