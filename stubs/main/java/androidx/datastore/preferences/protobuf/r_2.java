package androidx.datastore.preferences.protobuf;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the datastore's shaded protobuf CodedOutputStream, which R8 renamed: c is its
 * writer; K writes bytes, O a fixed 64-bit field, M a fixed 32-bit field, Q and X varint int32
 * fields, Z a varint int64 field, W a tag, S a message, I a bool. No job runs through it.
 */
public class r_2 {
    public Object c;
    public final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void W(int fieldNumber, int wireType) {
        varint(((long) fieldNumber << 3) | wireType);
    }

    public void K(int fieldNumber, j_2 value) {
        W(fieldNumber, 2);
        varint(value.bytes.length);
        out.write(value.bytes, 0, value.bytes.length);
    }

    public void O(int fieldNumber, long value) {
        W(fieldNumber, 1);
        for (int i = 0; i < 8; i++) out.write((int) (value >> (8 * i)));
    }

    public void M(int fieldNumber, int value) {
        W(fieldNumber, 5);
        for (int i = 0; i < 4; i++) out.write(value >> (8 * i));
    }

    /**
     * Masks to 32 bits, so -1 takes 5 bytes, where protobuf's int32 wire encoding takes 10.
     */
    public void Q(int fieldNumber, int value) {
        W(fieldNumber, 0);
        varint(value & 0xFFFFFFFFL);
    }

    public void X(int fieldNumber, int value) {
        W(fieldNumber, 0);
        varint(value);
    }

    public void Z(int fieldNumber, long value) {
        W(fieldNumber, 0);
        varint(value);
    }

    public void I(int fieldNumber, boolean value) {
        W(fieldNumber, 0);
        out.write(value ? 1 : 0);
    }

    /**
     * Writes only the tag, without the length and message bytes that CodedOutputStream's
     * writeMessage adds.
     */
    public void S(int fieldNumber, b_2 message, f1_2 schema) {
        W(fieldNumber, 2);
    }

    public void varint(long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
