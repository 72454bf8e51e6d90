/*
 * A final JsonParseException subtype; its three constructors pass message and cause on to the
 * superclass unchanged.
 */
package json;

public final class JsonSyntaxParseException extends JsonParseException {

  public JsonSyntaxParseException(String msg) {
    super(msg);
  }

  public JsonSyntaxParseException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public JsonSyntaxParseException(Throwable cause) {
    super(cause);
  }
}
