package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a play-services-measurement optional value (Optional), which R8 renamed: b is
 * isPresent, a get. No job runs through it.
 */
public interface v3_2 {
    boolean b();

    Object a();
}
