package payload;

import g9.s_2;

import i8.a_2;
import i8.e_2;
import i8.h_2;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

/**
 * The buffer must be array-backed, since array() throws otherwise. Bytes are read from index 0 up
 * to limit, so position and arrayOffset are ignored.
 */
public final class BinaryPayloadParser extends h_2 {
    @Override
    public a_2 b(e_2 input, ByteBuffer buffer) {
        byte[] byteArray = buffer.array();
        int capacity = buffer.limit();
        s_2 reader = new s_2(byteArray, capacity);
        String name = reader.n();
        // Both strings must be present, or a NullPointerException is thrown.
        Objects.requireNonNull(name);
        String value = reader.n();
        Objects.requireNonNull(value);
        // The trailing bytes are copied, so the result does not share the buffer's array.
        return new a_2(new a_2.b_2[] {new k8.a_2(name, value, reader.t(), reader.t(), Arrays.copyOfRange(reader.a, reader.b, reader.c))});
    }
}
