/*
 * Base type for a small JSON tree. Its typed getters throw UnsupportedOperationException naming
 * the concrete class unless a subclass overrides them. toString walks the tree with Gson's
 * JsonWriter: objects recurse member by member, primitives are written by value type, and any
 * other element is written as null.
 */
package json;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

public abstract class JsonElement {

    public boolean getAsBoolean() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public int getAsInt() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    /**
     * Returns this as a primitive, or throws IllegalStateException whose message holds this
     * element's JSON text.
     */
    public JsonPrimitive getAsJsonPrimitive() {
        if (this instanceof JsonPrimitive) {
            return (JsonPrimitive) this;
        }
        throw new IllegalStateException("Not a JSON Primitive: " + this);
    }

    public String getAsString() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    @Override
    public String toString() {
        try {
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            // Lenient mode lets NaN and infinite numbers be written instead of rejected.
            jsonWriter.setLenient(true);
            write(jsonWriter, this);
            return stringWriter.toString();
        } catch (IOException e) {
            // StringWriter does not raise IOException, so one arriving here is treated as
            // impossible.
            throw new AssertionError(e);
        }
    }

    /** Writes a tree of this package's elements as JSON text. */
    private static void write(JsonWriter out, JsonElement element) throws IOException {
        if (element instanceof JsonObject) {
            out.beginObject();
            // Members are written in the map's iteration order. name() returns the same writer, so
            // each value follows its key.
            for (java.util.Map.Entry<String, JsonElement> member : ((JsonObject) element).members.entrySet()) {
                write(out.name(member.getKey()), member.getValue());
            }
            out.endObject();
        } else if (element instanceof JsonPrimitive) {
            Object value = ((JsonPrimitive) element).value;
            if (value instanceof Number) {
                out.value((Number) value);
            } else if (value instanceof Boolean) {
                out.value((boolean) (Boolean) value);
            } else {
                // The constructors store only Boolean, Number or String, so what remains is a
                // String.
                out.value((String) value);
            }
        } else {
            // JsonNull, or any element that is neither an object nor a primitive, is written as
            // null.
            out.nullValue();
        }
    }

}
