package androidx.datastore.preferences.protobuf;

/**
 * Stand-in for the datastore's shaded protobuf AbstractMessageLite, which R8 renamed. No job runs
 * through it.
 */
public abstract class b_2 {
}
