package com.google.android.gms.internal.measurement;

/**
 * Stand-in for play-services-measurement's proxy around an event listener, which R8 renamed. No
 * job runs through it.
 */
public class c1_2 {
    public final r5.c_2 listener;

    public c1_2(r5.c_2 listener) {
        this.listener = listener;
    }
}
