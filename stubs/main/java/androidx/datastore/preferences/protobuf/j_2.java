package androidx.datastore.preferences.protobuf;

/**
 * Stand-in for the datastore's shaded protobuf ByteString, which R8 renamed. No job runs through
 * it.
 */
public class j_2 {
    public final byte[] bytes;

    public j_2(byte[] bytes) {
        this.bytes = bytes;
    }
}
