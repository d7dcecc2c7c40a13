package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a play-services-measurement supplier interface, which R8 renamed: b gets the value.
 * No job runs through it.
 */
public interface x3_2 {
    Object b();
}
