package com.google.android.gms.internal.measurement;

/**
 * Stand-in for play-services-measurement's hermetic-file overrides holder, which R8 renamed: a is
 * the cached overrides. No job runs through it.
 */
public final class m3_2 {
    public static v3_2 a;
}
