package o5;

/**
 * Stand-in for firebase-common's FirebaseApp, whose name R8 erased: a() is its checkNotDeleted()
 * and c its options. Only the firebase-messaging Metadata role of LinkLoadCallback (extractToken)
 * reads it. No job runs through it.
 */
public final class g_2 {

    public final h_2 c;

    public g_2(h_2 options) {
        this.c = options;
    }

    /** The real check throws once the app is deleted; an app here is never deleted. */
    public final void a() {
    }
}
