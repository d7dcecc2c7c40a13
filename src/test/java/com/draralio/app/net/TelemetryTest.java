/*
 * Tests Telemetry. Counts and durations are saved to the preferences, read back by the send worker
 * and sent with the app version, and the amounts sent are taken off what is kept. The number of
 * metric names kept is limited to forty.
 */
package com.draralio.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.draralio.app.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;

public class TelemetryTest extends AppTest {

    @Test
    public void savedMetricsAreSentByTheWorkerAndSubtracted() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        // The count goes up by three in one call.
        Telemetry.addCount(3, context, "repeat_stopped");
        Telemetry.recordDuration(context, "upload", 120);
        // Two durations: count 2, total 120 + 80 = 200 ms, maximum 120 ms.
        Telemetry.recordDuration(context, "upload", 80);
        Telemetry.saveMetrics(context);
        // A new process reads them back from the preferences.
        Telemetry.metrics.clear();
        // Emptying the in-memory map and clearing loaded makes the worker read the saved metrics
        // back from the preferences.
        Telemetry.loaded = false;

        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(Telemetry.SendWorker.class));

        JsonObject sent = server.telemetry().get(0);
        assertEquals(22, sent.get("appVersionCode").getAsInt());
        // Two names are sent: the repeat count and the upload timings.
        assertEquals(2, sent.getAsJsonArray("metrics").size());
        JsonObject upload = sent.getAsJsonArray("metrics").asList().stream().map(m -> m.getAsJsonObject())
                .filter(m -> m.get("name").getAsString().equals("upload")).findFirst().get();
        assertEquals(2, upload.get("count").getAsInt());
        assertEquals(200, upload.get("totalMs").getAsLong());
        assertEquals(120, upload.get("maxMs").getAsLong());
        // Once sent, the amounts are taken off, so nothing is left to send.
        assertTrue(Telemetry.metrics.isEmpty());
    }

    @Test
    public void atMostFortyNamesAreKept() {
        // Forty-one new names: the forty-first, metric40, is dropped, and the first forty are
        // kept.
        for (int i = 0; i < 41; i++) {
            Telemetry.addCount(1, context, "metric" + i);
        }
        assertEquals(40, Telemetry.metrics.size());
        assertNull(Telemetry.metrics.get("metric40"));
    }
}
