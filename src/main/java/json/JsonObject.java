package json;

public final class JsonObject extends JsonElement {

    public final ve.r_2<String, JsonElement> members = new ve.r_2<>();


    /**
     * Equality and hash depend only on the members map, so two objects holding the same entries
     * are equal.
     */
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
