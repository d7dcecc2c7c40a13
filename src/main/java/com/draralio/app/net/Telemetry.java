/*
 * Aggregates per-name counts and durations in a static map. The map is restored once from the
 * "draralio_telemetry" preferences and written back as JSON. addCount and recordDuration create
 * entries up to the cap. SendWorker builds a report from entries with positive counts under the
 * class lock and posts it. After success or a non-retryable client error, it subtracts the
 * reported amounts, keeping values recorded during the upload.
 */
package com.draralio.app.net;

import android.content.Context;

import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import okhttp3.Request;

import java.util.HashMap;
import java.util.Map;

/** Counters and timings kept in memory and persisted to preferences, bounded
 *  to 40 names. */
public abstract class Telemetry {

    /**
     * Checked only when a name is new: once reached, new names are dropped while existing ones
     * keep updating.
     */
    static final int MAX_METRICS = 40;

    private static final String PREFS = "draralio_telemetry";
    /** name → [count, totalMs, maxMs]. */
    public static final HashMap<String, long[]> metrics = new HashMap<>();

    /**
     * Set before parsing so a malformed store isn't reread. saveMetrics waits for it so the empty
     * map never overwrites stored data.
     */
    public static boolean loaded;

    public static void loadMetrics(Context context) {

        if (loaded) {
            return;
        }
        loaded = true;
        String json = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("metrics", null);
        if (json == null) {
            return;
        }
        try {
            JsonObject restored = JsonParser.parseString(json).getAsJsonObject();
            for (String name : restored.keySet()) {
                JsonArray saved = restored.getAsJsonArray(name);
                // Entries parsed before a bad one stay in the map.
                metrics.put(name, new long[]{saved.get(0).getAsLong(),
                        saved.get(1).getAsLong(), saved.get(2).getAsLong()});
            }
        } catch (RuntimeException e) {
            // Loading stops at the first malformed entry.
        }
    }

    /**
     * Not synchronized itself; the callers in this class hold the class lock.
     */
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
            // A negative amount lowers the count.
            stats[0] += amount;
        }
    }

    public static synchronized void recordDuration(Context context, String name, long millis) {
        long[] stats = getOrCreateStats(context, name);
        if (stats == null) {
            return;
        }
        stats[0]++;
        // Example: durations 120 then 80 give [2, 200, 120]; a negative duration is counted but
        // adds nothing to the total or maximum.
        stats[1] += Math.max(0, millis);
        stats[2] = Math.max(stats[2], millis);
    }

    /** Subtracts what a sent report covered, so additions made since then
     *  survive for the next one. */
    public static synchronized void subtractMetrics(Context context, JsonObject sent) {

        // maxMs is never subtracted. Example: stored [5, 500, 200] minus count 3 and total 300
        // leaves [2, 200, 200]. When the count reaches zero, the entry is removed.
        for (JsonElement entry : sent.getAsJsonArray("metrics")) {
            JsonObject data = entry.getAsJsonObject();
            // A name no longer in the map is skipped.
            long[] stats = metrics.get(data.get("name").getAsString());
            if (stats == null) {
                continue;
            }
            stats[0] -= data.get("count").getAsLong();
            stats[1] -= data.get("totalMs").getAsLong();
            if (stats[0] <= 0) {
                metrics.remove(data.get("name").getAsString());
            }
        }
        saveMetrics(context);
    }

    public static synchronized void saveMetrics(Context context) {

        if (!loaded) {
            return;
        }
        JsonObject json = new JsonObject();
        for (Map.Entry<String, long[]> entry : metrics.entrySet()) {
            JsonArray saved = new JsonArray();
            for (long stat : entry.getValue()) {
                saved.add(new JsonPrimitive(Long.valueOf(stat)));
            }
            json.add(entry.getKey(), saved);
        }
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString("metrics", json.toString()).apply();
    }

    /**
     * Sends the aggregated telemetry metrics to the telemetry endpoint and subtracts what was sent
     * from the stored aggregates.
     */
    public static class SendWorker extends Worker {

        public SendWorker(Context context, WorkerParameters params) {
            super(context, params);
        }

        @Override
        public final Result doWork() {
            Context context = getApplicationContext();
            if (!SessionStore.hasSession(context)) return Result.success(); // logged out - nothing to attribute this to

            JsonObject payload;
            // Holding the class lock keeps the snapshot consistent with concurrent recording.
            synchronized (Telemetry.class) {
                Telemetry.loadMetrics(context);
                JsonArray metricsArray = new JsonArray();
                // Entries without a count are skipped, not removed.
                for (Map.Entry<String, long[]> entry : Telemetry.metrics.entrySet()) {
                    long[] stats = entry.getValue();
                    if (stats[0] <= 0) continue;
                    JsonObject metric = new JsonObject();
                    metric.addProperty("name", entry.getKey());
                    // The capped value is what gets subtracted later. Example: a count of
                    // 3,000,000,000 sends 2,147,483,647 and leaves 852,516,353 for the next
                    // report.
                    metric.addProperty("count", Math.min(Integer.MAX_VALUE, stats[0]));
                    metric.addProperty("totalMs", stats[1]);
                    metric.addProperty("maxMs", Math.min(Integer.MAX_VALUE, stats[2]));
                    metricsArray.add(metric);
                }

                if (metricsArray.size() == 0) {
                    payload = null;
                } else {
                    payload = new JsonObject();
                    // The version code is fixed at 22 in this payload.
                    payload.addProperty("appVersionCode", 22);
                    payload.addProperty("brand", Build.MANUFACTURER);
                    payload.addProperty("model", Build.MODEL);
                    payload.addProperty("androidVersion", Build.VERSION.RELEASE);
                    payload.add("metrics", metricsArray);
                }
            }

            if (payload == null) return Result.success(); // nothing to report

            try {
                // The client throws ApiException without declaring it; this lets it be caught here.
                if (false) {
                    throw (ApiException) null;
                }
                ApiClient client = ApiClient.getInstance(context);
                Request.Builder request = new Request.Builder();
                request.url(ApiClient.BASE_URL.concat("telemetry"));
                request.method("POST", ApiClient.buildRequestBody(payload));
                client.execute(request.build(), null);
                // Runs outside the snapshot lock, but subtractMetrics takes the class lock itself.
                Telemetry.subtractMetrics(context, payload);
                return Result.success();
            } catch (ApiException e) {
                int status = e.statusCode;
                // Client errors other than 429: resending the same payload cannot succeed, so drop it.
                if (status != 0 && status < 500 && status != 429) {
                    Telemetry.subtractMetrics(context, payload);
                    return Result.success();
                }
                // Transport failure, 5xx or 429: keep the stored metrics and retry.
                return Result.retry();
            }
        }
    }
}
