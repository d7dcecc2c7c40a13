package com.draralio.app.net;

import a2.r_2;

import android.content.Context;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Map;
import java.util.Set;

/**
 * Sends the aggregated telemetry metrics to the telemetry endpoint and subtracts what was sent
 * from the stored aggregates.
 */
public class Telemetry$SendWorker extends Worker {

    public Telemetry$SendWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final r_2 f() {
        Context context = this.s;
        if (!SessionStore.hasSession(context)) return r_2.a(); // logged out - nothing to attribute this to

        b7.s_2 payload;
        // The aggregates are loaded and read under the Telemetry.class lock while the payload is
        // built.
        synchronized (Telemetry.class) {
            Telemetry.loadMetrics(context);
            b7.o_2 metricsArray = new b7.o_2();
            // Entries without a count are skipped, not removed.
            for (Map.Entry entry : (Set<Map.Entry>) Telemetry.metrics.entrySet()) {
                // The array holds the count, total milliseconds and maximum milliseconds, in that
                // order.
                long[] e = (long[]) entry.getValue();
                if (e[0] <= 0) continue;
                b7.s_2 m = new b7.s_2();
                m.n("name", (String) entry.getKey());
                // The count and maxMs are capped at Integer.MAX_VALUE, while totalMs is sent
                // uncapped. For example, a count of 3,000,000,000 is sent as 2,147,483,647.
                m.m("count", Math.min(Integer.MAX_VALUE, e[0]));
                m.m("totalMs", e[1]);
                m.m("maxMs", Math.min(Integer.MAX_VALUE, e[2]));
                metricsArray.s.add(m);
            }

            if (metricsArray.s.size() == 0) {
                payload = null;
            } else {
                payload = new b7.s_2();
                payload.m("appVersionCode", 22);
                payload.n("brand", Build.MANUFACTURER);
                payload.n("model", Build.MODEL);
                payload.n("androidVersion", Build.VERSION.RELEASE);
                payload.s.put("metrics", metricsArray);
            }
        }

        if (payload == null) return r_2.a(); // nothing to report

        try {
            ApiClient client = ApiClient.get(context);
            q8.k0_2 request = new q8.k0_2();
            request.d("https://api.example/api/v2/".concat("telemetry"));
            request.c("POST", ApiClient.jsonBody(payload));
            client.execute(request.a(), null);
            // Subtraction happens only after the POST returns, so a throwing send leaves the
            // stored metrics for the retry.
            Telemetry.subtractMetrics(context, payload);
            return r_2.a();
        } catch (ApiException e) {
            int status = e.statusCode;
            // Client errors other than 429: resending the same payload cannot succeed, so drop it.
            if (status != 0 && status < 500 && status != 429) {
                Telemetry.subtractMetrics(context, payload);
                return r_2.a();
            }
            // Transport failure, 5xx or 429: keep the stored metrics and retry.
            return new a2.p_2();
        }
    }
}
