package d3;

import java.util.Set;

/**
 * Stand-in for datatransport's SchedulerConfig.ConfigValue, which R8 renamed. No job runs through
 * it.
 */
public class b_2 {
    public final long delta;
    public final long maxAllowedDelay;
    public final Set flags;

    public b_2(long delta, long maxAllowedDelay, Set flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }
}
