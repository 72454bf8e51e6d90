package json;

import java.io.IOException;
import java.io.StringWriter;

public abstract class JsonElement {

    /**
     * Each typed accessor throws by default and only works on a subclass that overrides it. The
     * exception message names the runtime class.
     */
    public boolean getAsBoolean() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public int getAsInt() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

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
        // StringWriter writes to memory, so an IOException here is rethrown as an AssertionError
        // and toString never throws a checked exception.
        try {
            StringWriter stringWriter = new StringWriter();
            af.c_2 jsonWriter = new af.c_2(stringWriter);
            jsonWriter.y = true;
            we.o_2.C.write(jsonWriter, this);
            return stringWriter.toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

}
