package o3;

/**
 * Stand-in for play-services-basement's BaseGmsClient.BaseConnectionCallbacks, which R8 renamed: a
 * is onConnectionSuspended, d onConnected. No job runs through it.
 */
public interface b_2 {
    void a(int cause);

    void d();
}
