package d3;

import com.google.android.datatransport.runtime.time.Clock;

import java.util.Map;

/**
 * Stand-in for datatransport's SchedulerConfig (its AutoValue implementation), which R8 renamed:
 * the clock and the config per priority. No job runs through it.
 */
public class a_2 {
    public final Clock clock;
    public final Map values;

    public a_2(Clock clock, Map values) {
        this.clock = clock;
        this.values = values;
    }
}
