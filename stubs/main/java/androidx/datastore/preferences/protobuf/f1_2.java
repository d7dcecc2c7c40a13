package androidx.datastore.preferences.protobuf;

import java.io.IOException;

/**
 * Stand-in for the datastore's shaded protobuf Schema, which R8 renamed: c writes a message to a
 * writer. No job runs through it.
 */
public interface f1_2 {
    void c(b_2 message, Object writer) throws IOException;
}
