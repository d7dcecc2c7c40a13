package com.draralio.app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Type;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs network requests on a bounded thread pool and tracks how many are in flight, telling
 * listeners when it turns busy or idle.
 */
public abstract class RequestDispatcher {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * executeRequest changes this only through posts to the main thread. It is not synchronized,
     * so other threads must not call adjustActiveCount directly.
     */
    public static int activeCount = 0;

    public static final CopyOnWriteArrayList<LoadingListener> listeners = new CopyOnWriteArrayList<>();

    public static void fetchWithType(Context context, NetworkCall getter, Transformer mapper, ProgressCallback callback, String cacheKey, Type type) {
        Context applicationContext = context.getApplicationContext();
        mainHandler.post(new NetTask(0));
        RequestDispatcher.execute(new CacheFetchTask(applicationContext, getter, mapper, callback, cacheKey, type));
    }

    public static void execute(Runnable work) {
        executor.execute(work);
    }

    public static void executeRequest(int delta, NetworkCall call, ApiCallback callback) {
        // A zero change posts nothing.
        if (delta != 0) {
            // Update the in-flight count on the main thread.
            mainHandler.post(()-> adjustActiveCount(delta));
        }
        executor.execute(new RequestTask(call, delta, callback));
    }

    public static void adjustActiveCount(int delta) {
        // Listeners are told only on a change between idle and busy.
        int prevCount = activeCount;
        boolean wasBusy = prevCount > 0;
        // The floor at zero keeps surplus decrements from going negative. For example, 1 + (-2)
        // gives 0, not -1.
        int nextCount = Math.max(0, prevCount + delta);
        activeCount = nextCount;
        boolean isBusy = nextCount > 0;
        if (wasBusy != isBusy) {
            for (LoadingListener listener : listeners) {
                listener.setLoading(isBusy);
            }
        }
    }

    /**
     * Four threads. Further work queues until one of them is free.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);
}
