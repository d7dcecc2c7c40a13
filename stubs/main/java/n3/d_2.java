package n3;

/**
 * Stand-in for play-services-basement's GoogleApiClient.ConnectionCallbacks, which R8 renamed: a
 * is onConnectionSuspended, d onConnected. No job runs through it.
 */
public interface d_2 {
    void a(int cause);

    void d();
}
