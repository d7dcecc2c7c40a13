package d3;

/**
 * Stand-in for datatransport's SchedulerConfig.Flag, which R8 renamed. No job runs through it.
 */
public enum d_2 {
    NETWORK_UNMETERED,
    DEVICE_IDLE,
    DEVICE_CHARGING
}
