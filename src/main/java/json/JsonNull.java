/*
 * Represents JSON null. Every instance equals every other and shares one hash code, so INSTANCE
 * matches any newly built JsonNull.
 */
package json;

public final class JsonNull extends JsonElement {

    public static final JsonNull INSTANCE = new JsonNull();

    @Deprecated
    public JsonNull() {
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof JsonNull);
    }

    @Override
    public int hashCode() {
        return JsonNull.class.hashCode();
    }
}
