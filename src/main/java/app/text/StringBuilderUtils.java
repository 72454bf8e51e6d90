/*
 * Appends four strings to a builder in order; a null argument is appended as the text "null".
 */
package app.text;

public final class StringBuilderUtils {

    public static void appendAll(
            StringBuilder sb,
            String prefix,
            String name,
            String equalsSign,
            String value) {
        sb.append(prefix);
        sb.append(name);
        sb.append(equalsSign);
        sb.append(value);
    }
}
