package com.google.android.gms.internal.measurement;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for play-services-measurement's SDK client (zzee), which R8 renamed: e holds the
 * registered listeners, h the service when bound, b queues a call. No job runs through it.
 */
public class g1_2 {
    /** The measurement service. */
    public interface Service {
        void registerOnMeasurementEventListener(c1_2 proxy) throws RemoteException;
    }

    public final ArrayList e = new ArrayList();
    public Service h;
    public final Executor queue = Executors.newSingleThreadExecutor();

    public void b(Runnable call) {
        queue.execute(call);
    }
}
