package json;

import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

/**
 * Converts an object of type T into a {@link JsonElement}.
 *
 * @param <T> the type of the Object that will be serialized
 */
public interface JsonSerializer<T> {

  /**
   * Converts the given object to Json.
   *
   * @param src the object that needs to be converted to Json.
   * @param typeOfSrc the actual type (fully genericized version) of the source object.
   * @return a JsonElement corresponding to the specified object.
   */
  JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
