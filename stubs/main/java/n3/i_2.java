package n3;

/**
 * Stand-in for play-services-basement's GoogleApiClient.OnConnectionFailedListener, which R8
 * renamed: c is onConnectionFailed. No job runs through it.
 */
public interface i_2 {
    void c(l3.b_2 result);
}
