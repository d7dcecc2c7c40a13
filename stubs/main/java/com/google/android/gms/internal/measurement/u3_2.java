package com.google.android.gms.internal.measurement;

/**
 * Stand-in for the empty play-services-measurement optional value (Absent), which R8 renamed: s
 * is the instance. No job runs through it.
 */
public final class u3_2 implements v3_2 {
    public static final u3_2 s = new u3_2();

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public Object a() {
        throw new IllegalStateException("Optional.get() cannot be called on an absent value");
    }
}
