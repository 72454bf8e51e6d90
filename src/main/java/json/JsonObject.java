/*
 * Keeps named members in Gson's insertion-ordered LinkedTreeMap. Equality and hashing delegate to
 * that map, so objects with equal members match.
 */
package json;

import com.google.gson.internal.LinkedTreeMap;

public final class JsonObject extends JsonElement {

    public final LinkedTreeMap<String, JsonElement> members = new LinkedTreeMap<>();


    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof JsonObject
                && ((JsonObject) o).members.equals(members));
    }

    @Override
    public int hashCode() {
        return members.hashCode();
    }
}
