package o3;

/**
 * Stand-in for play-services-basement's BaseGmsClient.BaseOnConnectionFailedListener, which R8
 * renamed: c is onConnectionFailed. No job runs through it.
 */
public interface c_2 {
    void c(l3.b_2 result);
}
