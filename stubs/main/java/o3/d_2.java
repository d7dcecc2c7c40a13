package o3;

/**
 * Stand-in for play-services-basement's BaseGmsClient.ConnectionProgressReportCallbacks, which R8
 * renamed: p is onReportServiceBinding. No job runs through it.
 */
public interface d_2 {
    void p(l3.b_2 result);
}
