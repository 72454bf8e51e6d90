/*
 * A final subtype of JsonParseException whose constructors hand message and cause straight to the
 * superclass.
 */
package json;

public final class JsonIoParseException extends JsonParseException {

    public JsonIoParseException(String msg) {
        super(msg);
    }

    public JsonIoParseException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public JsonIoParseException(Throwable cause) {
        super(cause);
    }
}
