package com.draralio.app.net;

import android.content.Context;

import com.google.android.gms.internal.measurement.d4_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Counters and timings kept in memory and persisted to preferences, bounded
 *  to 40 names. */
public abstract class Telemetry {

    /**
     * Once 40 names exist, new names are dropped silently. Existing ones keep updating.
     */
    static final int MAX_METRICS = 40;

    private static final String PREFS = "draralio_telemetry";
    /** name → [count, totalMs, maxMs]. */
    public static final HashMap<String, long[]> metrics = new HashMap<>();

    public static boolean loaded;

    public static void loadMetrics(Context context) {

        if (loaded) {
            return;
        }
        // The flag is set before parsing, so bad stored JSON is read only once and later
        // overwritten by saveMetrics.
        loaded = true;
        String json = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("metrics", null);
        if (json == null) {
            return;
        }
        try {
            b7.s_2 restored = d4_2.k(json).b();
            for (Object key : restored.s.keySet()) {
                String name = (String) key;
                b7.o_2 saved = (b7.o_2) restored.s.get(name);
                // The array order is count, totalMs, maxMs. Entries read before a malformed one
                // stay, and loading does not apply the 40-name cap.
                metrics.put(name, new long[]{((b7.p_2) saved.s.get(0)).c(),
                        ((b7.p_2) saved.s.get(1)).c(), ((b7.p_2) saved.s.get(2)).c()});
            }
        } catch (RuntimeException e) {
            // Loading stops at the first malformed entry.
        }
    }

    public static long[] getOrCreateStats(Context context, String name) {

        loadMetrics(context);
        long[] stats = metrics.get(name);
        if (stats == null) {
            if (metrics.size() >= MAX_METRICS) {
                return null;
            }
            metrics.put(name, stats = new long[3]);
        }
        return stats;
    }

    public static synchronized void addCount(int amount, Context context, String name) {
        long[] stats = getOrCreateStats(context, name);
        if (stats != null) {
            // Plain counters leave total and max at 0.
            stats[0] += amount;
        }
    }

    public static synchronized void recordDuration(Context context, String name, long millis) {
        long[] stats = getOrCreateStats(context, name);
        if (stats == null) {
            return;
        }
        stats[0]++;
        // A negative duration still counts but adds nothing to the total or max.
        stats[1] += Math.max(0, millis);
        stats[2] = Math.max(stats[2], millis);
    }

    /** Subtracts what a sent report covered, so additions made since then
     *  survive for the next one. */
    public static synchronized void subtractMetrics(Context context, b7.s_2 sent) {

        for (b7.p_2 entry : (ArrayList<b7.p_2>) ((b7.o_2) sent.s.get("metrics")).s) {
            b7.s_2 data = entry.b();
            long[] stats = metrics.get(data.o("name").g());
            if (stats == null) {
                continue;
            }
            stats[0] -= data.o("count").c();
            stats[1] -= data.o("totalMs").c();
            // For example, count 5 minus a report covering 3 leaves 2. At zero or below, the name
            // is removed with its max.
            if (stats[0] <= 0) {
                metrics.remove(data.o("name").g());
            }
        }
        saveMetrics(context);
    }

    public static synchronized void saveMetrics(Context context) {

        // Saving before loading would overwrite the stored metrics with an empty map.
        if (!loaded) {
            return;
        }
        b7.s_2 json = new b7.s_2();
        for (Map.Entry<String, long[]> entry : metrics.entrySet()) {
            b7.o_2 saved = new b7.o_2();
            for (long stat : entry.getValue()) {
                saved.s.add(new b7.t_2(Long.valueOf(stat)));
            }
            json.h(entry.getKey(), saved);
        }
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString("metrics", json.toString()).apply();
    }
}
