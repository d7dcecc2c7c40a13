/*
 * Counts rendered and frozen frames per screen tag in Telemetry from a window's frame-metrics
 * callbacks.
 */
package app.handlers;

import android.content.Context;
import android.view.FrameMetrics;
import android.view.Window;

import com.draralio.app.net.Telemetry;
import com.draralio.app.ui.MainActivity;

public final class FrameMetricsListener implements Window.OnFrameMetricsAvailableListener {
    public final MainActivity activity;
    public final Context context;

    public FrameMetricsListener(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
        MainActivity mainActivity = this.activity;
        Context context = this.context;
        // The tag is read on every callback, so counts follow the activity's current value.
        String tag = mainActivity.tag;
        // Adds the frames dropped since the last callback plus this one; for example, 2 dropped
        // adds 3 under frames.<tag>.
        Telemetry.addCount(dropCountSinceLastInvocation + 1, context, "frames." + tag);
        // The total duration is in nanoseconds; count frames over 700 ms as frozen.
        if (frameMetrics.getMetric(FrameMetrics.TOTAL_DURATION) > 700000000L) {
            Telemetry.addCount(1, context, "frozen_frames." + tag);
        }
    }
}
