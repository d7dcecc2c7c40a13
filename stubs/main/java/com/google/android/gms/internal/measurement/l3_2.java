package com.google.android.gms.internal.measurement;

import java.util.HashMap;

/**
 * Stand-in for datatransport's SchedulerConfig.Builder as R8 merged it under this name: t holds
 * the configs by priority, s the clock. No job runs through it.
 */
public class l3_2 {
    public final int kind;
    public Object t = new HashMap<>();
    public Object s;

    public l3_2(int kind) {
        this.kind = kind;
    }
}
