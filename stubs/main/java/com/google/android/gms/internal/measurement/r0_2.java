package com.google.android.gms.internal.measurement;

import android.os.RemoteException;

/**
 * Stand-in for play-services-measurement's queued listener registration, which R8 renamed. No job
 * runs through it.
 */
public class r0_2 implements Runnable {
    public final g1_2 client;
    public final c1_2 proxy;
    public final int kind;

    public r0_2(g1_2 client, c1_2 proxy, int kind) {
        this.client = client;
        this.proxy = proxy;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (client.h == null) return;
        try {
            client.h.registerOnMeasurementEventListener(proxy);
        } catch (RemoteException ignored) {
        }
    }
}
