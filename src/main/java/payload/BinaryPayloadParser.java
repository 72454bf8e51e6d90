/*
 * Decodes an event message from a metadata buffer as two null-terminated strings, two longs and
 * the remaining bytes as message data.
 */
package payload;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.SimpleMetadataDecoder;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

public final class BinaryPayloadParser extends SimpleMetadataDecoder {
    @Override
    public Metadata decode(MetadataInputBuffer input, ByteBuffer buffer) {
        byte[] byteArray = buffer.array();
        // Reading starts at index 0 of the backing array and stops at the limit, whatever the
        // buffer's position.
        int capacity = buffer.limit();
        ParsableByteArray reader = new ParsableByteArray(byteArray, capacity);
        String name = reader.readNullTerminatedString();
        Objects.requireNonNull(name);
        String value = reader.readNullTerminatedString();
        Objects.requireNonNull(value);
        // Arguments run left to right, so the first long becomes the duration, the second the id,
        // and the copy takes all bytes after them.
        return new Metadata(new EventMessage(name, value, reader.readLong(), reader.readLong(), Arrays.copyOfRange(reader.getData(), reader.getPosition(), reader.limit())));
    }
}
