/*
 * Wraps one non-null JSON scalar, stored as a Boolean, Number or String depending on the
 * constructor used. The getters convert between these forms. equals and hashCode compare numbers
 * by value rather than by boxed type, so Integer 5 and Long 5 are equal.
 */
package json;

import com.google.gson.internal.LazilyParsedNumber;

import java.math.BigInteger;
import java.util.Objects;

public final class JsonPrimitive extends JsonElement {

    public final Object value;

    public JsonPrimitive(Boolean bool) {
        value = Objects.requireNonNull(bool);
    }

    /**
     * True only for whole-number boxed types. Double, Float, other Number types and non-numbers
     * give false.
     */
    public static boolean isIntegral(JsonPrimitive primitive) {
        Object value = primitive.value;
        if (value instanceof Number) {
            Number number = (Number) value;
            return number instanceof BigInteger
                    || number instanceof Long || number instanceof Integer
                    || number instanceof Short || number instanceof Byte;
        }
        return false;
    }

    @Override
    public boolean getAsBoolean() {
        // A non-Boolean value is parsed as text, so only "true" in any letter case yields true,
        // and a number such as 1 yields false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(getAsString());
    }

    @Override
    public int getAsInt() {
        // A String value must parse as a decimal int or NumberFormatException is thrown; a Number
        // is truncated through intValue.
        return value instanceof Number ? getAsNumber().intValue() : Integer.parseInt(getAsString());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        JsonPrimitive other = (JsonPrimitive) obj;
        if (value == null) {
            return other.value == null;
        }

        // Integral values compare as longs, so Short 7 equals Long 7. Other numbers compare as
        // doubles, so Integer 1 equals Double 1.0.
        if (isIntegral(this) && isIntegral(other)) {
            return getAsNumber().longValue() == other.getAsNumber().longValue();
        }
        if (value instanceof Number && other.value instanceof Number) {
            double a = getAsNumber().doubleValue();
            // Two NaN values are treated as equal here, unlike the primitive double comparison.
            double b = other.getAsNumber().doubleValue();
            return a == b || (Double.isNaN(a) && Double.isNaN(b));
        }
        // Strings and Booleans compare by equals, and a number never equals its string form: "5"
        // differs from 5.
        return value.equals(other.value);
    }

    @Override
    public String getAsString() {
        if (value instanceof Number) {
            return getAsNumber().toString();
        } else if (value instanceof Boolean) {
            return ((Boolean) value).toString();
        } else {
            return (String) value;
        }
    }

    @Override
    public int hashCode() {
        if (value == null) {
            return 31;
        }
        if (isIntegral(this)) {
            long value = getAsNumber().longValue();
            // Folds the 64-bit value into an int by XORing its high half into the low half.
            return (int) (value ^ (value >>> 32));
        }
        if (value instanceof Number) {
            long value = Double.doubleToLongBits(getAsNumber().doubleValue());
            return (int) (value ^ (value >>> 32));
        }
        return value.hashCode();
    }

    public Number getAsNumber() {
        if (value instanceof String) {
            // A String value comes back as a LazilyParsedNumber, which parses the text only when a
            // numeric method is called.
            return new LazilyParsedNumber((String) value);
        } else {
            return (Number) value;
        }
    }

    public JsonPrimitive(Number number) {
        value = Objects.requireNonNull(number);
    }

    public JsonPrimitive(String string) {
        value = Objects.requireNonNull(string);
    }
}
