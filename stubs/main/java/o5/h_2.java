package o5;

/**
 * Stand-in for firebase-common's FirebaseOptions, whose name R8 erased: b is its application id
 * and e its GCM sender id. Only LinkLoadCallback.extractToken reads it. No job runs through it.
 */
public final class h_2 {

    public final String b;
    public final String e;

    public h_2(String applicationId, String gcmSenderId) {
        this.b = applicationId;
        this.e = gcmSenderId;
    }
}
